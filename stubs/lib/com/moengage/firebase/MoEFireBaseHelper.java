// Stand-in for the MoEngage marketing SDK's Firebase module (com.moengage.firebase), which no registry
// serves: the members the app calls. It keeps the push token and the listeners of pushes that are not
// MoEngage's.
package com.moengage.firebase;

import android.content.Context;

import com.moengage.firebase.listener.NonMoEngagePushListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MoEFireBaseHelper {
    private static final MoEFireBaseHelper instance = new MoEFireBaseHelper();

    private final List<NonMoEngagePushListener> nonMoEngageListeners = new CopyOnWriteArrayList<>();
    private volatile String pushToken;

    private MoEFireBaseHelper() {
    }

    public static MoEFireBaseHelper getInstance() {
        return instance;
    }

    public void passPushToken(Context context, String token) {
        pushToken = token;
    }

    public void addNonMoEngagePushListener(NonMoEngagePushListener listener) {
        nonMoEngageListeners.add(listener);
    }

    List<NonMoEngagePushListener> getNonMoEngageListeners() {
        return nonMoEngageListeners;
    }
}
