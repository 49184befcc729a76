/*
 * Stand-in for the Cauly ad SDK (com.cauly.android.ad), which is not served as a package: the
 * settings of the banner. It reaches no network.
 */
package com.cauly.android.ad;

public class AdInfo {
	String appCode;
	String adType;
	String gender;
	String age;
	String gps;
	String effect;
	String allowCall;
	int reloadInterval;
	boolean dynamicReloadInterval;

	public void initData(String appCode, String adType, String gender, String age, String gps,
			String effect, String allowCall, int reloadInterval, boolean dynamicReloadInterval) {
		this.appCode = appCode;
		this.adType = adType;
		this.gender = gender;
		this.age = age;
		this.gps = gps;
		this.effect = effect;
		this.allowCall = allowCall;
		this.reloadInterval = reloadInterval;
		this.dynamicReloadInterval = dynamicReloadInterval;
	}
}
