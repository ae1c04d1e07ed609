/*
 * Fills a WorkAppDashboardPage's fields after construction by assigning each dependency straight
 * to the matching field. These fields therefore must stay visible to this package. Nothing here
 * checks for null or enforces an order, so a page can be in use with some fields still unset.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.activity.dashboard.DashboardControllerFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.Session;

public final class WorkAppDashboardPage_MembersInjector {
  /**
   * Overwrites any previous value; calling this twice leaves the page with the second factory.
   */
  public static void injectDashboardFactory(WorkAppDashboardPage instance,
      DashboardControllerFactory dashboardFactory) {
    instance.dashboardFactory = dashboardFactory;
  }

  public static void injectSession(WorkAppDashboardPage instance, Session session) {
    instance.session = session;
  }

  public static void injectDashboard(WorkAppDashboardPage instance, Dashboard dashboard) {
    instance.dashboard = dashboard;
  }

  public static void injectManifest(WorkAppDashboardPage instance, WorkAppData.Manifest manifest) {
    instance.manifest = manifest;
  }
}
