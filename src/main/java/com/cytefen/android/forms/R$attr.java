/*
 * Holds int IDs for theme attributes: a divider color, plus the extended header's plain background
 * and its font, subtitle and link colors, some in dark, light or branded variants.
 */
package com.cytefen.android.forms;

public final class R$attr {
  public static final int colorDivider = 2130969099;

  public static final int native_forms_extended_header_bg_plain = 2130969802;

  public static final int native_forms_extended_header_font_color_branded_dark = 2130969803;

  public static final int native_forms_extended_header_font_color_branded_light = 2130969804;

  public static final int native_forms_extended_header_font_color_plain = 2130969805;

  public static final int native_forms_extended_header_link_color_dark = 2130969806;

  public static final int native_forms_extended_header_link_color_light = 2130969807;

  public static final int native_forms_extended_header_subtitle_font_color_plain = 2130969808;
}
