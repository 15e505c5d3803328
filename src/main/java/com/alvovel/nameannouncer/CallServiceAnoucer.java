/*
 * Speaks announcements through TextToSpeech. onCreate builds the engine and sets the speech rate
 * from the "MySetting" preferences. onStartCommand runs only while the "service" preference is on.
 * It resolves a "no" extra to a contact name and announces the caller, and it announces an "smsno"
 * extra as an SMS sender. Text requested before onInit reports success waits in pendingSpeech and
 * is spoken once the engine is ready.
 */
package com.alvovel.nameannouncer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class CallServiceAnoucer extends Service implements TextToSpeech.OnInitListener{
	private TextToSpeech tts;                  
	/**
	 * Holds the contact lookup result; reset to null after each call announcement so a later call
	 * never reuses a stale name.
	 */
	private static String  name = null;
	SharedPreferences mShareprefernce;
	private static final String SERVICE_BUTTON = "service";
	private static final String SILENETMODE="silentmode";
	private static final String UNKNOWN_CALLER="unknownmode";
	private static final String SHAREPREFERENCE_NAME = "MySetting";
	private static final String SPEED = "speed";
	private static final String ON = "on";
	private static final String OFF = "off";
	private static final String UNKNOWN = "Unknown";
	int mod;
	SharedPreferences.Editor mEditor;
	private Context con;
	Context context;
	private InterstitialAd fullScreenAd;
	private AdRequest fullScreenRequest;
	private AudioManager myAudioManager;  
	/**
	 * Set only by a successful onInit; until then speak requests are parked in pendingSpeech.
	 */
	private boolean ttsInit = false;
	/**
	 * Holds a single text, so a newer request made before init replaces an older one.
	 */
	private String pendingSpeech = null;
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(this, this);
		System.out.println("oncreate at service");
		myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mShareprefernce = getApplicationContext().getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		mEditor = mShareprefernce.edit();
		// SPEED "on", the default, gives the slow rate 0.5 and "off" gives 2.0; any other value
		// leaves the engine's default rate.
		if(mShareprefernce.getString(SPEED, ON).equalsIgnoreCase(ON)){
			tts.setSpeechRate(0.5f);
		}else if(mShareprefernce.getString(SPEED, ON).equalsIgnoreCase(OFF)){
			tts.setSpeechRate(2.0f);
		}
	}

	@Override
	public int onStartCommand(Intent intent,int flags , int startId){
		con = context;
		System.out.println("at service callservice>>>>>>");

		// A missing preference counts as on, so announcements run until the user turns them off.
		if(mShareprefernce.getString(SERVICE_BUTTON, ON).equalsIgnoreCase(ON)){

			String phonno = intent.getStringExtra("no");
			String smsSender = intent.getStringExtra("smsno");

			if(phonno !=null){
				gatherCurrentCallInfoFromPhoneBook(phonno);
				if(name!=null){
					// The two branches differ only in ringer mode and speak the same text, so only
					// the UNKNOWN_CALLER preference decides whether an unknown caller is
					// announced.
					if(name.equalsIgnoreCase(UNKNOWN)){
						int mod = myAudioManager.getRingerMode();
						if(mShareprefernce.getString(UNKNOWN_CALLER, ON).equalsIgnoreCase(ON) && mod!=AudioManager.RINGER_MODE_SILENT){

							speakCallerName("Unknown calling you");
							name=null;

						}else if(mShareprefernce.getString(UNKNOWN_CALLER, ON).equalsIgnoreCase(ON) && mod==AudioManager.RINGER_MODE_SILENT){
							speakCallerName("Unknown calling you");
							name=null;
						}
					}else{
						int mod = myAudioManager.getRingerMode();
						if(mShareprefernce.getString(SILENETMODE, ON).equalsIgnoreCase(ON) && mod==AudioManager.RINGER_MODE_SILENT){
							speakCallerName(name+" calling");
							name=null;
						}else if(mShareprefernce.getString(SILENETMODE, ON).equalsIgnoreCase(ON) && mod!=AudioManager.RINGER_MODE_SILENT){
							speakCallerName(name+" calling");
							name=null;
						}
					}
				}
				// Cleared even when a preference blocked the announcement, so the next lookup
				// starts from null.
				name=null;
			}

			if(smsSender!=null){
				System.out.println("smsSender is>>>>>>>>>"+smsSender);
				// The sender arrives already resolved; the receiver's lowercase "unknown" matches
				// UNKNOWN here because the comparison ignores case.
				if(smsSender.equalsIgnoreCase(UNKNOWN)){
					System.out.println("call sms>>>>>>>>");
					speakSMS("Sms Recieved from"+UNKNOWN);
				}else{
					speakSMS("Sms Recieved from"+smsSender);
					System.out.println("broadcast receiver start");
				}
			}
		}
		// The service is not recreated after being killed; only new start intents run it again.
		return START_NOT_STICKY;
	}

	/**
	 * Writes this class's own static name: the last matching contact's display name, or "Unknown"
	 * when nothing matches.
	 */
	private void gatherCurrentCallInfoFromPhoneBook(String phone_no){
		try{
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phone_no));
			String[] projection = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.PhoneLookup.NUMBER,
					ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.PHOTO_ID };
			// Same seven-digit suffix as the receiver, e.g. "+15551234567" becomes the pattern
			// "%1234567%".
			String lastSevenDigits = phone_no.substring(Math.max(0, phone_no.length()-7));
			Cursor c =  getApplicationContext().getContentResolver().query(uri, projection, ContactsContract.PhoneLookup.NUMBER+" LIKE ?", new String[] {"%"+lastSevenDigits+"%"}, null);
			if(c != null) {
				try {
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
		}
	}

	/**
	 * Marks the engine ready even when US English is missing or unsupported, after logging it,
	 * then speaks any parked text.
	 */
	@Override
	public void onInit(int status) {
		if(status == TextToSpeech.SUCCESS){
			int result = tts.setLanguage(Locale.US);
			if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
				Log.e("TTS", "This Language is not supported");
			}
			ttsInit = true;
			if(pendingSpeech!=null){
				// QUEUE_FLUSH drops whatever is still being spoken, so the newest announcement
				// replaces the old one.
				tts.speak(pendingSpeech, TextToSpeech.QUEUE_FLUSH, null);
				pendingSpeech = null;
			}
		}else{
			Log.e("TTS", "Initilization Failed!");
		}
	}

	@Override
	public void onDestroy() {
		// Stops speech and releases the engine when the service ends.
		if(tts != null){
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * Speaks at once when the engine is ready, otherwise parks the text for onInit; an engine is
	 * created again only if tts is null.
	 */
	public void speakCallerName(String name){
		if(tts==null){
			System.out.println("tts & context & ttsinit"+tts+""+context+""+this);
			tts = new TextToSpeech(context,this);
		}
		try {
			System.out.println("name>>>>>"+name+"....tts"+tts);
			if(ttsInit){
				tts.speak(name, TextToSpeech.QUEUE_FLUSH, null);
			}else{
				pendingSpeech = name;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same speak-or-park logic as speakCallerName, used for SMS announcements.
	 */
	public void speakSMS(String name){
		if(tts==null){
			tts = new TextToSpeech(context,this);
		}
		try {                        
			System.out.println("name>>>>>"+name+"....tts"+tts);
			if(ttsInit){
				tts.speak(name, TextToSpeech.QUEUE_FLUSH, null);
			}else{
				pendingSpeech = name;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
	private void callfullads(){
		if(MainActivity.adscount==0||MainActivity.adscount==2){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						fullScreenAd = new InterstitialAd(getApplicationContext());
						fullScreenAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
						fullScreenRequest = new AdRequest.Builder().build();
						fullScreenAd.loadAd(fullScreenRequest);
						fullScreenAd.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded()
							{
								fullScreenAd.show();
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50000);
			System.out.println("1111full add calling");
		}
		MainActivity.adscount++;

		if (MainActivity.adscount>2){
		}
		MainActivity.adscount=0;
	}
}
