/*
 * Holds integer resource IDs that code passes to Android lookups to load two drawables.
 */
package com.cytefen.android.requestaccess;

public final class R$drawable {
  public static final int access_request_lock_icon = 2131230844;

  public static final int ic_back_arrow = 2131231073;
}
