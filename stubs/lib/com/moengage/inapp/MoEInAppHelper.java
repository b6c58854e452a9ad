// Stand-in for the MoEngage marketing SDK's in-app helper (com.moengage.inapp), which no registry serves:
// it keeps the app's click listener, to which the SDK's in-app message hands a click on its widgets.
package com.moengage.inapp;

import com.moengage.inapp.listeners.OnClickActionListener;

public final class MoEInAppHelper {
    private static final MoEInAppHelper instance = new MoEInAppHelper();

    private volatile OnClickActionListener clickActionListener;

    private MoEInAppHelper() {
    }

    public static MoEInAppHelper getInstance() {
        return instance;
    }

    public void setClickActionListener(OnClickActionListener listener) {
        clickActionListener = listener;
    }

    public OnClickActionListener getClickActionListener() {
        return clickActionListener;
    }
}
