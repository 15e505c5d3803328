/*
 * Handles call broadcasts. When the action is NEW_OUTGOING_CALL, it logs the dialled number from
 * the extra. For every broadcast it then registers a new PhoneListener with the TelephonyManager
 * for call-state changes. Any exception, including ReceiverCallNotAllowedException, is printed and
 * swallowed, so onReceive always returns normally.
 */
package com.alvovel.nameannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BroadcastCallerReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d("CallRecorder", "CallBroadcastReceiver::onReceive got Intent: "
					+ intent.toString());
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				String numberToCall = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.d("CallRecorder", "CallBroadcastReceiver intent has EXTRA_PHONE_NUMBER: "
						+ numberToCall);
			}else{
				System.out.println("else part of broadcastCallerReciver>>>>>>>>00000");
			}

			// Registered whatever the action, so call-state tracking starts on any broadcast this
			// receiver gets.
			PhoneListener phoneListener = new PhoneListener(context);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}catch(ReceiverCallNotAllowedException ex){
			ex.printStackTrace();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
