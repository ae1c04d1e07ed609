/*
 * Sets the six dependencies of a WorkAppWebFormPage: web form controller factory, publish key,
 * query string, API client provider, manifest and persona. Each static method assigns one field
 * directly and does nothing else, so a null argument is stored as given.
 */
package com.cytefen.android.activity.workapp.pages;

import com.cytefen.android.activity.form.WebFormControllerFactory;
import com.cytefen.android.apiclientprovider.ApiClientProvider;
import com.cytefen.android.apiclientprovider.dto.WorkAppData;

public final class WorkAppWebFormPage_MembersInjector {
	public static void injectControllerFactory(
			WorkAppWebFormPage instance,
			WebFormControllerFactory controllerFactory) {
		instance.controllerFactory = controllerFactory;
	}

	public static void injectPublishKey(WorkAppWebFormPage instance, String publishKey) {
		instance.publishKey = publishKey;
	}

	/**
	 * queryString and publishKey are both plain Strings, so calling the wrong one of these two
	 * setters still compiles.
	 */
	public static void injectQueryString(WorkAppWebFormPage instance, String queryString) {
		instance.queryString = queryString;
	}

	public static void injectApiClientProvider(
			WorkAppWebFormPage instance,
			ApiClientProvider apiClientProvider) {
		instance.apiClientProvider = apiClientProvider;
	}

	public static void injectManifest(WorkAppWebFormPage instance, WorkAppData.Manifest manifest) {
		instance.manifest = manifest;
	}

	public static void injectPersona(WorkAppWebFormPage instance, WorkAppData.Persona persona) {
		instance.persona = persona;
	}
}
