/*
 * Adapts a SheetLock update lock to UpdateLockHolderWrapper: close releases the held lock, and
 * upgradeToWrite wraps the upgraded lock in a CPPWriteLockHolderWrapper.
 */
package com.cytefen.android.framework.sheetengine.lockholder

import com.cytefen.smsheet.SheetLock

internal class CPPUpdateLockHolderWrapper(lock: SheetLock.UpdateLockHolder) :
  UpdateLockHolderWrapper {
  var updateLock: SheetLock.UpdateLockHolder
    private set

  init {
    updateLock = lock
  }

  override fun close() {
    updateLock.close()
  }

  override fun upgradeToWrite(): WriteLockHolderWrapper {
    return CPPWriteLockHolderWrapper(updateLock.upgradeToWrite())
  }
}
