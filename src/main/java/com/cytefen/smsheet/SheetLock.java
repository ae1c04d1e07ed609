/*
 * Coordinates access to one sheet. Read locking goes straight to native calls on the sheet's
 * handle and must be paired by the caller. lockForUpdate returns an UpdateLockHolder that can be
 * upgraded to a WriteLockHolder. The two holders point to each other through m_source, so a write
 * holder remembers the update holder it came from and, when closed, downgrades back into it before
 * releasing itself.
 */
package com.cytefen.smsheet;

public final class SheetLock
{
  public static final class WriteLockHolder extends NativeObject
  {
    public WriteLockHolder()
    {
      super(constructor());
    }

    @Override
    public void close()
    {
      if (m_source != null) {
        // Before this holder is released, the lock is handed back to the update holder it was
        // upgraded from; clearing the link makes that happen only once.
        downgradeInto(m_source);
        m_source = null;
      }

      super.close();
    }

    @Override
    public native void destroy();

    private WriteLockHolder(long nativeHandle)
    {
      super(nativeHandle);
    }

    private static native long constructor();
    private native void downgradeInto(UpdateLockHolder updateLock);

    public UpdateLockHolder m_source;
  }

  public static final class UpdateLockHolder extends NativeObject
  {
    public WriteLockHolder upgradeToWrite()
    {
      final WriteLockHolder writeLock;

      if (m_source == null) {
        writeLock = new WriteLockHolder();

        try {
          upgradeInto(writeLock);
        }
        catch (Throwable error) {
          // A failed upgrade closes the new holder before rethrowing, so it is not left open.
          writeLock.close();

          throw error;
        }

        // The link is set only after a successful upgrade, so closing this write holder later
        // downgrades into this update holder.
        writeLock.m_source = this;
      } else {
        // When a write holder is already linked, it is upgraded again and returned, and the link
        // is cleared.
        writeLock = m_source;

        upgradeInto(writeLock);

        m_source = null;
      }

      return writeLock;
    }

    @Override
    public void close()
    {
      if (m_source != null) {
        // A linked write holder is upgraded into before this holder is released.
        upgradeInto(m_source);
        m_source = null;
      }

      super.close();
    }

    @Override
    public native void destroy();

    private UpdateLockHolder(long nativeHandle)
    {
      super(nativeHandle);
    }

    public UpdateLockHolder()
    {
      super(constructor());
    }

    private static native long constructor();
    private native void upgradeInto(WriteLockHolder writeLock);

    public WriteLockHolder m_source;
  }

  public void lockForRead()
  {
    // Read locking passes only the sheet's native handle.
    doLockForRead(m_sheet.nativeHandle());
  }

  public void unlockForRead()
  {
    doUnlockForRead(m_sheet.nativeHandle());
  }

  public UpdateLockHolder lockForUpdate()
  {
    return doLockForUpdate(m_sheet.nativeHandle());
  }

  private native void        doLockForRead (long sheetHandle);
  private native void        doUnlockForRead (long sheetHandle);
  private native UpdateLockHolder doLockForUpdate (long sheetHandle);
  private native WriteLockHolder  doLockForWrite (long sheetHandle);

  public SheetLock(Sheet sheet)
  {
    m_sheet = sheet;
  }

  public final Sheet m_sheet;
}
