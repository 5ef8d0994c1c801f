/*
 * Posts one notification each time the broadcast arrives; on Android 8 and later it first
 * registers the channel the builder needs, then builds a notification whose tap opens
 * UnityPlayerActivity and removes the notification.
 */
package com.fennoto.games.free.findTheDifference.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// A fired reminder alarm posts a notification that opens the game.
public class AlarmReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "reminders";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating a channel that already exists adds no second one, so this can run on every
			// alarm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
			builder = new Notification.Builder(context);

		Intent openGame = new Intent(context, UnityPlayerActivity.class);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("New differences are waiting")
				.setContentText("Come back and find them all!")
				.setContentIntent(PendingIntent.getActivity(context, 0, openGame, 0))
				.setAutoCancel(true);
		// The fixed id 0 makes a later reminder replace one still shown instead of adding another.
		manager.notify(0, builder.build());
	}
}
