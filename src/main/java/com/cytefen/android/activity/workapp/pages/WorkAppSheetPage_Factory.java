/*
 * get delegates to newInstance, which builds a new WorkAppSheetPage on every call.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppSheetPage_Factory implements Factory<WorkAppSheetPage> {
  @Override
  public WorkAppSheetPage get() {
    return newInstance();
  }

  public static WorkAppSheetPage newInstance() {
    return new WorkAppSheetPage();
  }
}
