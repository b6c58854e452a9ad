// Stand-in for the MoEngage marketing SDK's push-amplification module (com.moengage.pushamp), which no
// registry serves. It fetches the campaigns that a push could not deliver; with no MoEngage server
// behind it there are none, so a sync only records when it ran.
package com.moengage.pushamp;

import android.content.Context;

public final class MoEPushAmpHelper {
    private static final MoEPushAmpHelper instance = new MoEPushAmpHelper();

    private volatile long lastSyncTime;

    private MoEPushAmpHelper() {
    }

    public static MoEPushAmpHelper getInstance() {
        return instance;
    }

    public void forceServerSync(Context context) {
        lastSyncTime = System.currentTimeMillis();
    }
}
