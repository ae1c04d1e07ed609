/*
 * get delegates to newInstance, so each call returns a new WorkAppPortfolioProjectsPage built with
 * its no-argument constructor.
 */
package com.cytefen.android.activity.workapp.pages;

import dagger.internal.Factory;

public final class WorkAppPortfolioProjectsPage_Factory implements Factory<WorkAppPortfolioProjectsPage> {
  @Override
  public WorkAppPortfolioProjectsPage get() {
    return newInstance();
  }

  public static WorkAppPortfolioProjectsPage newInstance() {
    return new WorkAppPortfolioProjectsPage();
  }
}
