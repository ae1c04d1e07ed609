/*
 * get delegates to newInstance, so each call builds a new WorkAppNativeFormPage with its
 * no-argument constructor.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppNativeFormPage_Factory implements Factory<WorkAppNativeFormPage> {
  @Override
  public WorkAppNativeFormPage get() {
    return newInstance();
  }

  public static WorkAppNativeFormPage newInstance() {
    return new WorkAppNativeFormPage();
  }
}
