// Stand-in for the MoEngage marketing SDK's notification-click activity (com.moengage.pushbase), which no
// registry serves. It hands the tap to the PushMessageListener; when the listener leaves it unhandled, the
// app's launcher screen opens.
package com.moengage.pushbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.moengage.pushbase.MoEPushHelper;

public class PushTracker extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle payload = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (!MoEPushHelper.getInstance().getMessageListener().onNotificationClick(this, payload)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch.putExtras(payload));
            }
        }
        finish();
    }
}
