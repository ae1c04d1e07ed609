/*
 * Supplies a String key that WorkAppPageModule.formPublishKey derives from the current page. get
 * resolves the page provider on each call. The static helper passes the module's result through
 * Preconditions.checkNotNullFromProvides, so a null key throws instead of being injected.
 */
package com.cytefen.android.activity.workapp.di;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WorkAppPageModule_FormPublishKeyFactory implements Factory<String> {
  public final WorkAppPageModule module;

  public final Provider<WorkAppData.Page> pageProvider;

  public WorkAppPageModule_FormPublishKeyFactory(WorkAppPageModule module,
      Provider<WorkAppData.Page> pageProvider) {
    this.module = module;
    this.pageProvider = pageProvider;
  }

  @Override
  public String get() {
    return formPublishKey(module, pageProvider.get());
  }

  public static WorkAppPageModule_FormPublishKeyFactory create(WorkAppPageModule module,
      Provider<WorkAppData.Page> pageProvider) {
    return new WorkAppPageModule_FormPublishKeyFactory(module, pageProvider);
  }

  public static String formPublishKey(WorkAppPageModule instance, WorkAppData.Page page) {
    // This differs from WorkAppPageModule_FormQueryStringFactory, which returns its module result
    // without this null check.
    return Preconditions.checkNotNullFromProvides(instance.formPublishKey(page));
  }
}
