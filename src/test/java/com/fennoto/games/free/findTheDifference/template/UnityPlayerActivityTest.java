/*
 * Runs UnityPlayerActivity under Robolectric and checks what it does by reading the logs that the
 * ad, consent, analytics, messaging and engine classes write under their own tags. Each test
 * starts from a freshly set-up activity, drives it through lifecycle calls or by reflection on its
 * methods, and compares the logged calls in order. Ad loads, Unity Ads initialization and consent
 * answers finish only when the main looper runs, so tests idle it before relying on work posted
 * since setup.
 */
package com.fennoto.games.free.findTheDifference.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

// The activity's package is instrumented, so that its System.currentTimeMillis() follows Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fennoto.games.free.findTheDifference.template")
public class UnityPlayerActivityTest
{
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	@Before
	public void launch()
	{
		// setup() takes the activity through create, start and resume, so each test begins with
		// its startup work done.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
	}

	// Calls a method of the activity by name, as the engine's scripts do.
	private void call(String name, Object... args) throws Exception
	{
		// Every declared method with that name is invoked with the same arguments; a boxed 0 is
		// unboxed for an int parameter, and an exception thrown inside comes out wrapped in
		// InvocationTargetException.
		for (Method method : UnityPlayerActivity.class.getDeclaredMethods())
			if (method.getName().equals(name))
			{
				method.setAccessible(true);
				method.invoke(activity, args);
			}
	}

	// What a stand-in logged under its tag, from the messages that start with prefix.
	private static List<String> logs(String tag, String prefix)
	{
		// Messages keep their logged order; an empty prefix keeps them all.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.startsWith(prefix)).toList();
	}

