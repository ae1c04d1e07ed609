package com.cytefen.android.activity.sheet.view.mobile

import android.os.Bundle

/**
 * A RestorableState is used to restore a State after the activity is destroyed.
 *
 * To become RestorableState, a State has to:
 * 1. implement RestorableState interface
 * 2. implement saveToBundle() method
 * 3. provide a companion object RestoreFactory equipped with restore() method to restore from saved State bundle
 */
interface RestorableState {
    /**
     * True only for an instance rebuilt from a bundle, as PickLocationStateImpl.restore does.
     */
    val isRestoring: Boolean
    fun saveToBundle(): Bundle
}
