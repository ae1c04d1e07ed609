/*
 * Sets FavoritesFragment.overrideProvider after the fragment exists, so that field needs at least
 * package access.
 */
package com.cytefen.android.home.home;

import com.cytefen.android.framework.providers.OverrideProvider;

public final class FavoritesFragment_MembersInjector {
  public static void injectOverrideProvider(FavoritesFragment instance,
      OverrideProvider overrideProvider) {
    instance.overrideProvider = overrideProvider;
  }
}
