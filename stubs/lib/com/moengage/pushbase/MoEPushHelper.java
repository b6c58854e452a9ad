// Stand-in for the MoEngage marketing SDK's push helper (com.moengage.pushbase), which no registry serves:
// the members the app calls. A MoEngage push (from MoEFireBaseMessagingService) is shown as a notification
// built by the registered PushMessageListener; tapping it opens PushTracker, which hands the click back.
package com.moengage.pushbase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.moengage.core.MoEngage;
import com.moengage.pushbase.activities.PushTracker;
import com.moengage.pushbase.model.NotificationPayload;
import com.moengage.pushbase.push.PushMessageListener;

public final class MoEPushHelper {
    public static final String CHANNEL_ID = "moe_default_channel";
    private static final MoEPushHelper instance = new MoEPushHelper();

    private PushMessageListener listener = new PushMessageListener();
    private int lastNotificationId;

    private MoEPushHelper() {
    }

    public static MoEPushHelper getInstance() {
        return instance;
    }

    public synchronized void registerMessageListener(PushMessageListener messageListener) {
        listener = messageListener;
    }

    public synchronized PushMessageListener getMessageListener() {
        return listener;
    }

    /**
     * Unlike the SDK, this records no impression or inbox entry and checks for no duplicate, so a
     * repeated campaign is shown again as a new notification.
     */
    public void handlePushPayload(Context context, Bundle payload) {
        if (!MoEngage.isSdkEnabled()) {
            return;
        }
        PushMessageListener messageListener = getMessageListener();
        messageListener.onNotificationReceived(context, payload);
        if (!messageListener.isNotificationRequired(context, payload)) {
            return;
        }
        NotificationCompat.Builder builder = messageListener.onCreateNotification(context, new NotificationPayload(payload));
        int id;
        synchronized (this) {
            id = ++lastNotificationId;
        }
        Intent click = new Intent(context, PushTracker.class).putExtras(payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, id, click, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, builder.build());
        messageListener.onPostNotificationReceived(context, payload);
    }
}
