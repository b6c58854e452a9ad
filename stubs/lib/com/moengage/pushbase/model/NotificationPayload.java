// Stand-in for the MoEngage marketing SDK's push payload (com.moengage.pushbase.model), which no registry
// serves: a push's title and text, read from its data.
package com.moengage.pushbase.model;

import android.os.Bundle;

public class NotificationPayload {
    private final Bundle payload;

    public NotificationPayload(Bundle payload) {
        this.payload = payload;
    }

    public String getTitle() {
        return payload.getString("gcm_title", "");
    }

    public String getMessage() {
        return payload.getString("gcm_alert", "");
    }

    @Override
    public String toString() {
        return "NotificationPayload(title=" + getTitle() + ", message=" + getMessage() + ")";
    }
}
