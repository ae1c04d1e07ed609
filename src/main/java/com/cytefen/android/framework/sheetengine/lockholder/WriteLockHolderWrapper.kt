package com.cytefen.android.framework.sheetengine.lockholder

/**
 * This interface abstracts the write lock holder implementation (KMM vs SheetEngine)
 * obtained by upgrading an existing update lock.
 */
interface WriteLockHolderWrapper : AutoCloseable {
  /**
   * Declared without a throws clause, so Java callers need not catch Exception.
   */
  override fun close()
}
