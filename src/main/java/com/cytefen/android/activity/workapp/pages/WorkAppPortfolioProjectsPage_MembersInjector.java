/*
 * Gives a WorkAppPortfolioProjectsPage its portfolio controller factory and manifest by writing
 * each field directly. A null argument is stored as given, and a second call replaces the first
 * value.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.activity.workapp.portfolio.PortfolioProjectsControllerFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;

public final class WorkAppPortfolioProjectsPage_MembersInjector {
  public static void injectControllerFactory(WorkAppPortfolioProjectsPage instance,
      PortfolioProjectsControllerFactory controllerFactory) {
    instance.controllerFactory = controllerFactory;
  }

  public static void injectManifest(WorkAppPortfolioProjectsPage instance, WorkAppData.Manifest manifest) {
    instance.manifest = manifest;
  }
}
