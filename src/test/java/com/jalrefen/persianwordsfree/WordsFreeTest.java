/*
 * Drives WordsFree as Start's tryFree button opens it and checks what it shows and does: the HTML
 * in its WebView with tokens filled in and a language class on the body, clips played through its
 * JavaScript interface, the banner ad with its full-version fallback, and ad reloads on location
 * fixes that stop once the screen is destroyed. Each test builds a fresh activity, and page()
 * reads the last HTML passed to loadDataWithBaseURL.
 */
package com.jalrefen.persianwordsfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WordsFreeTest {

	/** Starts WordsFree with the intent that Start's tryFree button sends. */
	private static WordsFree startWordsFree() throws Exception {
		return Robolectric.buildActivity(WordsFree.class, StartTest.tryFree()).setup().get();
	}

	private static ShadowWebView.LoadDataWithBaseURL page(Activity words) {
		// Nothing is rendered, so the tests inspect the raw HTML and base URL that the shadow
		// recorded.
		return shadowOf((WebView) words.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void wordPageHasItsTokensFilledIn() throws Exception {
		WordsFree words = startWordsFree();
		ShadowWebView.LoadDataWithBaseURL page = page(words);
		assertEquals("file:///android_asset/", page.baseUrl);
		// Any leftover placeholder of capitals and underscores between percent signs, such as
		// %AB_C%, fails this; (?s) lets .* cross the page's line breaks.
		assertFalse(page.data, page.data.matches("(?s).*%[A-Z_]+%.*"));
		for (int value : new int[] { R.string.app_name, R.string.words_language,
				R.string.full_version_uri, R.string.market_uri, R.string.all_apps_uri })
			assertTrue(page.data.contains(words.getString(value)));
		assertTrue(page.data.contains("mailto:" + words.getString(R.string.contact_email)));
		assertTrue(page.data.contains("سلام"));
	}

	@Test
	public void deviceLanguageIsNamedWhenSupportedElseTheDefault() throws Exception {
		// Locale.GERMANY yields the German body class, while French falls back to English. The
		// locale is set before each build because the page is made while the activity starts.
		Locale.setDefault(Locale.GERMANY);
		assertTrue(page(startWordsFree()).data.contains("<body class=\"German\">"));
		Locale.setDefault(Locale.FRENCH);
		assertTrue(page(startWordsFree()).data.contains("<body class=\"English\">"));
	}

	@Test
	public void playAudioStartsThePagesClips() throws Exception {
		WordsFree words = startWordsFree();
		// Gives every data source a 400 ms duration and no preparation delay, so preparing and
		// starting complete at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		// Asset descriptors of one clip differ per open, but share their offset in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		Object activity = shadowOf((WebView) words.findViewById(R.id.webview))
				.getJavascriptInterface("activity");
		// Group 1 captures the clip path from each call, so activity.playAudio('audio/a.wav')
		// yields audio/a.wav.
		Matcher call = Pattern.compile("activity\\.playAudio\\('([^']+)'\\)").matcher(page(words).data);
		List<String> clips = new ArrayList<String>();
		while (call.find())
			clips.add(call.group(1));
		assertEquals(3, clips.size());
		for (String clip : clips) {
			((WordsFree) activity).playAudio(clip);
			// The private mediaPlayer field is read again after each call, so each clip is checked
			// on the player that playAudio left in place.
			ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(words, "mediaPlayer"));
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			AssetFileDescriptor afd = words.getAssets().openFd(clip);
			// The descriptor opened here equals the player's source only through the offset
			// transform set above.
			assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength()), player.getDataSource());
		}

		// A path with no asset must leave the screen open and only log a message starting with
		// IOException under the WordsFree tag.
		words.playAudio("audio/missing.wav");
		assertFalse(words.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WordsFree").stream()
				.anyMatch(log -> log.msg.startsWith("IOException")));
	}

	@Test
	public void bannerAdLoadsAndFullVersionShowsWhenNoAdArrives() throws Exception {
		WordsFree words = startWordsFree();
		ViewGroup adContainer = (ViewGroup) words.findViewById(R.id.adContainer);
		assertEquals(1, adContainer.getChildCount());
		assertTrue(adContainer.getChildAt(0) instanceof AdView);
		// With no ad received, the full-version container shows, and its button sends the same
		// view intent as Start's getFull.
		assertEquals(View.VISIBLE, words.findViewById(R.id.fullVersionContainer).getVisibility());
		words.findViewById(R.id.fullVersion).performClick();
		StartTest.assertViewsFullVersion(words);
	}

	@Test
	public void locationFixLoadsTheAdAgainUntilTheScreenIsDestroyed() throws Exception {
		// Granted before the activity is built, so it already holds the permission when setup
		// runs.
		shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<WordsFree> screen = Robolectric.buildActivity(WordsFree.class,
				StartTest.tryFree()).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.7);
		fix.setLongitude(51.4);
		ShadowLocationManager locations = shadowOf((LocationManager) screen.get()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.simulateLocation(fix);
		// Idling the main looper runs anything the fix posted to the main thread before the log is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("WordsFree").stream()
				.anyMatch(log -> log.msg.startsWith("load ad with location")));

		screen.destroy();
		// Clearing the log keeps only lines written after destroy, so a reload message now would
		// come from a listener still registered.
		ShadowLog.clear();
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowLog.getLogsForTag("WordsFree").stream()
				.anyMatch(log -> log.msg.startsWith("load ad with location")));
	}
}
