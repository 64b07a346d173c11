/*
 * A Firebase Cloud Messaging service callback for incoming messages. It reads the sender, the data
 * payload when the payload has entries, and the notification body when a notification part is
 * present.
 */
package com.welritia.game_utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public final void onMessageReceived(RemoteMessage message) {
		new StringBuilder("From: ").append(message.getFrom());
		if (message.getData().size() > 0) {
		    new StringBuilder("Message data payload: ").append(message.getData());
		}
		if (message.getNotification() != null) {
		    new StringBuilder("Message Notification Body: ").append(message.getNotification().getBody());
		}
		message.getNotification();
	}

}
