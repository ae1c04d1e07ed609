/*
 * Holds the integer resource ID of the package's one navigation graph.
 */
package com.cytefen.android.ssomfa;

public final class R$navigation {
  public static final int sso_mfa_navigation = 2131820550;
}
