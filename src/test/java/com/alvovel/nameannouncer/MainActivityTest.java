/*
 * Drives MainActivity under Robolectric and checks what it shows, starts and stores. The tests
 * cover launching with and without the phone permissions, toggles and the service button writing
 * "on" or "off" to the "MySetting" preferences, and those values coming back on the next launch.
 * They also cover the double back press that exits and the link to the developer page. Each test
 * reads the shared application's queued service and activity starts and its toasts.
 */
package com.alvovel.nameannouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.worxmart.callername.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * MainActivity checks these three before starting the announcer; the no-permission test
	 * expects exactly three to be requested.
	 */
	private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS};
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SharedPreferences settings() {
		return app.getSharedPreferences("MySetting", Context.MODE_PRIVATE);
	}

	private static boolean startsAnnouncer(Intent intent) {
		// A null intent counts as false, so assertTrue fails instead of throwing
		// NullPointerException.
		return intent != null && intent.getComponent().getClassName().equals(CallServiceAnoucer.class.getName());
	}

	@Test
	public void launchWithPermissionsShowsScreenAndStartsService() {
		shadowOf(app).grantPermissions(PHONE_PERMISSIONS);
		MainActivity activity = launch();
		TextView title = (TextView) activity.findViewById(R.id.textView);
		assertEquals("Caller Name Announcer", title.getText().toString());
		Typeface font = ((TextView) activity.findViewById(R.id.textsub2)).getTypeface();
		assertEquals(title.getTypeface(), font);
		// The shared typeface must come from a font file whose name ends in arial.ttf.
		assertTrue(shadowOf(font).getFontDescription().getFamilyName().endsWith("arial.ttf"));
		assertTrue(startsAnnouncer(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void launchWithoutPermissionsAsksAndStartsOnlyOnGrant() {
		MainActivity activity = launch();
		// With no permissions granted nothing starts at launch, and the activity requests them
		// instead.
		assertNull(shadowOf(app).getNextStartedService());
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(3, asked.length);

		// Request code 1 with one result entry: a denial starts nothing, and only a grant starts
		// the announcer.
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(app).getNextStartedService());
		activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(startsAnnouncer(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void togglesSaveSettingsAndNextLaunchShowsThem() {
		MainActivity activity = launch();
		int[] toggles = {R.id.toggleSlient, R.id.toggleUnknown, R.id.toggleSpeed};
		String[] keys = {"silentmode", "unknownmode", "speed"};
		for (int i = 0; i < toggles.length; i++) {
			activity.findViewById(toggles[i]).performClick();
			// The toggles and keys arrays pair up by index; each first click changes its key to
			// "off".
			assertEquals(keys[i], "off", settings().getString(keys[i], null));
		}
		// A second click on the same toggle switches unknownmode back to "on".
		activity.findViewById(R.id.toggleUnknown).performClick();
		assertEquals("on", settings().getString("unknownmode", null));

		// A new activity reloads the saved values. silentmode and speed are "off" and show
		// checked, while unknownmode is "on" and shows unchecked, so checked means off.
		MainActivity next = launch();
		assertTrue(((ToggleButton) next.findViewById(R.id.toggleSlient)).isChecked());
		assertFalse(((ToggleButton) next.findViewById(R.id.toggleUnknown)).isChecked());
		assertTrue(((ToggleButton) next.findViewById(R.id.toggleSpeed)).isChecked());
	}

	@Test
	public void serviceButtonSwitchesOffAndOn() {
		MainActivity activity = launch();
		ImageView button = (ImageView) activity.findViewById(R.id.btnService);
		button.performClick();
		assertEquals("off", settings().getString("service", null));
		// The drawable follows the setting: call_announcer_un when off and call_announcer_s when
		// on.
		assertEquals(R.drawable.call_announcer_un, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals("Caller Name Announcer is off", ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertEquals("on", settings().getString("service", null));
		assertEquals(R.drawable.call_announcer_s, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void secondBackPressWithinTwoSecondsExits() {
		MainActivity activity = launch();
		// Drains tasks posted during launch so they do not run between the two presses.
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second press comes with no clock advance, so it falls inside the exit window. It
		// makes pdialog visible, and the finish only takes effect once the looper is idled.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pdialog).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreAppsOpensDeveloperPage() {
		MainActivity activity = launch();
		ArrayList<View> found = new ArrayList<>();
		// Finds the control by its visible text. At least one match is required, and the first is
		// clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, "More apps", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// The click must start an ACTION_VIEW intent whose data is the developer's store page.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", intent.getDataString());
	}
}
