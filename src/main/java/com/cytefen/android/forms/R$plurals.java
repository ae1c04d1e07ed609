/*
 * Holds two plural-string IDs for errors about files that are too big and too many files selected.
 */
package com.cytefen.android.forms;

public final class R$plurals {
  public static final int native_forms_too_big_files_error = 2131886113;

  public static final int native_forms_too_much_files_selected_error = 2131886115;
}
