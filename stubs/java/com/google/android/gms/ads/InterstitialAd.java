// Stand-in for the AdMob interstitial: it never loads an ad, so it is never shown and never
// closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		// No ad is ever shown, so there is never a close to report.
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "ad requested for " + adUnitId + ", none served");
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// Nothing loaded, nothing to show.
	}
}
