// Stand-in for the ad SDK's banner view: no ad server can be reached here, so every load
// answers through the listener that no ad was received.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Ignores the request and calls onFailedToReceiveAd at once. The real view fetches ads
	 * asynchronously and can call onReceiveAd.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
