// Stand-in for AdMob's rewarded video ad (not served here): a load completes on
// the main looper, as a network answer would; a shown video gives its reward, then closes. Calls
// are logged under the tag "RewardedVideoAd".
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd
{
	private static final String TAG = "RewardedVideoAd";
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd(Context context) {}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

	public void loadAd(String adUnitId, AdRequest request)
	{
		Log.d(TAG, "loadAd " + adUnitId + " " + request);
		new Handler(Looper.getMainLooper()).post(() -> loaded = true);
	}

	public boolean isLoaded() { return loaded; }

	/**
	 * Shows unloaded videos too; AdMob then shows nothing.
	 */
	public void show()
	{
		Log.d(TAG, "show");
		loaded = false;
		listener.onRewarded();
		listener.onRewardedVideoAdClosed();
	}

	public void pause(Context context) { Log.d(TAG, "pause"); }
	public void resume(Context context) { Log.d(TAG, "resume"); }
	public void destroy(Context context) { Log.d(TAG, "destroy"); }
}