	private static void idle()
	{
		// Runs what is posted to the main looper: finished ad loads, Unity Ads initialization and
		// consent answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsTheGame()
	{
		assertEquals(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(activity.mUnityPlayer.isFocused());
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertEquals("com.fennoto.games.free.findTheDifference.template", activity.getPackageName());
		assertEquals(2, logs("InterstitialAd", "loadAd").size());
		assertEquals(1, logs("RewardedVideoAd", "loadAd").size());
		assertEquals(List.of("initialize 0000000"), logs("UnityAds", ""));
	}

	@Test
	public void engineFollowsTheActivity()
	{
		ShadowLog.clear();
		controller.pause().resume();
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		// Three memory calls, yet the expected log has two lowMemory entries, so not each of them
		// reaches the engine.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(false);
		activity.dispatchKeyEvent(new KeyEvent(0, "a", 0, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// This ends in the engine's pause and quit; the back press before it adds no engine entry.
		controller.pause().stop().destroy();
		assertEquals(List.of("pause", "resume", "lowMemory", "lowMemory", "configurationChanged", "windowFocusChanged false",
				"injectEvent KeyEvent", "injectEvent KeyEvent", "injectEvent MotionEvent", "pause", "quit"), logs("UnityPlayer", ""));
		// The first pause and resume follow the activity's earlier pause and resume; the last two
		// follow its final pause and destroy.
		assertEquals(List.of("pause", "resume", "pause", "destroy"), logs("RewardedVideoAd", ""));
	}

	@Test
	public void eeaCheckAnswersFromWhatConsentInformationHolds() throws Exception
	{
		// Each answer reflects what the consent information holds at the call: nothing answered
		// yet counts as EEA, then the US answer, then, since the locale changes before the next
		// idle, a German one.
		Locale.setDefault(Locale.US);
		call("isEeaLocation", 0);
		idle();
		call("isEeaLocation", 0);
		Locale.setDefault(Locale.GERMANY);
		idle();
		call("isEeaLocation", 0);
		// The default locale is shared by the whole JVM, so it goes back to US for later tests.
		Locale.setDefault(Locale.US);
		assertEquals(List.of("ConsentPolicyForm.SetEeaTrue()", "ConsentPolicyForm.SetEeaFalse()", "ConsentPolicyForm.SetEeaTrue()"),
				logs("UnityPlayer", "ConsentPolicyForm"));
	}

	@Test
	public void consentUpdateAsksForThePublisherAndIsAnswered() throws Exception
	{
		call("UpdateConsentStatus");
		idle();
		// The publisher id sent is the prefix of the app's ad unit ids.
		assertEquals(List.of("requestConsentInfoUpdate [ca-app-pub-0000000000000000]"), logs("ConsentInformation", ""));
		assertEquals(List.of("onConsentInfoUpdated"), logs("Listener", ""));
	}

	@Test
	public void savedConsentReachesTheAdNetworks() throws Exception
	{
		// Four saves give three status entries and two Unity commits, so not every value reaches
		// both networks.
		for (int status : new int[] {3, 2, 0, 1})
			call("saveConsentStatus", status);
		assertEquals(List.of("setConsentStatus PERSONALIZED", "setConsentStatus UNKNOWN", "setConsentStatus NON_PERSONALIZED"),
				logs("ConsentInformation", ""));
		assertEquals(List.of("commit {gdpr.consent=true}", "commit {gdpr.consent=false}"), logs("MetaData", ""));
		idle();
		call("StartShowInterstitial", "A");
		// The third load is the reload after the shown ad closes; it carries the request from the
		// last save, which asks AdMob for npa=1.
		assertTrue(logs("InterstitialAd", "loadAd").get(2).endsWith("AdRequestBundle[{AdMobAdapter=Bundle[{npa=1}]}]"));
		call("saveConsentStatus", 2);
		// Idling lets that reload finish, so the ad can be shown again.
		idle();
		call("StartShowInterstitial", "A");
		assertTrue(logs("InterstitialAd", "loadAd").get(3).endsWith("Bundle[{}]}]"));
	}

	// AdMob's ad, once shown, is loading again: the next request falls through to Unity Ads, then to nothing.
	@Test
	public void interstitialFallsThroughToTheNextReadyProvider() throws Exception
	{
		call("StartShowInterstitial", "AU");
		call("StartShowInterstitial", "AU");
		call("StartShowInterstitial", "A");
		assertEquals(1, logs("InterstitialAd", "show").size());
		// Two startup loads plus the reload after the single show; with no idle that reload is not
		// ready, hence the fall-through.
		assertEquals(3, logs("InterstitialAd", "loadAd").size());
		assertEquals(List.of("show video"), logs("UnityAds", "show"));
		assertEquals(List.of(), logs("UnityPlayer", "AdHelper"));
	}

	@Test
	public void startInterstitialIsShownWhenLoaded() throws Exception
	{
		call("ShowAdMobStartInterstitial");
		// The start interstitial finished loading during setup, so it shows at once.
		assertEquals(List.of("show ca-app-pub-0000000000000000/2222222222"), logs("InterstitialAd", "show"));
	}

	@Test
	public void finishedVideosRewardTheGameAndAreCounted() throws Exception
	{
		call("StartShowVideo", "AU");
		call("StartShowVideo", "AU");
		call("StartShowVideo", "U");
		// Only the first call finds AdMob's video ready; its reload is still pending, so the
		// second falls through to Unity Ads.
		assertEquals(1, logs("RewardedVideoAd", "show").size());
		assertEquals(List.of("show rewardedVideo", "show rewardedVideo"), logs("UnityAds", "show"));
		assertEquals(3, logs("UnityPlayer", "AdHelper.OnVideoRewarded()").size());
		// The event is logged only when the count reaches 3; session_time is 0 since the clock did
		// not move.
		assertEquals(List.of("Reward_3_video Bundle[{session_time=0}]"), logs("FirebaseAnalytics", ""));
	}

	@Test
	public void gameEventsCarryTheSessionMinutes() throws Exception
	{
		ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
		// 150 seconds and a pause give session_time=2 in each event, so minutes are rounded down.
		controller.pause();
		call("SendFirebaseEvent", "Paris");
		call("SendHintEvent", 2);
		// Five codes but four events: one of them logs nothing.
		for (int i = 0; i <= 4; i++)
			call("SendVideoEvent", i);
		assertEquals(List.of("Level_Paris_completed", "Hint_2_Clicked", "Video_Yes_Clicked", "Video_No_Clicked",
				"Video_Watch_Clicked", "Video_Back_Clicked"), logs("FirebaseAnalytics", "").stream()
				.map(msg -> msg.replace(" Bundle[{session_time=2}]", "")).toList());
	}

	@Test
	public void eachSessionBracketIsLoggedOnceUpTo45Minutes()
	{
		// The session reaches 11, 15, 21, 31, 36, 52 and 62 minutes, one pause each.
		for (int minutes : new int[] {11, 4, 6, 10, 5, 16, 10})
		{
			ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
			controller.pause().resume();
		}
		// 11, 21, 31 and 52 minutes each cross a bracket; 15, 36 and 62 cross none, and the events
		// carry no parameters.
		assertEquals(List.of("Session_10_minutes null", "Session_20_minutes null", "Session_30_minutes null",
				"Session_45_minutes null"), logs("FirebaseAnalytics", ""));
	}

	@Test
	public void turningOnTheNetworkSwitchesWifiOn() throws Exception
	{
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		call("TurnOnWiFi");
		assertTrue(wifi.isWifiEnabled());
		// A second call while Wi-Fi is on leaves it on.
		call("TurnOnWiFi");
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void topicMessagesFollowTheSetting() throws Exception
	{
		call("SendFirebaseNotifications", true);
		call("SendFirebaseNotifications", false);
		assertEquals(List.of("topics [FTDbigCities]", "topics []"), logs("FirebaseMessaging", ""));
	}

	@Test
	public void remindersAreSetFiredAndCancelledOnStart() throws Exception
	{
		call("SendNotificationToUser");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Trigger time minus now, in whole days, sorted so the check does not depend on the order
		// the shadow lists the alarms in.
		assertEquals(List.of(1L, 3L, 7L), alarms.getScheduledAlarms().stream()
				.map(alarm -> (alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis()) / AlarmManager.INTERVAL_DAY).sorted().toList());
		// Fires the earliest alarm's broadcast; the idle delivers it to AlarmReceiver.
		alarms.getNextScheduledAlarm().operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		controller.pause().stop().restart();
		// Restart runs onStart again, which cancels all three alarms.
		assertEquals(List.of(), alarms.getScheduledAlarms());
	}
}
