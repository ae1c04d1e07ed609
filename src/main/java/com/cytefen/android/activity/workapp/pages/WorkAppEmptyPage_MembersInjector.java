/*
 * Fills a WorkAppEmptyPage's controller factory, manifest and Resources fields by direct
 * assignment after the page is constructed. Nothing is checked for null, and each call replaces
 * the earlier value.
 */
package com.cytefen.android.activity.workapp.pages;

import android.content.res.Resources;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;

public final class WorkAppEmptyPage_MembersInjector {
  public static void injectControllerFactory(WorkAppEmptyPage instance,
      EmptyStateControllerFactory controllerFactory) {
    instance.controllerFactory = controllerFactory;
  }

  public static void injectManifest(WorkAppEmptyPage instance, WorkAppData.Manifest manifest) {
    instance.manifest = manifest;
  }

  public static void injectResources(WorkAppEmptyPage instance, Resources resources) {
    instance.resources = resources;
  }
}
