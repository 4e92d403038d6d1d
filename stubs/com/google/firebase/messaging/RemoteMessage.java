// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message made from the extras of the Intent
// that started the FirebaseMessagingService; "title" and "body" make its notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        String title = extras == null ? null : extras.getString("title");
        String body = extras == null ? null : extras.getString("body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    /** Null when the message has neither a title nor a body. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
