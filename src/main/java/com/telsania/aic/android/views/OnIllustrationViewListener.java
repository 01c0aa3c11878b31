/*
 * Callbacks for the illustration view finishing a load and for taps on callouts.
 */
package com.telsania.aic.android.views;

import com.telsania.aic.android.models.Callout;

public interface OnIllustrationViewListener {
	public void onReady();
	public void onCalloutClick(Callout c);
}
