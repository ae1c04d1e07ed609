/*
 * Assigns five dependencies straight into the matching fields of an
 * OnboardingTemplateDetailsFragment: two repositories, plus metrics, license-request and
 * session-intent providers. Each static method writes one field and does nothing else, so the
 * calls are independent and may run in any order. The fragment's fields must be visible from this
 * package for these assignments to compile.
 */
package com.cytefen.android.onboarding;

import com.cytefen.android.framework.providers.LicenseRequestProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.templates.TemplatesRepository;

/**
 * Holds no state; every method takes the target fragment as an argument.
 */
public final class OnboardingTemplateDetailsFragment_MembersInjector {
  public static void injectHomeRepository(OnboardingTemplateDetailsFragment instance, HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectMetricsProvider(OnboardingTemplateDetailsFragment instance, MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectLicenseRequestProvider(OnboardingTemplateDetailsFragment instance, LicenseRequestProvider licenseRequestProvider) {
    instance.licenseRequestProvider = licenseRequestProvider;
  }

  public static void injectTemplatesRepository(OnboardingTemplateDetailsFragment instance, TemplatesRepository templatesRepository) {
    instance.templatesRepository = templatesRepository;
  }

  public static void injectSessionIntentProvider(OnboardingTemplateDetailsFragment instance, SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }
}
