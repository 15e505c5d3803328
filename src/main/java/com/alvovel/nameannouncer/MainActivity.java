/*
 * Main screen of a caller-name announcer: it loads three toggles and a service on/off image from
 * the private "MySetting" preferences and writes every change straight back. It starts
 * CallServiceAnoucer once the phone-state, contacts and outgoing-call permissions are granted. One
 * static TextToSpeech engine is created in initView and shut down in onDestroy, and public static
 * speak methods voice names, messages and numbers through it. onCreate must open the preferences
 * before wiring the buttons, because every listener writes through mEditor. Ads load on start, on
 * the menu button and on a confirmed double back press.
 */
package com.alvovel.nameannouncer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.worxmart.callername.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements
		TextToSpeech.OnInitListener {
	/**
	 * Opened in initlizeSharePrefernce; every value this class stores is the string "on" or "off".
	 */
	SharedPreferences mShareprefernce;
	SharedPreferences.Editor mEditor;
	
	public static int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Checked one by one in checkCallPermissions, and only the denied entries are requested.
	 */
	private static String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
			Manifest.permission.PROCESS_OUTGOING_CALLS};

	private static final String SHAREPREFERENCE_NAME = "MySetting";
	private static final String SPEED = "speed";
	private static final String SERVICE_BUTTON = "service";
	private static final String SILENETMODE = "silentmode";
	private static final String UNKNOWN_CALLER = "unknownmode";
	private static final String ON = "on";
	private static final String OFF = "off";
	private static final String TAG = "CallAnnouncer";
	/**
	 * Static, so it outlives one activity instance and the static speak methods use whichever
	 * engine initView created last; onDestroy shuts it down but leaves the reference set.
	 */
	private static TextToSpeech tts;
	ToggleButton mtoggleButtonUnknown;
	ToggleButton mtoggleButtonSpeed;
	ToggleButton mtoggleButtonSilent;
	private ImageView mImgbtnService;
	/**
	 * Static, and set again from preferences in initilizeServiceButton on each onCreate.
	 */
	private static boolean mServiceOff = false;
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; its
	 * value 1 equals PERMISSION_REQUEST_CODE.
	 */
	private static final int READ_PHONE_STATE = 1;
	Dialog dialog;
	private InterstitialAd fullScreenAd;
	private AdView adView;
	private AdRequest fullScreenRequest;
	public static int adscount = 0;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press shows the
	 * exit hint.
	 */
	private static long back_pressed;
	ProgressBar pdialog;
	TextView textView,textMain,textsub,textMain1,textsub1,textMain2,textsub2;
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();		
		// Preferences must be open before initilizeServiceButton and the listeners below, which
		// read mShareprefernce and write through mEditor.
		initlizeSharePrefernce();
		initlizeToggelButton();
		initilizeServiceButton();
		// A checked toggle stores "off" and an unchecked one stores "on", so the toggle state is
		// the inverse of the stored setting; commit writes synchronously.
		mtoggleButtonSilent
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mEditor.putString(SILENETMODE, OFF);
							mEditor.commit();
						} else {
							mEditor.putString(SILENETMODE, ON);
							mEditor.commit();
						}

					}
				});
		mtoggleButtonUnknown
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mEditor.putString(UNKNOWN_CALLER, OFF);
							mEditor.commit();
						} else {
							mEditor.putString(UNKNOWN_CALLER, ON);
							mEditor.commit();
						}
					}
				});
		mtoggleButtonSpeed
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mEditor.putString(SPEED, OFF);
							mEditor.commit();
						} else {
							mEditor.putString(SPEED, ON);
							mEditor.commit();
						}

					}
				});
		// Runs after the listeners are attached, so setChecked can fire them, which only writes
		// back the value just read.
		initilizeSettingValue();
		// If any permission is missing, the service is started later from
		// onRequestPermissionsResult instead.
		if (checkCallPermissions()) {
			Intent callservice = new Intent(MainActivity.this,
					CallServiceAnoucer.class);
			startService(callservice);
		}
		callfullads();
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getResources().getString(
				R.string.banner_id));
		LinearLayout layout = (LinearLayout) findViewById(R.id.add_layout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		applyCustomfont();
	}

	private void initView() {
		// The engine initialises asynchronously and reports to the static ttsInitListener, not to
		// this activity's onInit.
		tts = new TextToSpeech(this, ttsInitListener);
		pdialog = (ProgressBar) findViewById(R.id.pdialog);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		textView =(TextView)findViewById(R.id.textView);
		textMain =(TextView)findViewById(R.id.textMain);
		textsub =(TextView)findViewById(R.id.textsub);
		textMain1 =(TextView)findViewById(R.id.textMain1);
		textsub1 =(TextView)findViewById(R.id.textsub1);
		textMain2 =(TextView)findViewById(R.id.textMain2);
		textsub2 =(TextView)findViewById(R.id.textsub2);
		
	}
	private void applyCustomfont(){
		Typeface mFont = Typeface.createFromAsset(getAssets(), "arial.ttf");
		
		textView.setTypeface(mFont);
		textMain.setTypeface(mFont);
		textsub.setTypeface(mFont);
		textMain1.setTypeface(mFont);
		textsub1.setTypeface(mFont);
		textMain2.setTypeface(mFont);
		textsub2.setTypeface(mFont);
	}
	
	private void initilizeServiceButton() {
		mImgbtnService = (ImageView) findViewById(R.id.btnService);
		mImgbtnService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored service flag and the icon; the click only records the choice
				// and does not start or stop the service here.
				if (!mServiceOff) {
					mImgbtnService
							.setImageResource(R.drawable.call_announcer_un);

					mEditor.putString(SERVICE_BUTTON, OFF);
					mEditor.commit();
					mServiceOff = true;
					Toast.makeText(getBaseContext(),
							"Caller Name Announcer is off", Toast.LENGTH_SHORT)
							.show();
				} else {
					mImgbtnService
							.setImageResource(R.drawable.call_announcer_s);

					mEditor.putString(SERVICE_BUTTON, ON);
					mEditor.commit();
					mServiceOff = false;
					Toast.makeText(getBaseContext(),
							"Caller Name Announcer is on", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// mServiceOff is true while the service is switched off
		if (mShareprefernce.getString(SERVICE_BUTTON, ON).equalsIgnoreCase(ON)) {
			// Also reached when the key is absent, because the default is "on", so a first launch
			// shows the service as enabled.
			mImgbtnService.setImageResource(R.drawable.call_announcer_s);
			mServiceOff = false;
		} else {
			mImgbtnService.setImageResource(R.drawable.call_announcer_un);
			mServiceOff = true;
		}

	}

	private void initlizeToggelButton() {
		mtoggleButtonSilent = (ToggleButton)findViewById(R.id.toggleSlient);
		mtoggleButtonUnknown = (ToggleButton)findViewById(R.id.toggleUnknown);
		mtoggleButtonSpeed = (ToggleButton)findViewById(R.id.toggleSpeed);
	}

	private void initlizeSharePrefernce() {
		mShareprefernce = getApplicationContext().getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		mEditor = mShareprefernce.edit();
	}

	private void initilizeSettingValue() {
		// The default "on" leaves each toggle unchecked on first launch; "off" in any letter case
		// checks it.
		if (mShareprefernce.getString(SILENETMODE, ON).equalsIgnoreCase(OFF)) {
			mtoggleButtonSilent = (ToggleButton) findViewById(R.id.toggleSlient);
			mtoggleButtonSilent.setChecked(true);
		} else {
			mtoggleButtonSilent.setChecked(false);
		}
		if (mShareprefernce.getString(UNKNOWN_CALLER, ON).equalsIgnoreCase(OFF)) {
			mtoggleButtonUnknown = (ToggleButton) findViewById(R.id.toggleUnknown);
			mtoggleButtonUnknown.setChecked(true);
		} else {
			mtoggleButtonUnknown.setChecked(false);
		}
		if (mShareprefernce.getString(SPEED, ON).equalsIgnoreCase(OFF)) {
			mtoggleButtonSpeed = (ToggleButton) findViewById(R.id.toggleSpeed);
			mtoggleButtonSpeed.setChecked(true);
		} else {
			mtoggleButtonSpeed.setChecked(false);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		System.out.println("at onOptionsitemselected>>>>>>>>>>");
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts a new interstitial load and opens the Play Store developer page at once, so the ad
	 * shows whenever its load finishes.
	 */
	public void MenuClick(View v) {
		callfullads();
		Intent intent = new Intent(
				"android.intent.action.VIEW",
				Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
		startActivity(intent);
	}

	public void StartStopService(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Receives the result for the engine created in initView; on success it switches to US English
	 * and only logs when that language is missing or unsupported.
	 */
	private static OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
		public void onInit(int version) {
			if (version == TextToSpeech.SUCCESS) {
				int result = tts.setLanguage(Locale.US);
				if ((result == TextToSpeech.LANG_MISSING_DATA)
						|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
					Log.e("TTS", "This Language is not supported");
				}
			} else {
				Log.e("TTS", "Initilization Failed!");
			}
		}
	};

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(Locale.US);
			if ((result == TextToSpeech.LANG_MISSING_DATA)
					|| (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
				Log.e("TTS", "This Language is not supported");
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

	@Override
	protected void onDestroy() {

		// Releases the engine; the static speak methods still point at this shut-down instance
		// afterwards.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * QUEUE_FLUSH drops any utterance still queued or playing; a null tts is caught and only
	 * printed.
	 */
	public static void speakCallerName(String name) {

		try {
			System.out.println("name>>>>>" + name + "....tts" + tts);
			tts.speak(name, TextToSpeech.QUEUE_FLUSH, null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public static void speakSMS(String sms) {
		// No null guard, so this needs initView to have created tts first.
		tts.speak(sms, TextToSpeech.QUEUE_FLUSH, null);
	}

	public static void speakPhoneNo(String phoneNO) {
		// Unlike the other two speak methods, this one passes a raw integer as the queue mode
		// rather than QUEUE_FLUSH.
		tts.speak(phoneNO, -3, null);
	}

	private void callfullads() {
		// Builds a fresh interstitial on each call and replaces fullScreenAd; the listener shows
		// the ad as soon as it loads.
		fullScreenAd = new InterstitialAd(this);
		fullScreenAd.setAdUnitId(getResources().getString(
				R.string.interistitial_id));
		fullScreenRequest = new AdRequest.Builder().build();
		fullScreenAd.loadAd(fullScreenRequest);
		fullScreenAd.setAdListener(new AdListener() {

			public void onAdLoaded() {
				fullScreenAd.show();
			}
		});
	}

	public void onBackPressed() {

		// Exits only on a second press within 2000 ms: a first press at 10000 ms stores 10000,
		// then a press at 11500 gives 12000 > 11500 and exits, while a press at 12500 only shows
		// the toast.
		if (back_pressed + 2000 > System.currentTimeMillis()) {
			// The spinner stays until the interstitial loads or fails; either way the activity
			// then finishes, so exit waits on the ad load.
			pdialog.setVisibility(View.VISIBLE);
			adscount = 0;

			fullScreenAd = new InterstitialAd(this);
			fullScreenAd.setAdUnitId(getResources().getString(
					R.string.interistitial_id));
			fullScreenRequest = new AdRequest.Builder().build();
			fullScreenAd.loadAd(fullScreenRequest);
			fullScreenAd.setAdListener(new AdListener() {

				public void onAdLoaded() {
					fullScreenAd.show();
					if (pdialog.isShown()) {
						pdialog.setVisibility(View.INVISIBLE);
					}
					finish();
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					if (pdialog.isShown()) {
						pdialog.setVisibility(View.INVISIBLE);
					}
					finish();
				}
			});
		} else
			Toast.makeText(getBaseContext(), "Press once again to exit!",
					Toast.LENGTH_SHORT).show();
		// Updated on every press, including the one that starts the exit.
		back_pressed = System.currentTimeMillis();

	}

	private boolean checkCallPermissions() {
		// Returns true only when all three permissions are already granted; otherwise it requests
		// the missing ones and returns false.
		boolean bPermission = true;
		int result;
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : PERMISSIONS) {
			result = ContextCompat.checkSelfPermission(this, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), READ_PHONE_STATE);
			bPermission = false;
		}
		return bPermission;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case READ_PHONE_STATE:
				// Only the first result is checked, which is the first permission that was
				// missing, so the service can start while others are still denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent callservice = new Intent(MainActivity.this,
							CallServiceAnoucer.class);
					startService(callservice);
				}
				break;
		}
	}
}
