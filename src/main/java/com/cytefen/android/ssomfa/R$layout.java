/*
 * Layout IDs inflated by SsoMfaActivityBinding and SsoMfaFragmentBinding, respectively.
 */
package com.cytefen.android.ssomfa;

public final class R$layout {
  public static final int sso_mfa_activity = 2131558843;

  public static final int sso_mfa_fragment = 2131558844;
}
