/*
 * Holds a reference to a pending-edit coordinator and declares an empty companion object.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

internal class DefaultPendingEditProcessor(val coordinator: PendingEditCoordinator) {

    companion object
}
