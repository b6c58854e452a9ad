// Stand-in for the MoEngage marketing SDK's Firebase messaging service (com.moengage.firebase), which no
// registry serves. Firebase Cloud Messaging hands it each push: MoEngage's own ("push_from": "moengage")
// become notifications through MoEPushHelper, the others go to the NonMoEngagePushListeners. A new token is
// passed on.
package com.moengage.firebase;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.moengage.firebase.listener.NonMoEngagePushListener;
import com.moengage.pushbase.MoEPushHelper;

import java.util.Map;

public class MoEFireBaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if ("moengage".equals(data.get("push_from"))) {
            Bundle payload = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                payload.putString(entry.getKey(), entry.getValue());
            }
            MoEPushHelper.getInstance().handlePushPayload(this, payload);
        } else {
            for (NonMoEngagePushListener listener : MoEFireBaseHelper.getInstance().getNonMoEngageListeners()) {
                listener.onPushReceived(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        MoEFireBaseHelper.getInstance().passPushToken(this, token);
    }
}
