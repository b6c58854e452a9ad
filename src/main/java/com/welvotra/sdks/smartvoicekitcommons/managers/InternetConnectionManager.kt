/*
 * Turns default-network callbacks into an Observable of online state. It emits the state now, then
 * a fresh isOnline check on each network gain or loss, and drops repeated values.
 */
package com.welvotra.sdks.smartvoicekitcommons.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.welvotra.sdks.smartvoicekitcommons.extensions.isOnline
import io.reactivex.Observable

/**
 * Whether the device is online: now, then at each change of the network.
 */
object InternetConnectionManager {
    fun observeConnection(context: Context): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emitter.onNext(context.isOnline())
            override fun onLost(network: Network) = emitter.onNext(context.isOnline())
        }
        // Sent before registering, so a subscriber gets a value without waiting for a network
        // change.
        emitter.onNext(context.isOnline())
        manager.registerDefaultNetworkCallback(callback)
        // Disposing the subscription unregisters the callback.
        emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
