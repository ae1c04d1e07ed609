/*
 * get delegates to newInstance, so every call returns a new WorkAppUnsupportedPage from its
 * no-argument constructor.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppUnsupportedPage_Factory implements Factory<WorkAppUnsupportedPage> {
  @Override
  public WorkAppUnsupportedPage get() {
    return newInstance();
  }

  public static WorkAppUnsupportedPage newInstance() {
    return new WorkAppUnsupportedPage();
  }
}
