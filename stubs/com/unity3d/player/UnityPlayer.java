// Stand-in for the Unity engine's player view (not served here): it draws
// nothing and logs each call that reaches it, under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;
	private static final String TAG = "UnityPlayer";
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity)
	{
		super(activity);
		currentActivity = activity;
		setFocusableInTouchMode(true);
	}

	public Bundle getSettings() { return settings; }
	public void pause() { Log.d(TAG, "pause"); }
	public void resume() { Log.d(TAG, "resume"); }
	public void quit() { Log.d(TAG, "quit"); }
	public void lowMemory() { Log.d(TAG, "lowMemory"); }
	public void configurationChanged(Configuration newConfig) { Log.d(TAG, "configurationChanged"); }
	public void windowFocusChanged(boolean hasFocus) { Log.d(TAG, "windowFocusChanged " + hasFocus); }

	public boolean injectEvent(InputEvent event)
	{
		Log.d(TAG, "injectEvent " + event.getClass().getSimpleName());
		return true;
	}

	/**
	 * Only logs here, unlike Unity, which passes the argument to that method of the named game
	 * object.
	 */
	public static void UnitySendMessage(String object, String method, String argument)
	{
		Log.d(TAG, object + "." + method + "(" + argument + ")");
	}
}
