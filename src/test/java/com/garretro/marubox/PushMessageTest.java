/*
 * Checks that a push message handed to MyFirebaseMessagingService.onMessageReceived ends up as a
 * posted notification. The test reads that notification back through Robolectric's
 * NotificationManager shadow, then checks its body text and the activity its tap intent names.
 */
package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garretro.marubox.activity.MainMenuActivity;
import com.garretro.marubox.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification whose tap opens the menu. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessagePostsNotificationThatOpensMenu() {
        // setupService builds the service and runs its create step, so onMessageReceived is called
        // on a service in its started state.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        // RemoteMessage takes the notification title and body from these gcm.notification keys of
        // the bundle, so the body set here is the content text the assertion below expects.
        bundle.putString("gcm.notification.title", "t");
        bundle.putString("gcm.notification.body", "Firmware 2.0 is out");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) looks up the notification posted with id 0 and no tag, so the service
        // has to post under that id or this returns null and assertNotNull fails.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("Firmware 2.0 is out", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads back the Intent wrapped inside the PendingIntent, so the tap target
        // can be checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), tap.getComponent().getClassName());
    }
}
