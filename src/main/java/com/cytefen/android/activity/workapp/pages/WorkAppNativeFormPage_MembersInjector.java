/*
 * Sets the form controller factory, publish key, query string and manifest of a
 * WorkAppNativeFormPage, each by assigning the field directly with no checks.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.activity.form.FormControllerFactory;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;

public final class WorkAppNativeFormPage_MembersInjector {
	public static void injectControllerFactory(
			WorkAppNativeFormPage instance,
			FormControllerFactory controllerFactory) {
		instance.controllerFactory = controllerFactory;
	}

	/**
	 * publishKey and queryString are both plain Strings, so calling the wrong one of these two
	 * methods still compiles.
	 */
	public static void injectPublishKey(WorkAppNativeFormPage instance, String publishKey) {
		instance.publishKey = publishKey;
	}

	public static void injectQueryString(
			WorkAppNativeFormPage instance,
			String queryString) {
		instance.queryString = queryString;
	}

	public static void injectManifest(
			WorkAppNativeFormPage instance,
			WorkAppData.Manifest manifest) {
		instance.manifest = manifest;
	}
}
