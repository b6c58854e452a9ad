// Stand-in for the MoEngage marketing SDK's listener of other pushes (com.moengage.firebase.listener), which
// no registry serves.
package com.moengage.firebase.listener;

import com.google.firebase.messaging.RemoteMessage;

public interface NonMoEngagePushListener {
    void onPushReceived(RemoteMessage remoteMessage);
}
