/*
 * Integer IDs that resource lookups use to load this package's two drawables.
 */
package com.cytefen.android.ssomfa;

public final class R$drawable {
  public static final int ic_error_verification_code = 2131231249;

  public static final int ic_sso_road_block = 2131231555;
}
