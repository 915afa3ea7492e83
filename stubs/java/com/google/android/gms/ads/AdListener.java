// Stand-in for the AdMob ad listener: told when a shown interstitial is closed.
package com.google.android.gms.ads;

public interface AdListener {

	void onAdClosed();
}
