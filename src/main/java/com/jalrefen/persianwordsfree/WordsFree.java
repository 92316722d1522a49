/*
 * Shows an HTML page from the assets in a WebView, after replacing tokens in it with string
 * resources and a chosen language name, and puts a banner ad below it. The page's script reaches
 * this activity under the name "activity" and calls playAudio, which plays asset sound files
 * through the one MediaPlayer made in onCreate. The ad is loaded once without a location and, if
 * an enabled coarse location provider exists, reloaded on each location update. onDestroy releases
 * the player and unregisters the location listener.
 */
package com.jalrefen.persianwordsfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WordsFree extends Activity {

	private static final String DEBUG_TAG = "WordsFree";
	/**
	 * One player shared by all playAudio calls; created in onCreate, released and set to null in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Cached in onCreate before the page is built, because getDeviceLanguage reads from it.
	 */
	private Resources r;
	/**
	 * Kept so onDestroy can unregister it; stays null when initAd finds no provider.
	 */
	private LocationListener locationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// Makes the hardware volume keys control the music stream, the stream MediaPlayer plays on
		// by default.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initMediaPlayer();
		
		WebView webView = (WebView) findViewById(R.id.webview);
		Button fullVersion = (Button) findViewById(R.id.fullVersion);
		fullVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Resources r = getResources();
				Uri uri = Uri.parse(r.getString(R.string.full_version_uri));
				WordsFree.this.startActivity(new Intent(Intent.ACTION_VIEW,
						uri));
			}
		});
		r = getResources();

		// A wide viewport with overview mode lays the page out at its own width and scales it to
		// fit the screen; zoom is turned off below so it stays at that fit.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// JavaScript must be on for the page's script to call playAudio through the object exposed
		// below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);

		webView.addJavascriptInterface(this, "activity");

		try {
			// The whole asset is read into one buffer sized by available() and decoded with the
			// platform default charset.
			InputStream is = getAssets().open("picwebapp.html");
			byte[] buffer = new byte[is.available()];
			is.read(buffer, 0, is.available());
			is.close();
			String data = new String(buffer);
			String wordsLanguage = r.getString(R.string.words_language);
			String deviceLanguage = getDeviceLanguage();

			// The two language tokens go through replaceAll, so each token is read as a regular
			// expression and each value as a replacement pattern; the tokens after them use
			// replace, which matches and inserts text literally.
			data = data.replaceAll(r.getString(R.string.token_words_language),
					wordsLanguage);
			data = data.replaceAll(r.getString(R.string.token_device_langauge),
					deviceLanguage);
			data = data.replace(r.getString(R.string.token_headline), r
					.getString(R.string.app_name));
			data = data.replace(r.getString(R.string.token_full_version_uri), r
					.getString(R.string.full_version_uri));
			data = data.replace(r.getString(R.string.token_market_uri), r
					.getString(R.string.market_uri));
			data = data.replace(r.getString(R.string.token_all_apps_uri), r
					.getString(R.string.all_apps_uri));
			data = data.replace(r.getString(R.string.token_contact_email), r
					.getString(R.string.contact_email));

			Log.d(DEBUG_TAG, "after replacement: " + data);

			// The asset base URL lets relative images, scripts and links in the page resolve
			// against the assets folder.
			webView.loadDataWithBaseURL("file:///android_asset/", data,
					"text/html", "UTF-8", null);

		} catch (IOException e) {
			// If reading fails the page stays empty, but the ad is still set up below.
			Log.e(DEBUG_TAG, "IOException: " + e.getMessage());
		}

		initAd();
	}

	/**
	 * A RuntimeException during construction is only logged, so onCreate goes on.
	 */
	private void initMediaPlayer() {
		try {
			mediaPlayer = new MediaPlayer();
			if (mediaPlayer == null)
				throw new RuntimeException("mediaplayer is null");
		} catch (RuntimeException e) {
			Log.d(DEBUG_TAG, "RuntimeException: " + e.getMessage());
		}

	}

	/*
	 * called from javascript
	 */
	public void playAudio(String file) {
		// Stops any sound still playing and resets the player to idle, where setDataSource is
		// allowed, so each call replaces the previous sound.
		try {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			// file is a path inside the assets folder; openFd gives its offset and length inside
			// the package, which setDataSource needs since assets are not separate files.
			AssetFileDescriptor afd = getAssets().openFd(file);
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			// prepare blocks until the file can play; any failure in these steps is only logged,
			// so the page gets no error back.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.d(DEBUG_TAG, "IOException: " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.d(DEBUG_TAG, "IllegalStateException: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.d(DEBUG_TAG, "IllegalArgumentException: " + e.getMessage());
		}

	}

	private void initAd() {
		Log.d(DEBUG_TAG, "initAd");
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
		// Shown only when no ad can be received, so the full-version button appears in place of a
		// missing ad.
		final LinearLayout fullVersionContainer = (LinearLayout) findViewById(R.id.fullVersionContainer);

		String admobID = getResources().getString(R.string.admob);
		final AdView adView = new AdView(this, AdSize.BANNER,
				admobID);
		adView.setAdListener(new AdListener() {

			public void onDismissScreen(Ad ad) {
				Log.d(DEBUG_TAG, "onDismissScreen");

			}

			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				Log.d(DEBUG_TAG, "onFailedToReceiveAd");
				fullVersionContainer.setVisibility(View.VISIBLE);

			}

			public void onLeaveApplication(Ad ad) {
				Log.d(DEBUG_TAG, "onLeaveApplication");
			}

			public void onPresentScreen(Ad ad) {
				Log.d(DEBUG_TAG, "onPresentScreen");

			}

			public void onReceiveAd(Ad ad) {
				Log.d(DEBUG_TAG, "onReceiveAd");

			}

		});
		adContainer.addView(adView);
		final AdRequest adRequest = new AdRequest();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Asks for the best enabled provider with coarse accuracy; null means none is enabled, and
		// then no updates are requested and the ad keeps loading without location.
		String provider = locationManager.getBestProvider(criteria, true);
		Log.d(DEBUG_TAG, "load ad without location");
		// The first ad is requested right away so it does not wait for a location fix.
		adView.loadAd(adRequest);
		if (provider != null) {
			// A zero time and distance means updates arrive as often as the provider gives them,
			// and each one reloads the ad. The listener is removed in onDestroy.
			locationManager.requestLocationUpdates(provider, 0, 0,
					locationListener = new LocationListener() {

						public void onLocationChanged(Location location) {
							Log
									.d(DEBUG_TAG, "load ad with location "
											+ location.toString());
							// The same request object is reused, so each reload carries the newest
							// location.
							adRequest.setLocation(location);
							adView.loadAd(adRequest);
						}

						public void onProviderDisabled(String provider) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}
					});
		}

	}

	/**
	 * Returns the device locale's language name in English, for example "English" for an en
	 * locale, when it equals an entry of supported_languages, otherwise
	 * default_supported_language; the comparison is exact and case-sensitive, so the array entries
	 * must be English display names.
	 */
	private String getDeviceLanguage() {
		String[] supportedLanguages = r
				.getStringArray(R.array.supported_languages);
		String deviceLanguage;
		String defaultLanguage = r
				.getString(R.string.default_supported_language);
		boolean languageSupported = false;

		deviceLanguage = Locale.getDefault()
				.getDisplayLanguage(Locale.ENGLISH);
		Log.d(DEBUG_TAG, "device language: " + deviceLanguage);

		// check if device language is in the supportedLanguages array
		// if not, set deviceLanguage to the default language
		for (String lang : supportedLanguages) {
			if (lang.equals(deviceLanguage))
				languageSupported = true;
		}

		if (!languageSupported) {
			Log.d(DEBUG_TAG, "" + deviceLanguage + " not supported, changed to "
					+ defaultLanguage);
			deviceLanguage = defaultLanguage;
		}
		return deviceLanguage;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player and the location listener are released here because they are set up in
		// onCreate.
		mediaPlayer.release();
		mediaPlayer = null;
		// Null when initAd found no provider, and then there is nothing to unregister.
		if (locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationListener);
	}

}
