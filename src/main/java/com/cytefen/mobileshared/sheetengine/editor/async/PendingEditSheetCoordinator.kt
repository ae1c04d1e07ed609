/*
 * Marker interface with no members, implemented by the sheet-level coordinator.
 */
package com.cytefen.mobileshared.sheetengine.editor.async

interface PendingEditSheetCoordinator
