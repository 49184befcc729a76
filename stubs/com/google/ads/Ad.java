/*
 * Stand-in for the AdMob SDK (com.google.ads), which is not served as a package: an ad that can be
 * loaded. It reaches no network.
 */
package com.google.ads;

public interface Ad {
	void setAdListener(AdListener listener);

	void loadAd(AdRequest request);
}
