/*
 * Turns each incoming Firebase Cloud Messaging message that carries a notification payload into a
 * local notification, and ignores data-only messages. The notification shows the payload body
 * under a fixed title, plays the default notification sound and opens MainMenuActivity when
 * tapped. The channel is registered with the manager before notify is called. Every message uses
 * notification id 0, so a new message replaces the one still shown.
 */
package com.garretro.marubox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.MainMenuActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import app.text.CompatHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String defaultMsgBody = remoteMessage.getNotification().getBody();

            Intent intent = new Intent(this, MainMenuActivity.class);
            // With CLEAR_TOP, if MainMenuActivity is already in the task, the activities above it
            // are closed instead of a new copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap largeIcon=BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_ic_notification);

            // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE stops
            // whoever sends it from changing the wrapped intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = null;

                // The builder needs a channel id, and notify below only shows the notification
                // once a channel with that id is registered with the manager.
                notificationBuilder = new NotificationCompat.Builder(this, CompatHelper.createNotificationChannel("Marubox DVR Message").getId());
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
                notificationBuilder.setLargeIcon(largeIcon);
                notificationBuilder.setContentTitle("Marubox DVR Message");
                notificationBuilder.setContentText(defaultMsgBody);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(pendingIntent);
                Notification notification = notificationBuilder.build();
                // Sound and audio attributes are written onto the built Notification's fields
                // rather than set through the builder.
                notification.sound = defaultSoundUri;
                // STREAM_DEFAULT lets the audio attributes below choose how the sound plays.
                notification.audioStreamType = Notification.STREAM_DEFAULT;
                notification.audioAttributes =
                        new android.media.AudioAttributes.Builder()
                                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                                .build();


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android 8.0 and later a notification without a registered channel is not shown.
            // Registering an existing channel id again does not create a second channel.
            notificationManager.createNotificationChannel(CompatHelper.createNotificationChannel("Marubox DVR Message"));
            // Id 0 is fixed, so each new message overwrites the previous notification.
            notificationManager.notify(0 /* ID of notification */, notification);
        }
    }

}
