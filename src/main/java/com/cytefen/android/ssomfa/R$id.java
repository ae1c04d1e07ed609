/*
 * Integer IDs for views and fragments. SsoMfaActivityBinding finds its nav host child by
 * sso_nav_host_fragment.
 */
package com.cytefen.android.ssomfa;

public final class R$id {
  public static final int mfa_otp_fragment = 2131362981;

  public static final int sso_nav_host_fragment = 2131363451;

  public static final int sso_road_block_fragment = 2131363452;
}
