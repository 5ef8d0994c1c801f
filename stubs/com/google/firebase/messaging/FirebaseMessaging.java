// Stand-in for Firebase Cloud Messaging (not served here): it keeps the set of
// subscribed topics and logs it after each change, under the tag "FirebaseMessaging".
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging
{
	private static final FirebaseMessaging instance = new FirebaseMessaging();
	private final Set<String> topics = new TreeSet<>();

	public static FirebaseMessaging getInstance() { return instance; }

	public void subscribeToTopic(String topic)
	{
		topics.add(topic);
		Log.d("FirebaseMessaging", "topics " + topics);
	}

	public void unsubscribeFromTopic(String topic)
	{
		topics.remove(topic);
		Log.d("FirebaseMessaging", "topics " + topics);
	}
}
