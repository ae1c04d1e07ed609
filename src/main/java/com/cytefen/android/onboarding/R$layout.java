/*
 * Two integer layout identifiers: the onboarding intro fragment and its landscape variant.
 */
package com.cytefen.android.onboarding;

public final class R$layout {
  public static final int onboarding_intro_fragment = 2131558800;

  public static final int onboarding_intro_fragment_landscape = 2131558801;
}
