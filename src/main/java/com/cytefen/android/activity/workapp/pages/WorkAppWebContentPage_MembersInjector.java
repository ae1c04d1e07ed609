/*
 * Supplies a WorkAppWebContentPage with its external URL controller factory, API client provider,
 * manifest, persona and metrics provider, using one static setter per field. Each setter only
 * assigns the reference it is given, so no argument is checked or copied. Calling a setter again
 * replaces the earlier value, and the setters can run in any order.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.activity.webdoc.ExternalUrlControllerFactory;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.providers.MetricsProvider;

public final class WorkAppWebContentPage_MembersInjector {
  public static void injectControllerFactory(WorkAppWebContentPage instance,
      ExternalUrlControllerFactory controllerFactory) {
    instance.controllerFactory = controllerFactory;
  }

  public static void injectApiClientProvider(WorkAppWebContentPage instance,
      ApiClientProvider apiClientProvider) {
    instance.apiClientProvider = apiClientProvider;
  }

  public static void injectManifest(WorkAppWebContentPage instance, WorkAppData.Manifest manifest) {
    instance.manifest = manifest;
  }

  public static void injectPersona(WorkAppWebContentPage instance, WorkAppData.Persona persona) {
    instance.persona = persona;
  }

  public static void injectMetricsProvider(WorkAppWebContentPage instance,
      MetricsProvider metricsProvider) {
    instance.metricsProvider = metricsProvider;
  }
}
