/*
 * Adapts a SheetLock write lock to WriteLockHolderWrapper, so that close releases the held lock.
 */
package com.cytefen.android.framework.sheetengine.lockholder

import com.cytefen.smsheet.SheetLock

internal class CPPWriteLockHolderWrapper(lock: SheetLock.WriteLockHolder) : WriteLockHolderWrapper {
  var writeLock: SheetLock.WriteLockHolder
    private set

  init {
    writeLock = lock
  }

  override fun close() {
    writeLock.close()
  }
}
