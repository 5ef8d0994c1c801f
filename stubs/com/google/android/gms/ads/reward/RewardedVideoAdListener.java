// Stand-in for AdMob's rewarded video listener (not served here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener
{
	void onRewarded();
	void onRewardedVideoAdClosed();
}
