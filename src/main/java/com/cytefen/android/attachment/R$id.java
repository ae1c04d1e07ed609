/*
 * Holds one integer view-id resource constant, referenced by its name.
 */
package com.cytefen.android.attachment;

public final class R$id {
  public static final int title = 2131363579;
}
