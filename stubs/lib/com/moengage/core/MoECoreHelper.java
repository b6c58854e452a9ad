// Stand-in for the MoEngage marketing SDK's user helper (com.moengage.core), which no registry serves: the
// members the app calls. Logging out forgets the user's attributes and id.
package com.moengage.core;

import android.content.Context;

import com.moengage.core.analytics.MoEAnalyticsHelper;

public final class MoECoreHelper {
    public static final MoECoreHelper INSTANCE = new MoECoreHelper();

    private MoECoreHelper() {
    }

    public void logoutUser(Context context) {
        MoEAnalyticsHelper.INSTANCE.clear();
    }
}
