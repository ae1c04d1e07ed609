/*
 * Reports internet connectivity from the system ConnectivityManager. It offers either a one-off
 * check or a flow of changes driven by a network callback.
 */
package com.cytefen.android.framework.providers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkStatusProviderImpl(applicationContext: Context) : NetworkStatusProvider {
    private val connectivityManager: ConnectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * True only when an active network exists and reports connected; with no active network the
     * result is false.
     */
    override val hasConnectivity: Boolean
        get() = connectivityManager.activeNetworkInfo?.isConnected == true

    /**
     * Each collection registers its own callback for networks with the internet capability and
     * unregisters it when collection stops. Values arrive only from callbacks.
     */
    override val hasConnectivityFlow: Flow<Boolean>
        get() = callbackFlow {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // trySend is used because callbacks can't suspend; if the channel can't take
                    // the value, it is dropped rather than waited on.
                    trySend(true)
                }
                override fun onUnavailable() {
                    trySend(false)
                }
                override fun onLost(network: Network) {
                    trySend(false)
                }
            }
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            connectivityManager.registerNetworkCallback(request, callback)
            // awaitClose keeps the flow open until it is cancelled; unregistering there stops the
            // callback from outliving the collector.
            awaitClose {
                connectivityManager.unregisterNetworkCallback(callback)
            }
        }
}
