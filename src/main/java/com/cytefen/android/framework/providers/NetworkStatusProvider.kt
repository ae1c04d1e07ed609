/*
 * Exposes internet connectivity both as a current value and a flow.
 */
package com.cytefen.android.framework.providers

import kotlinx.coroutines.flow.Flow

interface NetworkStatusProvider {
    val hasConnectivity: Boolean
    val hasConnectivityFlow: Flow<Boolean>
}
