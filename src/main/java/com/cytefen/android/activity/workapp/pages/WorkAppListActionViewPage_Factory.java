/*
 * get delegates to newInstance, so both return a new WorkAppListActionViewPage from its
 * no-argument constructor on every call.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppListActionViewPage_Factory implements Factory<WorkAppListActionViewPage> {
  @Override
  public WorkAppListActionViewPage get() {
    return newInstance();
  }

  public static WorkAppListActionViewPage newInstance() {
    return new WorkAppListActionViewPage();
  }
}
