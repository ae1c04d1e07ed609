/*
 * Offers one static setter per HomeFragment dependency. Each writes the given account info
 * repository, image map repository, metrics provider or forms repository straight into the
 * matching fragment field. The setters are independent of one another, so they can run in any
 * order, and none of them checks its argument for null.
 */
package com.cytefen.android.home.home;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.imagemap.ImageMapRepository;

public final class HomeFragment_MembersInjector {
  public static void injectAccountInfoRepository(HomeFragment instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectImageMapRepository(HomeFragment instance,
      ImageMapRepository imageMapRepository) {
    instance.imageMapRepository = imageMapRepository;
  }

  public static void injectMetricsProvider(HomeFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectFormsRepository(HomeFragment instance,
      FormsRepository formsRepository) {
    instance.formsRepository = formsRepository;
  }
}
