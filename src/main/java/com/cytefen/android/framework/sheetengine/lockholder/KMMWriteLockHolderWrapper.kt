/*
 * Adapts a SheetWriteLockHolder to WriteLockHolderWrapper, so callers can release it through close
 * without knowing the concrete lock type.
 */
package com.cytefen.android.framework.sheetengine.lockholder

import com.cytefen.mobileshared.sheetengine.locking.SheetWriteLockHolder

internal class KMMWriteLockHolderWrapper(lock: SheetWriteLockHolder) : WriteLockHolderWrapper {
  var writeLock: SheetWriteLockHolder
    private set

  init {
    writeLock = lock
  }

  override fun close() {
    writeLock.close()
  }
}
