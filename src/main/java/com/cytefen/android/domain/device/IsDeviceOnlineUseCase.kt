/*
 * Reports whether the device currently has network connectivity, according to the network status
 * provider.
 */
package com.cytefen.android.domain.device

import com.cytefen.android.framework.providers.NetworkStatusProvider

class IsDeviceOnlineUseCase(
    private val networkStatusProvider: NetworkStatusProvider
) {
    operator fun invoke(): Boolean {
        return networkStatusProvider.hasConnectivity
    }
}
