/*
 * Announces SMS senders and watches call state. Every broadcast it receives registers a new
 * PhoneListener for call-state changes. When the intent carries SMS PDUs, it looks up the sender's
 * number in the contacts. It then starts CallServiceAnoucer with an "smsno" extra holding the
 * contact's display name or "unknown". The static name field carries the lookup result from
 * gatherCurrentCallInfoFromPhoneBook back to onReceive, and any exception is printed and
 * swallowed.
 */
package com.alvovel.nameannouncer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BroadCastListener extends BroadcastReceiver{
	/**
	 * Lookup result shared by both methods; null means nothing resolved yet, and it is reset to
	 * null after each SMS so the next lookup starts empty.
	 */
	private static 	String name=null;
	/**
	 * Saved at the start of onReceive because the contact lookup reads its content resolver from
	 * here.
	 */
	private Context con;
	private final static String UNKNOWN="unknown";

	@Override
	public void onReceive(Context context, Intent intent) {
		con = context;
		try {
			Log.d("CallRecorder", "CallBroadcastReceiver::onReceive got Intent: "
					+ intent.toString());
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				String numberToCall = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.d("CallRecorder", "CallBroadcastReceiver intent has EXTRA_PHONE_NUMBER: "
						+ numberToCall);
				
			}else{
				System.out.println("else part of broadcastCallerReciver>>>>>>>>11111");
			}

			// A fresh listener is created and registered on every broadcast, whatever its action.
			PhoneListener phoneListener = new PhoneListener(context);
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

			Bundle bundle = intent.getExtras();
			// Only SMS broadcasts carry "pdus"; for other intents this is null and the SMS branch
			// is skipped.
			Object messages[] = (Object[]) bundle.get("pdus");
			if(messages !=null){

				SmsMessage smsMessage[] = new SmsMessage[messages.length];
				for(int i=0;i<messages.length;i++){

					byte[] pdu = (byte[])messages[i];
					smsMessage[i] = SmsMessage.createFromPdu(pdu);

				}
				// Only the first PDU's sender is used; the parts of a multipart message come from
				// the same address.
				smsMessage[0].getMessageBody();
				String phoneno = smsMessage[0].getOriginatingAddress();
				gatherCurrentCallInfoFromPhoneBook(phoneno);

				// Both branches start the same service; a name that matches "unknown" in any case
				// is passed on as the lowercase constant.
				if(name.equalsIgnoreCase(UNKNOWN)){
					System.out.println("call sms>>>>>>>>");
					Intent callIntent = new Intent(context,CallServiceAnoucer.class);
					callIntent.putExtra("smsno",UNKNOWN);
					context.startService(callIntent);

				}else{
					Intent callIntent = new Intent(context,CallServiceAnoucer.class);
					callIntent.putExtra("smsno",name);
					context.startService(callIntent);
				}

				System.out.println("broadcast receiver start");
				name=null;
			}
		}catch(ReceiverCallNotAllowedException ex){
			ex.printStackTrace();

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets name to the display name of the last contact whose number matches, or to UNKNOWN when
	 * none matches.
	 */
	private void gatherCurrentCallInfoFromPhoneBook(String phone_no){
		try{
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phone_no));
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.PhoneLookup.NUMBER,
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.PHOTO_ID };
			// Keeps at most the last seven characters, e.g. "+15551234567" gives "1234567";
			// shorter numbers are used whole.
			String lastSevenDigits = phone_no.substring(Math.max(0, phone_no.length()-7));
			// The LIKE pattern "%1234567%" matches stored numbers that contain those digits
			// whatever prefix precedes them.
			Cursor c =  con.getContentResolver().query(uri, projection, ContactsContract.PhoneLookup.NUMBER+" LIKE ?", new String[] {"%"+lastSevenDigits+"%"}, null);
			if(c != null) {
				try {
					// Each row overwrites name, so with several matches the last row wins.
					while(c.moveToNext()){
						name = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					c.close();
				}
			}
			if(name==null){
				name=UNKNOWN;
			}

		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception ...getting contact at broadcast"+e);
		}
	}		
}
