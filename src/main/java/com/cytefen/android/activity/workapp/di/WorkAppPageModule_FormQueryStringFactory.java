/*
 * Supplies a String from WorkAppPageModule.formQueryString for the current page. It resolves the
 * page provider on each get and keeps only the module and that provider as state.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_FormQueryStringFactory implements Factory<String> {
  public final WorkAppPageModule module;

  public final Provider<WorkAppData.Page> pageProvider;

  public WorkAppPageModule_FormQueryStringFactory(WorkAppPageModule module,
      Provider<WorkAppData.Page> pageProvider) {
    this.module = module;
    this.pageProvider = pageProvider;
  }

  @Override
  public String get() {
    return formQueryString(module, pageProvider.get());
  }

  public static WorkAppPageModule_FormQueryStringFactory create(WorkAppPageModule module,
      Provider<WorkAppData.Page> pageProvider) {
    return new WorkAppPageModule_FormQueryStringFactory(module, pageProvider);
  }

  public static String formQueryString(WorkAppPageModule instance, WorkAppData.Page page) {
    // No null check wraps this call, so whatever the module returns, null included, goes straight
    // to the receiver of the query string.
    return instance.formQueryString(page);
  }
}
