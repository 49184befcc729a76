/*
 * Stand-in for the Cauly ad SDK (com.cauly.android.ad): a banner view. It reaches no network, so it
 * stays empty.
 */
package com.cauly.android.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}
}
