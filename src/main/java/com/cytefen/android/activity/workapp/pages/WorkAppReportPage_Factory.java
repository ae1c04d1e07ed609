/*
 * get delegates to newInstance, which builds a new WorkAppReportPage on every call.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppReportPage_Factory implements Factory<WorkAppReportPage> {
  @Override
  public WorkAppReportPage get() {
    return newInstance();
  }

  public static WorkAppReportPage newInstance() {
    return new WorkAppReportPage();
  }
}
