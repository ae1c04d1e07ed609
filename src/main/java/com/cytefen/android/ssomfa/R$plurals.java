/*
 * IDs of plural string resources, whose text Android picks by a quantity argument.
 */
package com.cytefen.android.ssomfa;

public final class R$plurals {
  public static final int sso_mfa_too_many_failed_attempts_description = 2131886130;

  public static final int sso_mfa_verification_code_is_incorrect = 2131886131;
}
