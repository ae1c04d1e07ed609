/*
 * Groups server endpoint sets for US commercial, US government and Europe regions.
 */
package com.cytefen.android.util

import androidx.annotation.Keep

@Keep
data class ServerEnvironment(
    val commercialUS: ServerEndpoints,
    val govUS: ServerEndpoints,
    val europe: ServerEndpoints
)
