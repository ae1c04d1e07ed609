/*
 * Assigns dependencies into the fields of a TemplateGalleryFragment, with one static setter per
 * dependency: the home and templates repositories plus the session intent, license request and
 * metrics providers. Each method writes straight to the field with no null check. A field stays
 * unset until its method is called.
 */
package com.cytefen.android.templategallery;

import com.cytefen.android.framework.providers.LicenseRequestProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.templates.TemplatesRepository;

public final class TemplateGalleryFragment_MembersInjector {
  /**
   * The fragment's fields must be accessible from this class, because each setter assigns them
   * directly.
   */
  public static void injectHomeRepository(TemplateGalleryFragment instance,
      HomeRepository homeRepository) {
    instance.homeRepository = homeRepository;
  }

  public static void injectSessionIntentProvider(TemplateGalleryFragment instance,
      SessionIntentProvider sessionIntentProvider) {
    instance.sessionIntentProvider = sessionIntentProvider;
  }

  public static void injectLicenseRequestProvider(TemplateGalleryFragment instance,
      LicenseRequestProvider licenseRequestProvider) {
    instance.licenseRequestProvider = licenseRequestProvider;
  }

  public static void injectMetricsProvider(TemplateGalleryFragment instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }

  public static void injectTemplatesRepository(TemplateGalleryFragment instance,
      TemplatesRepository templatesRepository) {
    instance.templatesRepository = templatesRepository;
  }
}
