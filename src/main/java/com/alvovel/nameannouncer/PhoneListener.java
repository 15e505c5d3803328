/*
 * Starts the CallServiceAnoucer service for each call-state change to ringing and passes it the
 * incoming number under the extra key "no". Idle and off-hook states start nothing.
 */
package com.alvovel.nameannouncer;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneListener extends PhoneStateListener {
	private Context context;

	public PhoneListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			Intent callIntent = new Intent(context, CallServiceAnoucer.class);
			callIntent.putExtra("no", incomingNumber);
			context.startService(callIntent);
		}
	}
}
