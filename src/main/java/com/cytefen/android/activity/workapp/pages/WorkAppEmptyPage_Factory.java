/*
 * Creates WorkAppEmptyPage through its no-argument constructor; every page it returns starts with
 * empty fields until WorkAppEmptyPage_MembersInjector assigns them.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppEmptyPage_Factory implements Factory<WorkAppEmptyPage> {
  @Override
  public WorkAppEmptyPage get() {
    return newInstance();
  }

  public static WorkAppEmptyPage newInstance() {
    return new WorkAppEmptyPage();
  }
}
