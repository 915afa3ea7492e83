/*
 * Loads a default ad request into the AdView found by id inside the given view, so that view must
 * contain an AdView with that id.
 */
package com.brisarix.puebla.utils;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public final class AdMobTools {

	public static void addAdMob(int idView, View v) {
	    AdView mAdView = (AdView) v.findViewById(idView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	}
}
