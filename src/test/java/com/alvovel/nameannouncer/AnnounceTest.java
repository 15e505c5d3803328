/*
 * Checks under Robolectric what the app speaks when a call rings, an SMS arrives or an outgoing
 * call is placed. Each case sends a broadcast, drains the main looper, then drives every
 * CallServiceAnoucer start it caused through a shadow speech engine. A ContactsStandIn provider
 * seeded with one contact answers name lookups. Strings in the "MySetting" preferences switch the
 * announcing modes on or off.
 */
package com.alvovel.nameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import contacts.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
	// A GSM SMS-DELIVER from +31641600986.
	private static final String SMS_PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
	// The same SMS from the short code 12345.
	private static final String SHORT_CODE_PDU = "07911326040000F00405812143F50000208062917314080CC8F71D14969741F977FD07";
	/**
	 * ALICE is the number seeded in setUp and, per its comment, the sender in SMS_PDU; STRANGER
	 * matches no contact.
	 */
	private static final String ALICE = "+31641600986";
	private static final String STRANGER = "+31201234567";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Registers a new provider before each test that holds only Alice, so a lookup of ALICE
		// returns a name.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).add("Alice", ALICE);
	}

	private void set(String key, String value) {
		// commit writes synchronously, so the setting is in place before the next broadcast is
		// handled.
		app.getSharedPreferences("MySetting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Runs each service start that the broadcast caused, then readies its speech engine, which drops what is
	 * spoken before it is ready; returns what was spoken, or null.
	 */
	private String announce(Intent broadcast) {
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		String spoken = null;
		// Drains every queued start. With none, the body never runs and spoken stays null, which
		// the tests read as nothing announced.
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			assertEquals(CallServiceAnoucer.class.getName(), start.getComponent().getClassName());
			ServiceController<CallServiceAnoucer> service = Robolectric.buildService(CallServiceAnoucer.class, start).create();
			// The engine is fetched after create and before startCommand, so it is the one the
			// service just built.
			ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
			service.startCommand(0, 1);
			// Nothing may be spoken before onInit; text only appears once init reports success.
			assertNull(tts.getLastSpokenText());
			tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
			spoken = tts.getLastSpokenText();
			// Once the engine is ready, the running service speaks the next start at once.
			service.startCommand(0, 2);
			// Expects no speech at all, or two utterances: one after init and one from the second
			// start.
			assertEquals(spoken == null ? 0 : 2, tts.getSpokenTextList().size());
		}
		return spoken;
	}

	private String ring(String number) {
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		// Sets the call state and number that receivers of the phone-state broadcast will observe.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		return announce(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	private String sms(String pdu) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus holds an array of raw PDU byte arrays, the form in which the SMS_RECEIVED broadcast
		// carries them.
		intent.putExtra("pdus", new Object[] {hex(pdu)});
		return announce(intent);
	}

	private static byte[] hex(String s) {
		// Uses two hex digits per byte, and an odd trailing digit is dropped. For example, "F0"
		// parses to 240, which is cast to the byte -16.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	@Test
	public void contactCallIsAnnouncedByName() {
		assertEquals("Alice calling", ring(ALICE));
	}

	@Test
	public void unknownCallIsAnnouncedUnlessSwitchedOff() {
		assertEquals("Unknown calling you", ring(STRANGER));
		set("unknownmode", "off");
		assertNull(ring(STRANGER));
	}

	@Test
	public void silentModeOffSilencesContactsOnly() {
		set("silentmode", "off");
		assertNull(ring(ALICE));
		assertEquals("Unknown calling you", ring(STRANGER));
	}

	@Test
	public void serviceOffAnnouncesNothing() {
		set("service", "off");
		assertNull(ring(ALICE));
		assertNull(sms(SMS_PDU));
	}

	@Test
	public void smsIsAnnouncedByContactNameThenUnknown() {
		assertEquals("Sms Recieved fromAlice", sms(SMS_PDU));
		// Re-registering replaces Alice's provider with an empty one, so the same sender now
		// resolves to Unknown.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		assertEquals("Sms Recieved fromUnknown", sms(SMS_PDU));
		// A short-code sender also falls back to Unknown.
		assertEquals("Sms Recieved fromUnknown", sms(SHORT_CODE_PDU));
	}

	@Test
	public void outgoingCallAnnouncesNothing() {
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, ALICE);
		// An outgoing call starts no announcer, so announce returns null.
		assertNull(announce(intent));
	}
}
