/*
 * Holds int color IDs for foreground text, the text-input outline stroke with an error variant,
 * and gray and red.
 */
package com.cytefen.android.forms;

public final class R$color {
  public static final int black_fore = 2131099719;

  public static final int color_textinput_outline_boxstroke = 2131099773;

  public static final int color_textinput_outline_boxstroke_form_error = 2131099774;

  public static final int sm_gray = 2131100705;

  public static final int sm_red = 2131100714;
}
