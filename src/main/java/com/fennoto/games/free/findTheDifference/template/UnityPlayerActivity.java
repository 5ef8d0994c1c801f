/*
 * Hosts the Unity game view full screen and connects it to ad, consent, analytics and notification
 * services. Lifecycle and input callbacks are forwarded to the UnityPlayer and to the shared
 * AdHelper instance, and most ad load and show requests are posted to the UI thread. Consent
 * methods store a status in ConsentInformation, then pass it to AdMob as a request extra and to
 * Unity Ads as metadata, while EEA checks report back to Unity through UnitySendMessage.
 * Foreground time is summed between onResume and onPause and feeds Firebase events for levels,
 * hints, videos, rewards and session-length brackets.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * As an AdHelper.RewardVideoEvent, the activity receives onRewardEvent with a video count and logs
 * a Firebase event for it.
 */
public class UnityPlayerActivity extends Activity implements AdHelper.RewardVideoEvent
{
	protected UnityPlayer mUnityPlayer;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Wall-clock milliseconds at the last onResume, the start of the current foreground stretch.
	 */
	private long sessionResumed;
	/**
	 * Total foreground milliseconds so far, grown in onPause and divided by 60000 for the
	 * session_time minutes in events.
	 */
	private long sessionTime = 0;
	/**
	 * Highest session bracket already logged, from 0 (none) to 4 (45 minutes, after which no more
	 * session events are sent).
	 */
	private int sessionLevel = 0;
	/**
	 * Reset to 0 before each video show and read by the posted runnable, so it holds 0 when passed
	 * to AdHelper.
	 */
	private int videoShowingNumber;
	private int interstitialShowingNumber;
	private Context context;
	/**
	 * Set in UpdateConsentStatus; the other consent methods call ConsentInformation.getInstance
	 * directly instead of this field.
	 */
	public ConsentInformation consentInformation;

	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content is added, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		
		mUnityPlayer = new UnityPlayer(this);
		// The Unity setting defaults to true, so the status bar stays hidden unless it is set to
		// false.
		if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
			getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                       WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Starts every new activity instance with no session time and no bracket logged.
		sessionTime = 0;
		sessionLevel = 0;

		// The application context is kept for the ConsentInformation calls, so they do not hold
		// this activity.
		context = getApplicationContext();

		LoadAds();

