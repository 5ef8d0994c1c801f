/*
 * Schedules three one-shot wake-up alarms from the current time that broadcast to AlarmReceiver;
 * each has its own request code, so they stand side by side, and a second call replaces the same
 * three instead of adding more.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

// Sets the reminders that UnityPlayerActivity.onStart cancels: the same intent, action and
// request codes 0, 1 and 2, 1, 3 and 7 days ahead.
public class AlarmService
{
	private static final int[] DAYS_AHEAD = {1, 3, 7};
	private final Context context;

	public AlarmService(Context context)
	{
		this.context = context;
	}

	public void startAlarm()
	{
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(context.getPackageName());
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < DAYS_AHEAD.length; i++)
		{
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
			// For i = 2 the alarm fires at now plus 7 × 86,400,000 ms.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DAYS_AHEAD[i] * AlarmManager.INTERVAL_DAY, pendingIntent);
		}
	}
}
