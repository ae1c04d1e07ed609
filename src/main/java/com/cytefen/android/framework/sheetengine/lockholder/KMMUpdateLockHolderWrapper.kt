/*
 * Adapts a SheetUpdateLockHolder to UpdateLockHolderWrapper: close releases it, and upgradeToWrite
 * returns the upgraded lock wrapped in a KMMWriteLockHolderWrapper.
 */
package com.cytefen.android.framework.sheetengine.lockholder

import com.cytefen.mobileshared.sheetengine.locking.SheetUpdateLockHolder

internal class KMMUpdateLockHolderWrapper(lock: SheetUpdateLockHolder) : UpdateLockHolderWrapper {
  var updateLock: SheetUpdateLockHolder
    private set

  init {
    updateLock = lock
  }

  override fun close() {
    updateLock.close()
  }

  override fun upgradeToWrite(): WriteLockHolderWrapper {
    return KMMWriteLockHolderWrapper(updateLock.upgradeToWrite())
  }
}
