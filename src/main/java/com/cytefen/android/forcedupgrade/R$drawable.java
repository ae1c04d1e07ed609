/*
 * Holds two int drawable IDs for the images on the upgrade screens.
 */
package com.cytefen.android.forcedupgrade;

public final class R$drawable {
  public static final int mobile_app_deprecation_screens_time_to_update_svg = 2131231680;

  public static final int mobile_app_deprecation_screens_update_required_svg = 2131231681;
}
