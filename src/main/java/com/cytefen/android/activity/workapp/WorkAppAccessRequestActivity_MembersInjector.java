/*
 * Assigns the recents repository field of a WorkAppAccessRequestActivity from outside the class.
 * The field must be visible from this package, and the call overwrites any earlier value without
 * checking for null.
 */
package com.cytefen.android.activity.workapp;

import com.cytefen.android.repositories.recents.RecentsRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class WorkAppAccessRequestActivity_MembersInjector {
  public static void injectRecentsRepository(WorkAppAccessRequestActivity instance,
      RecentsRepository recentsRepository) {
    instance.recentsRepository = recentsRepository;
  }
}
