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

import j.k_2;

import java.util.Objects;

import o2.r_2;

import s.h_2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
    }

    /**
     * Only a message with a notification payload produces a visible notification.
     */
    @Override
    public void c(r_2 remoteMessage) {
        remoteMessage.a.getString("from");

        // Check if message contains a data payload.
        if (((k_2) remoteMessage.a()).c > 0) {
            Objects.toString(remoteMessage.a());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.b() != null) {
            Object title = remoteMessage.b().a;
            Object body = remoteMessage.b().b;
            String defaultMsgBody = (String) remoteMessage.b().b;

            Intent intent = new Intent(this, MainMenuActivity.class);
            // CLEAR_TOP finishes any activities above an existing MainMenuActivity instead of
            // stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap largeIcon=BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_ic_notification);

            // FLAG_ONE_SHOT lets this pending intent fire only once. Request code 0 is shared by
            // every message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            h_2 notificationBuilder = null;

                notificationBuilder = new h_2(this, null);
                notificationBuilder.r.icon = R.drawable.ic_stat_ic_notification;
                notificationBuilder.d(largeIcon);
                // The title is a fixed string. Only the body text comes from the payload.
                notificationBuilder.d = h_2.b("Marubox DVR Message");
                notificationBuilder.e = h_2.b(defaultMsgBody);
                notificationBuilder.c(true);
                Notification notification = notificationBuilder.r;
                notification.sound = defaultSoundUri;
                // -1 is Notification.STREAM_DEFAULT, so the audio attributes below choose how the
                // sound plays.
                notification.audioStreamType = -1;
                notification.audioAttributes =
                        new android.media.AudioAttributes.Builder()
                                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                notificationBuilder.f = pendingIntent;


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed ID 0 means each new message replaces the previous notification instead of
            // adding one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
        }
    }

}
