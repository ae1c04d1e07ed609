/*
 * get delegates to newInstance, so every call builds a new WorkAppWebContentPage with its
 * no-argument constructor.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppWebContentPage_Factory implements Factory<WorkAppWebContentPage> {
  @Override
  public WorkAppWebContentPage get() {
    return newInstance();
  }

  public static WorkAppWebContentPage newInstance() {
    return new WorkAppWebContentPage();
  }
}
