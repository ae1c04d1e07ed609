/*
 * Fills eleven fields of a SearchFragment, one static setter per field, covering its view model,
 * four repositories and six providers. Each setter is a bare field assignment with no validation
 * or side effects. The class keeps no state, so the setters are independent of one another and of
 * call order.
 */
package com.cytefen.android.home.search;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.GridCacheProvider;
import com.cytefen.android.framework.providers.LicenseRequestProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.attachmentmap.AttachmentMapRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

public final class SearchFragment_MembersInjector {
  /**
   * Unlike the other setters, this one receives a finished SearchViewModel rather than a
   * repository or provider. The fragment's field ends up pointing at the same object that was
   * passed in, so any state that object carries is shared with the caller.
   */
  public static void injectSearchViewModel(SearchFragment instance,
      SearchViewModel searchViewModel) {
    instance.searchViewModel = searchViewModel;
  }

  public static void injectAccountInfoRepository(SearchFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectAttachmentMapRepository(SearchFragment instance,
      AttachmentMapRepository attachmentMapRepository) {
    instance.attachmentMapRepository = attachmentMapRepository;
  }

  public static void injectSearchHistoryRepository(SearchFragment instance,
      SearchHistoryRepository searchHistoryRepository) {
    instance.searchHistoryRepository = searchHistoryRepository;
  }

  public static void injectGridCacheProvider(SearchFragment instance,
      GridCacheProvider gridCacheProvider) {
    instance.gridCacheProvider = gridCacheProvider;
  }

  /**
   * Takes the home repository as it is given, so a null argument leaves the field null.
   */
  public static void injectHomeRepository(SearchFragment instance, HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectOverrideProvider(SearchFragment instance,
      OverrideProvider overrideProvider) {
    instance.overrideProvider = overrideProvider;
  }

  public static void injectSessionIntentProvider(SearchFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectLicenseRequestProvider(SearchFragment instance,
      LicenseRequestProvider licenseRequestProvider) {
    instance.licenseRequestProvider = licenseRequestProvider;
  }

  public static void injectEnvironmentSettingsProvider(SearchFragment instance,
      EnvironmentSettingsProvider environmentSettingsProvider) {
    instance.environmentSettingsProvider = environmentSettingsProvider;
  }

  /**
   * Each setter, this one included, can be called again later to swap in a different object,
   * because nothing marks the field as already set.
   */
  public static void injectMetricsProvider(SearchFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
