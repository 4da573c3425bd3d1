// Stand-in for the Google Mobile Ads SDK's AdListener, which no registry here serves.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdFailedToLoad and other callbacks.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
