// Stand-in for the MoEngage marketing SDK's push listener (com.moengage.pushbase.push), which no registry
// serves: the callbacks the app overrides, with the SDK's plain defaults (a notification of the push's
// title and text; a tap left to the SDK, which opens the app).
package com.moengage.pushbase.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.moengage.core.MoEngage;
import com.moengage.core.config.NotificationConfig;
import com.moengage.pushbase.MoEPushHelper;
import com.moengage.pushbase.model.NotificationPayload;

public class PushMessageListener {

    public void handleCustomAction(Context context, String payload) {
    }

    public boolean isNotificationRequired(Context context, Bundle payload) {
        return true;
    }

    public NotificationCompat.Builder onCreateNotification(Context context, NotificationPayload payload) {
        NotificationConfig config = MoEngage.notificationConfig();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MoEPushHelper.CHANNEL_ID)
                .setContentTitle(payload.getTitle())
                .setContentText(payload.getMessage())
                .setSmallIcon(config != null ? config.smallIcon : android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        if (config != null) {
            builder.setColor(config.notificationColor);
        }
        return builder;
    }

    public void onNotificationCleared(Context context, Bundle payload) {
    }

    /** True when the app has handled the tap itself. */
    public boolean onNotificationClick(Activity activity, Bundle payload) {
        return false;
    }

    public void onNotificationReceived(Context context, Bundle payload) {
    }

    public void onPostNotificationReceived(Context context, Bundle payload) {
    }
}
