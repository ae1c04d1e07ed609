/*
 * Holds one integer layout resource identifier, referenced by its constant name.
 */
package com.cytefen.android.attachment;

public final class R$layout {
  public static final int dialog_rename_home_item = 2131558572;
}
