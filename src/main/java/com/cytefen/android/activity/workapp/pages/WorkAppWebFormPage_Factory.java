/*
 * get delegates to newInstance, so every call builds a new WorkAppWebFormPage with its no-argument
 * constructor.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppWebFormPage_Factory implements Factory<WorkAppWebFormPage> {
  @Override
  public WorkAppWebFormPage get() {
    return newInstance();
  }

  public static WorkAppWebFormPage newInstance() {
    return new WorkAppWebFormPage();
  }
}
