/*
 * Plays the phone launcher's part in a Robolectric test. It grants the three phone permissions,
 * resolves the package's launch activity and runs it through setup. It then prints the launched
 * class name, seven texts, whether each of the three toggles is checked, the service button's
 * drawable name and the first started service. Nothing is asserted; the output is meant for
 * reading.
 */
package com.alvovel.nameannouncer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.worxmart.callername.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does the phone launcher's part and prints the screen. Run by `mvn -B test -Dtest=Launcher`. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granting the permissions before setup lets the activity go past its permission request
		// at launch.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.PROCESS_OUTGOING_CALLS);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent's component; asSubclass throws ClassCastException
		// if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		System.out.println("Launched " + launch.getComponent().getClassName());
		for (int id : new int[] {R.id.textView, R.id.textMain, R.id.textsub, R.id.textMain1, R.id.textsub1,
				R.id.textMain2, R.id.textsub2}) {
			System.out.println("  " + ((TextView) activity.findViewById(id)).getText());
		}
		for (int id : new int[] {R.id.toggleSlient, R.id.toggleUnknown, R.id.toggleSpeed}) {
			System.out.println("  " + app.getResources().getResourceEntryName(id) + ": "
					+ (((ToggleButton) activity.findViewById(id)).isChecked() ? "checked" : "unchecked"));
		}
		ImageView service = (ImageView) activity.findViewById(R.id.btnService);
		System.out.println("  btnService shows " + app.getResources().getResourceEntryName(
				shadowOf(service.getDrawable()).getCreatedFromResId()));
		// Prints the first queued service start, or null if nothing was started.
		System.out.println("Started service: " + shadowOf(app).getNextStartedService());
	}
}
