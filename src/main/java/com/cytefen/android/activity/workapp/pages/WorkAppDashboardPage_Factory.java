/*
 * Creates WorkAppDashboardPage through its no-argument constructor; every page it returns has its
 * fields still empty until WorkAppDashboardPage_MembersInjector fills them.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppDashboardPage_Factory implements Factory<WorkAppDashboardPage> {
  @Override
  public WorkAppDashboardPage get() {
    return newInstance();
  }

  public static WorkAppDashboardPage newInstance() {
    return new WorkAppDashboardPage();
  }
}
