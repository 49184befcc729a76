/*
 * Stand-in for the AdMob SDK (com.google.ads): a banner view that layouts can hold. It reaches no
 * network, so every request it loads fails with NETWORK_ERROR and the banner stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	private AdListener listener;
	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(AdRequest request) {
		this.request = request;
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}

	/**
	 * The request last loaded, or null.
	 */
	public AdRequest getRequest() {
		return request;
	}
}
