/*
 * Sets each dependency of a WorkAppGridPage by writing straight into its fields, one static method
 * per field, so those fields cannot be private. Each method only assigns. Nothing is checked for
 * null, and a repeated call overwrites the earlier value.
 */
package com.cytefen.android.activity.workapp.pages;

import android.content.Intent;

import com.cytefen.android.apiclientprovider.dto.WorkAppData;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.model.Session;

public final class WorkAppGridPage_MembersInjector {
	public static void injectControllerFactory(
			WorkAppGridPage instance,
			WorkAppGridController.WorkAppGridControllerFactory controllerFactory) {
		instance.controllerFactory = controllerFactory;
	}

	public static void injectSession(WorkAppGridPage instance, Session session) {
		instance.session = session;
	}

	public static void injectManifest(
			WorkAppGridPage instance,
			WorkAppData.Manifest manifest) {
		instance.manifest = manifest;
	}

	public static void injectPersona(
			WorkAppGridPage instance,
			WorkAppData.Persona persona) {
		instance.persona = persona;
	}

	public static void injectIntent(WorkAppGridPage instance, Intent intent) {
		instance.intent = intent;
	}

	public static void injectSheetEngineProvider(
			WorkAppGridPage instance,
			SheetEngineProvider sheetEngineProvider) {
		instance.sheetEngineProvider = sheetEngineProvider;
	}

	public static void injectIsPreview(
			WorkAppGridPage instance,
			boolean isPreview) {
		// isPreview is a primitive boolean, so unlike the other arguments here it can never be
		// null.
		instance.isPreview = isPreview;
	}
}
