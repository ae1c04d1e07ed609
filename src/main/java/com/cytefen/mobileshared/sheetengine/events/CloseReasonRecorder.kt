/*
 * Records the latest websocket close reason in a shared holder and logs it verbosely.
 */
package com.cytefen.mobileshared.sheetengine.events

import co.touchlab.kermit.Logger

import io.ktor.websocket.CloseReason

import kotlin.jvm.internal.Ref

internal class CloseReasonRecorder(private val reason: Ref.ObjectRef<CloseReason?>) : (CloseReason) -> Unit {
    override fun invoke(closeReason: CloseReason) {
        Logger.v { "CloseReason: $closeReason" }
        // Each call overwrites the previous value, so only the last reason stays.
        reason.element = closeReason
    }
}
