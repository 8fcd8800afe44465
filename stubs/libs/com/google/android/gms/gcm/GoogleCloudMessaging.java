// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), written from the app's calls: registration token and the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/** A token that stays the same for the app's package and the sender id. */
	public String register(String senderId) throws IOException {
		if (senderId == null || senderId.isEmpty()) {
			throw new IOException("no sender id");
		}
		String key = "gcm:" + context.getPackageName() + ":" + senderId;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** MESSAGE_TYPE_MESSAGE for a message intent the app received, null for any other intent. */
	public String getMessageType(Intent intent) {
		return intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())
				? MESSAGE_TYPE_MESSAGE : null;
	}
}
