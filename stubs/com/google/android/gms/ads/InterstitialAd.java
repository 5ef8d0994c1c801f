// Stand-in for AdMob's InterstitialAd (not served here): a load completes on the
// main looper, as a network answer would; a shown ad closes at once. Calls are logged under the
// tag "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd
{
	private static final String TAG = "InterstitialAd";
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request)
	{
		Log.d(TAG, "loadAd " + adUnitId + " " + request);
		new Handler(Looper.getMainLooper()).post(() -> loaded = true);
	}

	public boolean isLoaded() { return loaded; }

	/**
	 * Shows unloaded ads too; AdMob then shows nothing.
	 */
	public void show()
	{
		Log.d(TAG, "show " + adUnitId);
		loaded = false;
		listener.onAdClosed();
	}
}
