package com.cytefen.android.framework.sheetengine.lockholder

/**
 * This interface abstracts the update lock holder implementation (KMM vs SheetEngine)
 * and provides a common API allowing write lock to be requested from existing
 * update lock after necessary changes to be done atomically.
 */
interface UpdateLockHolderWrapper : AutoCloseable {
  /**
   * Declared without a throws clause, so Java callers need not catch Exception.
   */
  override fun close()
  fun upgradeToWrite(): WriteLockHolderWrapper
}
