/*
 * Fills the dependency fields of a WorkAppActivity one at a time. Each static method writes its
 * argument straight into the matching field of the given instance and does not read the others. No
 * method checks for null or depends on another, so the calls can come in any order. Each field
 * stays unset until its method runs, so the activity must not use these fields before injection
 * has finished. The fields must be visible from this package for these assignments to compile.
 */
package com.cytefen.android.activity.workapp;

import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.metrics.WorkAppMetricReporter;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.workapps.WorkAppsRepository;

@SuppressWarnings({
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class WorkAppActivity_MembersInjector {
  public static void injectSessionIntentProvider(WorkAppActivity instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectHomeRepository(WorkAppActivity instance, HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectWorkAppsRepository(WorkAppActivity instance,
      WorkAppsRepository workAppsRepository) {
    instance.workAppsRepository = workAppsRepository;
  }

  // The activity receives a factory, not a controller, so it can build AppSwitcherController
  // objects later through create with a Session, a selected app id and a callback that are known
  // only at that point.
  public static void injectAppSwitcherControllerFactory(WorkAppActivity instance,
      AppSwitcherControllerFactory appSwitcherControllerFactory) {
    instance.appSwitcherControllerFactory = appSwitcherControllerFactory;
  }

  public static void injectWorkAppMetricReporter(WorkAppActivity instance,
      WorkAppMetricReporter workAppMetricReporter) {
    instance.workAppMetricReporter = workAppMetricReporter;
  }

  public static void injectAccountInfoRepository(WorkAppActivity instance,
      AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }

  public static void injectFormsRepository(WorkAppActivity instance,
      FormsRepository formsRepository) {
    instance.formsRepository = formsRepository;
  }

  // WorkAppAccessRequestActivity is injected with the same RecentsRepository type. Whether both
  // activities get one shared object depends on how that binding is provided, not on this method.
  public static void injectRecentsRepository(WorkAppActivity instance,
      RecentsRepository recentsRepository) {
    instance.recentsRepository = recentsRepository;
  }

  public static void injectMetricsProvider(WorkAppActivity instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  // Both this field and the one below hold use-case factories rather than built use cases. The
  // activity therefore gets the means to create the deprecation-rule and upgrade-screen use cases
  // instead of ready instances.
  public static void injectGetEarliestDeprecationRuleUseCaseFactory(WorkAppActivity instance,
      GetEarliestDeprecationRuleUseCaseFactory getEarliestDeprecationRuleUseCaseFactory) {
    instance.getEarliestDeprecationRuleUseCaseFactory = getEarliestDeprecationRuleUseCaseFactory;
  }

  public static void injectConditionallyDisplayUpgradeScreenUseCaseFactory(WorkAppActivity instance,
      ConditionallyDisplayUpgradeScreenUseCaseFactory conditionallyDisplayUpgradeScreenUseCaseFactory) {
    instance.conditionallyDisplayUpgradeScreenUseCaseFactory = conditionallyDisplayUpgradeScreenUseCaseFactory;
  }
}
