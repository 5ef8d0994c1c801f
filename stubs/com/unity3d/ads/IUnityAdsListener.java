// Stand-in for Unity Ads' listener (not served here).
package com.unity3d.ads;

public interface IUnityAdsListener
{
	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
}
