/*
 * Declares fixed int constants named after views on the cancel-account screen, such as its
 * buttons, progress bar and toolbar.
 */
package com.cytefen.android.cancelaccount;

public final class R$id {
  public static final int app_bar_layout = 2131361938;

  public static final int cancel_account_button = 2131362177;

  public static final int cancel_account_intro = 2131362179;

  public static final int cancel_account_progress_bar = 2131362180;

  public static final int confirm_close_button = 2131362308;

  public static final int material_toolbar = 2131362906;

  public static final int success_state = 2131363494;
}
