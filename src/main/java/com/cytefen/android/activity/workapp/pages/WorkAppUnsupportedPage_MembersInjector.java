/*
 * Sets the controller factory, manifest and Android Resources on a WorkAppUnsupportedPage by
 * direct field assignment. UnsupportedPageControllerFactory needs no import because it is in this
 * same package.
 */
package com.cytefen.android.activity.workapp.pages;

import android.content.res.Resources;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;

public final class WorkAppUnsupportedPage_MembersInjector {
  public static void injectControllerFactory(
      WorkAppUnsupportedPage instance, UnsupportedPageControllerFactory controllerFactory) {
    instance.controllerFactory = controllerFactory;
  }

  public static void injectManifest(WorkAppUnsupportedPage instance, WorkAppData.Manifest manifest) {
    instance.manifest = manifest;
  }

  public static void injectResources(WorkAppUnsupportedPage instance, Resources resources) {
    instance.resources = resources;
  }
}
