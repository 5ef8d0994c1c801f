// Stand-in for Unity Ads (not served here): its placements are ready once the
// initialization has completed on the main looper, as a network answer would; a shown ad
// completes at once. Calls are logged under the tag "UnityAds".
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds
{
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	private static final String TAG = "UnityAds";
	private static IUnityAdsListener listener;
	private static boolean initialized;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener)
	{
		Log.d(TAG, "initialize " + gameId);
		listener = adsListener;
		new Handler(Looper.getMainLooper()).post(() -> initialized = true);
	}

	/**
	 * Placement ignored; Unity Ads checks each placement's readiness.
	 */
	public static boolean isReady(String placementId) { return initialized; }

	public static void show(Activity activity, String placementId)
	{
		Log.d(TAG, "show " + placementId);
		listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