		AdHelper.getInstance(this).LoadAdMobStartInterstitial();
	}

	//EEA Lokacija function

	public void isEeaLocation (int blabla)
	{
		UpdateConsentStatus();
		Log.d("proba", "Uso u isEeaLocation smo.");

		// Reads the location result ConsentInformation already holds; it does not wait for the
		// update started just above to reach its listener.
		if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
		{
			Log.d("proba", "U EEA smo.");
			// Either branch sends a message to the ConsentPolicyForm object in Unity with an empty
			// argument.
			UnityPlayer.UnitySendMessage("ConsentPolicyForm", "SetEeaTrue", "");
		}
		else
		{
			Log.d("proba", "Van EEA smo.");
			UnityPlayer.UnitySendMessage("ConsentPolicyForm", "SetEeaFalse", "");
		}
	}

	public void UpdateConsentStatus ()
	{
		Log.d("proba", "1");
		consentInformation = ConsentInformation.getInstance(context);
		Log.d("proba", "2");
		String[] publisherIds = {"ca-app-pub-0000000000000000"};
		Log.d("proba", "3");

		// The request is asynchronous; both listener callbacks only log, so the stored status and
		// location change inside the SDK and nothing here is updated.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
		{
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus)
			{
				// User's consent status successfully updated.
				Log.d("Listener", "onConsentInfoUpdated");
			}
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription)
			{
				// User's consent status failed to update.
				Log.d("Listener", "onFailedToUpdateConsentInfo");
			}
		});
	}

	public void saveConsentStatus (final int status)
	{
		Log.d("proba", "Uso u saveConsentStatus");
		// The int status from the caller maps 2 to personalized, 1 to non personalized and 0 to
		// unknown. Any other value is ignored; 2 and 1 forward the consent to the ad SDKs.
		if (status == 2)
		{
			ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
			Log.d("proba", "Personalized");
			ForwardConsentToGoogleMobileAdsSDK();
			ForwardConsentToUnityAdsSDK();
		}
		else if (status == 1)
		{
			Log.d("proba", "Non Personalized");
			ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
			ForwardConsentToGoogleMobileAdsSDK();
			ForwardConsentToUnityAdsSDK();
		}
		else if(status == 0)
		{
			Log.d("proba", "UNKNOWN");
			ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
		}
	}

	/**
	 * Builds one AdRequest that carries the consent choice and hands it to AdHelper for its later
	 * ad loads.
	 */
	public void ForwardConsentToGoogleMobileAdsSDK ()
	{
		Log.d("proba", "Uso u ForwardConsentToGoogleMobileAdsSDK");
		Bundle extras = new Bundle();
		// The "npa" extra set to "1" asks AdMob for non personalized ads.
		if (ConsentInformation.getInstance(context).getConsentStatus() != ConsentStatus.PERSONALIZED)
			extras.putString("npa", "1");

		AdRequest request = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();
		AdHelper.getInstance(this).SetAdRequest(request);
	}

	public void ForwardConsentToUnityAdsSDK ()
	{
		MetaData gdprMetaData = new MetaData(this);
		// The flag is true only for PERSONALIZED, so NON_PERSONALIZED and UNKNOWN both send false;
		// commit applies the value.
		gdprMetaData.set("gdpr.consent", ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED);
		gdprMetaData.commit();
	}

	// Run intersticjale funckija

	private void LoadAds ()
	{
		// Runs the three loads in order on the UI thread, whatever thread called this method.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AdHelper.getInstance(UnityPlayerActivity.this).LoadInterstitials();
				AdHelper.getInstance(UnityPlayerActivity.this).LoadUnityAds();
				AdHelper.getInstance(UnityPlayerActivity.this).LoadAdMobRewardVideo();
			}
		});
	}

	private void StartShowInterstitial (final String stringOfProviders)
	{
		// The counter is reset to 0 before posting, and the runnable reads the field when it runs,
		// not when it is posted.
		interstitialShowingNumber = 0;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				AdHelper.getInstance(UnityPlayerActivity.this).ShowInterstitial(stringOfProviders, interstitialShowingNumber);
			}
		});
	}

	private void ShowAdMobStartInterstitial ()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AdHelper.getInstance(UnityPlayerActivity.this).ShowAdMobStartInterstitial();
			}
		});
	}

	// Firebase event
	private void SendFirebaseEvent (String eventName)
	{
		// Integer division truncates, so 150000 ms of play reports 2 minutes.
		int minutes = (int)(sessionTime / 60000);
		Bundle params = new Bundle();
		params.putInt("session_time", minutes);
		firebaseAnalytics.logEvent("Level_" + eventName + "_completed", params);
	}

	// Send firebase event for hint
	private void SendHintEvent (int numberOfHintActivity)
	{
		int minutes = (int)(sessionTime / 60000);
		Bundle params = new Bundle();
		params.putInt("session_time", minutes);
		// The hint number is written into the event name, so hint 3 logs "Hint_3_Clicked".
		firebaseAnalytics.logEvent("Hint_" + numberOfHintActivity + "_Clicked", params);
	}

	// Send firebase event for Video
	private void SendVideoEvent (final int yesNoInAppBack)
	{
		int minutes = (int)(sessionTime / 60000);
		Bundle params = new Bundle();
		params.putInt("session_time", minutes);

		// Only 0 to 3 are mapped; any other value logs nothing.
		switch (yesNoInAppBack)
		{
			case 0:
				firebaseAnalytics.logEvent("Video_Yes_Clicked", params);
				break;
			case 1:
				firebaseAnalytics.logEvent("Video_No_Clicked", params);
				break;
			case 2:
				firebaseAnalytics.logEvent("Video_Watch_Clicked", params);
				break;
			case 3:
				firebaseAnalytics.logEvent("Video_Back_Clicked", params);
				break;
		}
	}

	// Send firebase session events
	private void SendSessionTimeEvent()
	{
		// Each pause logs at most one session event, for the highest threshold passed, and level 4
		// stops all further events. A bracket logs only above the stored level, so at most once.
		if (sessionLevel != 4)
		{
			// Example: the first pause at 50 minutes logs only Session_45_minutes and sets level
			// 4; a first pause at 12 minutes logs Session_10_minutes and sets level 1.
			if (sessionTime > 45 * 60000)
			{
				firebaseAnalytics.logEvent("Session_45_minutes", null);
				sessionLevel = 4;
			}
			else if (sessionTime > 30 * 60000 && sessionLevel < 3)
			{
				firebaseAnalytics.logEvent("Session_30_minutes", null);
				sessionLevel = 3;
			}
			else if (sessionTime > 20 * 60000 && sessionLevel < 2)
			{
				firebaseAnalytics.logEvent("Session_20_minutes", null);
				sessionLevel = 2;
			}
			else if (sessionTime > 10 * 60000 && sessionLevel < 1)
			{
				firebaseAnalytics.logEvent("Session_10_minutes", null);
				sessionLevel = 1;
			}
		}
	}

	// Run video funkcija
	private void StartShowVideo (final String stringOfProviders)
	{
		videoShowingNumber = 0;

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AdHelper.getInstance(UnityPlayerActivity.this).ShowVideo(stringOfProviders, videoShowingNumber);
			}
		});
	}

	// Turn on wi-fi if it is turned off, otherwise try to enable mobile data
	void TurnOnWiFi ()
	{
		WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// When the Wi-Fi manager is missing or Wi-Fi is already on, control falls to the mobile
		// data branch.
		if (wifi != null && !wifi.isWifiEnabled())
			wifi.setWifiEnabled(true);
		else
		{
			ConnectivityManager dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			Method dataMtd = null;
			try
			{
				// setMobileDataEnabled is looked up by reflection; if the lookup fails the trace
				// is printed and dataMtd stays null, so nothing is invoked.
				dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			if (dataMtd != null)
			{
				// The method may not be public, so access checks are turned off before the call;
				// any failure of the call is only printed.
				dataMtd.setAccessible(true);
				try
				{
					dataMtd.invoke(dataManager, true);
				}
				catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e2)
				{
					e2.printStackTrace();
				}
			}
		}
	}

	// Send notifications to user with firebase
	void SendFirebaseNotifications(boolean send)
	{
		// True subscribes this device to the fixed messaging topic and false unsubscribes it.
		if (send)
			FirebaseMessaging.getInstance().subscribeToTopic("FTDbigCities");
		else
			FirebaseMessaging.getInstance().unsubscribeFromTopic("FTDbigCities");
	}

	// Send notifications to user with AlarmService
	void SendNotificationToUser()
	{
		// AlarmService is built on the application context, so the alarm is not tied to this
		// activity.
		AlarmService alarmService = new AlarmService(getApplicationContext());
		alarmService.startAlarm();
	}

	@Override
	protected void onStart ()
	{
		super.onStart();

		// Delete alarms
		Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
		// The package name as action gives the same intent each time, so getBroadcast below
		// matches PendingIntents created earlier for it.
		intent.setAction(getApplicationContext().getPackageName());

		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// Request codes 0, 1 and 2 are handled in turn: each matching alarm is removed from
		// AlarmManager, then the PendingIntent itself is cancelled so it no longer matches.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);

		if (am != null)
			am.cancel(pendingIntent);
		pendingIntent.cancel();
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, 0);
		if (am != null)
			am.cancel(pendingIntent);
		pendingIntent.cancel();
		pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, intent, 0);
		if (am != null)
			am.cancel(pendingIntent);
		pendingIntent.cancel();
	}
	
	// Keep the latest intent.
	@Override protected void onNewIntent(Intent intent) { setIntent(intent); }
	
	// Other activity is in foreground.
	@Override protected void onStop()
	{ 
		super.onStop();
	}

	// Quit Unity player and release ads.
	@Override protected void onDestroy() { mUnityPlayer.quit(); super.onDestroy(); AdHelper.getInstance(this).onDestroy(); }

	// Add the elapsed time to the session, then pause Unity player and ads.
	@Override protected void onPause()
	{
		// Adds the time since onResume; for example, resuming at 1000 and pausing at 61000 adds
		// 60000 ms, one minute.
		sessionTime = sessionTime + (System.currentTimeMillis() - sessionResumed);

		// Runs before Unity and the ads pause, using the total that includes this stretch.
		SendSessionTimeEvent();
		
		super.onPause();
		mUnityPlayer.pause();
		AdHelper.getInstance(this).onPause();
	}
	
	// When Unity player resumed.
	@Override protected void onResume()
	{
		// Marks the start of the new foreground stretch that the next onPause will measure.
		sessionResumed = System.currentTimeMillis();

		super.onResume();
		mUnityPlayer.resume();
		AdHelper.getInstance(this).onResume();
	}
	
	// Back press is handled by AdHelper
	@Override public void onBackPressed()
	{
		// super.onBackPressed is not called, so the activity does not finish here unless AdHelper
		// does so.
		AdHelper.getInstance(this).onBackPressed();
	}

	// Low memory warning
	@Override public void onLowMemory() { super.onLowMemory(); mUnityPlayer.lowMemory(); }

	// Trim memory, if Unity player didn't get chance to call onLowMemory().
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) { mUnityPlayer.lowMemory(); }
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{super.onConfigurationChanged(newConfig); mUnityPlayer.configurationChanged(newConfig); }

	// Notify Unity player with the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); mUnityPlayer.windowFocusChanged(hasFocus);	}

	// Pass ACTION_MULTIPLE key events directly to Unity player.
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE is sent straight to Unity here; other key events take normal
		// dispatch and reach onKeyDown and onKeyUp, which also inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events to Unity player that may need them.
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	@Override
	public void onRewardEvent (int videoCount)
	{
		int minutes = (int)(sessionTime / 60000);
		Bundle params = new Bundle();
		params.putInt("session_time", minutes);

		// Only counts 3, 5 and 10 log an event; other counts log nothing.
		if (videoCount == 3)
			firebaseAnalytics.logEvent("Reward_3_video", params);
		else if (videoCount == 5)
			firebaseAnalytics.logEvent("Reward_5_video", params);
		else if (videoCount == 10)
			firebaseAnalytics.logEvent("Reward_10_video", params);
	}
}
