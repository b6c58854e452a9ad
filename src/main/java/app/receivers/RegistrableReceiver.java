package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A receiver of the app's in-process broadcasts that registers itself. Registering again replaces
 * the earlier registration, so each broadcast arrives once.
 */
public abstract class RegistrableReceiver extends BroadcastReceiver {

    public void register(Context context, IntentFilter filter) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.unregisterReceiver(this);
        broadcastManager.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
