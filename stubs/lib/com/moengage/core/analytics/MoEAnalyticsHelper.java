// Stand-in for the MoEngage marketing SDK's analytics helper (com.moengage.core.analytics), which no
// registry serves: the members the app calls. It keeps the user's attributes and id on the device (there is
// no marketing server here); nothing is kept while the SDK is off.
package com.moengage.core.analytics;

import android.content.Context;

import com.moengage.core.MoEngage;
import com.moengage.core.model.AppStatus;

import java.util.HashMap;
import java.util.Map;

public final class MoEAnalyticsHelper {
    public static final MoEAnalyticsHelper INSTANCE = new MoEAnalyticsHelper();

    private final Map<String, Object> attributes = new HashMap<>();

    private MoEAnalyticsHelper() {
    }

    public synchronized void setUserAttribute(Context context, String name, Object value) {
        if (MoEngage.isSdkEnabled()) {
            attributes.put(name, value);
        }
    }

    public void setUniqueId(Context context, String uniqueId) {
        setUserAttribute(context, "USER_ATTRIBUTE_UNIQUE_ID", uniqueId);
    }

    public void setAppStatus(Context context, AppStatus status) {
        setUserAttribute(context, "INSTALL_STATUS", status.name());
    }

    public synchronized void clear() {
        attributes.clear();
    }
}
