/*
 * Static setters for member injection into an existing FormActivity. Each method takes the
 * activity and one dependency and writes it straight to the matching field, with no checks or
 * other side effects. Activities are created by the platform rather than through a constructor, so
 * their dependencies arrive by field assignment like this, after the object exists.
 */
package com.cytefen.android.activity.form;

import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;

public final class FormActivity_MembersInjector {
  public static void injectFormControllerFactory(FormActivity instance,
      FormControllerFactory formControllerFactory) {
    instance.formControllerFactory = formControllerFactory;
  }

  /**
   * Each setter overwrites its field unconditionally, so a second call leaves the last value in
   * place.
   */
  public static void injectHomeRepository(FormActivity instance, HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectMetricsProvider(FormActivity instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectNetworkStatusProvider(FormActivity instance,
      NetworkStatusProvider networkStatusProvider) {
    instance.networkStatusProvider = networkStatusProvider;
  }

  public static void injectRecentsRepository(FormActivity instance,
      RecentsRepository recentsRepository) {
    instance.recentsRepository = recentsRepository;
  }

  public static void injectFormsRepository(FormActivity instance, FormsRepository formsRepository) {
    instance.formsRepository = formsRepository;
  }

  public static void injectGetEarliestDeprecationRuleUseCaseFactory(FormActivity instance,
      GetEarliestDeprecationRuleUseCaseFactory getEarliestDeprecationRuleUseCaseFactory) {
    instance.getEarliestDeprecationRuleUseCaseFactory = getEarliestDeprecationRuleUseCaseFactory;
  }

  /**
   * Like the other setters, this does not order or depend on the others; callers may apply them in
   * any sequence.
   */
  public static void injectConditionallyDisplayUpgradeScreenUseCaseFactory(FormActivity instance,
      ConditionallyDisplayUpgradeScreenUseCaseFactory conditionallyDisplayUpgradeScreenUseCaseFactory) {
    instance.conditionallyDisplayUpgradeScreenUseCaseFactory = conditionallyDisplayUpgradeScreenUseCaseFactory;
  }
}
