/*
 * Holds the ads of one activity: the Load methods create AdMob's interstitials and rewarded video
 * and start Unity Ads, and the Show methods then walk a provider string and show the first ad that
 * is ready. Both SDKs call back into this object, which reloads a closed AdMob ad and turns a
 * finished rewarded video from either provider into a reward for the engine and the activity. Each
 * Load method must run before its Show method, and LoadAdMobRewardVideo before onPause, onResume
 * and onDestroy, since those use fields that only loading sets.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

// Loads and shows the game's ads. A string of providers names one provider a character, in the
// order to try: 'A' AdMob, 'U' Unity Ads.
public class AdHelper implements RewardedVideoAdListener, IUnityAdsListener
{
	public interface RewardVideoEvent
	{
		void onRewardEvent(int videoCount);
	}

	private static final String REWARD_VIDEO_ID = "ca-app-pub-0000000000000000/3333333333";
	private static AdHelper instance;
	private final Activity activity;
	/**
	 * Ads loaded before SetAdRequest keep the old request until they load again.
	 */
	private AdRequest adRequest = new AdRequest.Builder().build();
	private InterstitialAd interstitial;
	private InterstitialAd startInterstitial;
	private RewardedVideoAd rewardVideo;
	private int videoCount;

	private AdHelper(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * A call with another activity replaces the cached helper, so its ads must be loaded again and
	 * the video count starts from zero.
	 */
	public static AdHelper getInstance(Activity activity)
	{
		if (instance == null || instance.activity != activity)
			instance = new AdHelper(activity);
		return instance;
	}

	// Every AdMob load from now on uses this request.
	public void SetAdRequest(AdRequest request)
	{
		adRequest = request;
	}

	public void LoadInterstitials()
	{
		interstitial = LoadInterstitial("ca-app-pub-0000000000000000/1111111111");
	}

	public void LoadAdMobStartInterstitial()
	{
		startInterstitial = LoadInterstitial("ca-app-pub-0000000000000000/2222222222");
	}

	// A closed interstitial is loaded again, so the next show finds it ready.
	private InterstitialAd LoadInterstitial(String adUnitId)
	{
		final InterstitialAd ad = new InterstitialAd(activity);
		ad.setAdUnitId(adUnitId);
		ad.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				ad.loadAd(adRequest);
			}
		});
		ad.loadAd(adRequest);
		return ad;
	}

	public void LoadAdMobRewardVideo()
	{
		rewardVideo = new RewardedVideoAd(activity);
		rewardVideo.setRewardedVideoAdListener(this);
		rewardVideo.loadAd(REWARD_VIDEO_ID, adRequest);
	}

	public void LoadUnityAds()
	{
		UnityAds.initialize(activity, "0000000", this);
	}

	public void ShowInterstitial(String stringOfProviders, int number)
	{
		// The method references bind interstitial now, so a null field throws NullPointerException
		// even when the string holds no 'A'.
		Show(stringOfProviders, number, interstitial::isLoaded, interstitial::show, "video");
	}

	public void ShowAdMobStartInterstitial()
	{
		if (startInterstitial.isLoaded())
			startInterstitial.show();
	}

	public void ShowVideo(String stringOfProviders, int number)
	{
		Show(stringOfProviders, number, rewardVideo::isLoaded, rewardVideo::show, "rewardedVideo");
	}

	// Shows the ad of the first provider from index number on that has one ready.
	private void Show(String stringOfProviders, int number, BooleanSupplier adMobReady, Runnable adMobShow, String placement)
	{
		// With "AU" and number 0, AdMob is tried first and Unity Ads only if AdMob is not ready;
		// other characters are skipped, and if nothing is ready nothing is shown.
		for (; number < stringOfProviders.length(); number++)
		{
			char provider = stringOfProviders.charAt(number);
			if (provider == 'A' && adMobReady.getAsBoolean())
			{
				adMobShow.run();
				return;
			}
			if (provider == 'U' && UnityAds.isReady(placement))
			{
				UnityAds.show(activity, placement);
				return;
			}
		}
	}

	@Override
	public void onRewarded()
	{
		RewardPlayer();
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		rewardVideo.loadAd(REWARD_VIDEO_ID, adRequest);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result)
	{
		// Skipped or failed views, and the interstitial placement "video", give no reward.
		if (placementId.equals("rewardedVideo") && result == UnityAds.FinishState.COMPLETED)
			RewardPlayer();
	}

	/**
	 * The engine hears first; the count is raised before the activity gets it, so the first reward
	 * passes 1, and an activity that does not implement RewardVideoEvent makes the cast throw
	 * ClassCastException.
	 */
	private void RewardPlayer()
	{
		UnityPlayer.UnitySendMessage("AdHelper", "OnVideoRewarded", "");
		videoCount++;
		((RewardVideoEvent) activity).onRewardEvent(videoCount);
	}

	public void onPause()
	{
		rewardVideo.pause(activity);
	}

	public void onResume()
	{
		rewardVideo.resume(activity);
	}

	public void onDestroy()
	{
		rewardVideo.destroy(activity);
	}

	public void onBackPressed()
	{
		activity.finish();
	}
}
