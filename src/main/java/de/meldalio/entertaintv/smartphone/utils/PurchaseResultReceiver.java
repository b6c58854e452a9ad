/*
 * Relays purchase results sent as local broadcasts to a PurchaseListener. register subscribes to
 * the purchase result action, unregister stops delivery, and onReceive reads the boolean success
 * extra to call onSuccess or onFailure.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PurchaseResultReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; it receives every result that arrives while the receiver is
     * registered.
     */
    private PurchaseListener listener;

    public interface PurchaseListener {
        void onSuccess();
        void onFailure();
    }

    public PurchaseResultReceiver(final PurchaseListener listener) {
        this.listener = listener;
    }

    public void register(final Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("broadcast.purchase.result"));
    }

    public void unregister(final Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // Without this check, a missing extra would read as the false default below and be
        // reported as a failure.
        if (!intent.hasExtra("key.purchase.success")) return;

        final boolean result = intent.getBooleanExtra("key.purchase.success", false);
        if (result) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }
}
