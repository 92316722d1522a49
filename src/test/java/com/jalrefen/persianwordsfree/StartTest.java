/*
 * Checks the launcher screen under Robolectric: launch() starts whatever activity the manifest
 * marks as launcher, and the tests tap its two buttons and inspect the intents it sends. tryFree()
 * and assertViewsFullVersion() are static so WordsFreeTest can reuse the same launch path and the
 * same check.
 */
package com.jalrefen.persianwordsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the app as a launcher does: the manifest's MAIN/LAUNCHER entry names the activity. */
	static Activity launch() throws Exception {
		// getLaunchIntentForPackage returns null when the manifest names no launcher activity, so
		// a missing entry fails with a NullPointerException on the next line.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalrefen.persianwordsfree");
		// The class is loaded by name from the intent rather than naming Start, and asSubclass
		// throws ClassCastException if it is not an Activity.
		Class<? extends Activity> activity = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the layout and click
		// listeners exist before get() returns.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	@Test
	public void launcherIntentStartsStartWithBothButtons() throws Exception {
		Activity start = launch();
		assertTrue(start instanceof Start);
		assertEquals(View.VISIBLE, start.findViewById(R.id.getFull).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.tryFree).getVisibility());
	}

	@Test
	public void getFullViewsTheFullVersionUri() throws Exception {
		Activity start = launch();
		start.findViewById(R.id.getFull).performClick();
		assertViewsFullVersion(start);
	}

	/** Checks that the activity's last started intent views full_version_uri. */
	static void assertViewsFullVersion(Activity activity) {
		// getNextStartedActivity removes and returns the oldest started intent not yet handed out,
		// or null if there is none.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.full_version_uri)), sent.getData());
	}

	/** Taps tryFree on a launched Start and returns the intent that it sends. */
	static Intent tryFree() throws Exception {
		Activity start = launch();
		start.findViewById(R.id.tryFree).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void tryFreeStartsWordsFree() throws Exception {
		Intent sent = tryFree();
		assertEquals(WordsFree.class.getName(), sent.getComponent().getClassName());
		// The click only records the intent, so WordsFree is built from it by hand to check that
		// the screen opens with both views.
		Activity words = Robolectric.buildActivity(WordsFree.class, sent).setup().get();
		assertNotNull(words.findViewById(R.id.webview));
		assertNotNull(words.findViewById(R.id.adContainer));
	}
}
