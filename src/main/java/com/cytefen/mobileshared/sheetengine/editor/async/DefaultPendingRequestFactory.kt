package com.cytefen.mobileshared.sheetengine.editor.async

import com.cytefen.mobileshared.sheetengine.data.Sheet

// TODO: We'll need a mechanism for retries of failed items that we can compare timestamps for
// and ensure we process the most recent one... discarding the older.
internal class DefaultPendingRequestFactory(
    private val sheet: Sheet,
    private val coordinator: PendingEditCoordinator
)
