/*
 * Supplies LoginStateController with its collaborators by field injection. Each of the eight
 * static methods assigns one argument to one field of the given instance. Every method writes a
 * separate field, so they can be called in any order. No argument is checked, so a null is stored
 * as is. The fields must be visible from this package for these assignments to compile.
 */
package com.cytefen.android;

import com.cytefen.android.framework.providers.AppSettingsProvider;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SharedPreferencesProvider;
import com.cytefen.android.framework.providers.UserDataProvider;
import com.cytefen.android.framework.sheetengine.SheetEngineProvider;
import com.cytefen.android.pushnotifications.PushNotificationsManager;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.forms.FormsRepository;

/**
 * Holds only static setters and keeps no state of its own.
 */
public final class LoginStateController_MembersInjector {
	public static void injectFormsRepository(LoginStateController instance,
			FormsRepository formsRepository) {
		instance.formsRepository = formsRepository;
	}

	public static void injectPushNotificationsManager(LoginStateController instance,
			PushNotificationsManager pushNotificationsManager) {
		instance.pushNotificationsManager = pushNotificationsManager;
	}

	public static void injectUserDataProvider(LoginStateController instance,
			UserDataProvider userDataProvider) {
		instance.userDataProvider = userDataProvider;
	}

	public static void injectEnvironmentSettingsProvider(LoginStateController instance,
			EnvironmentSettingsProvider environmentSettingsProvider) {
		instance.environmentSettingsProvider = environmentSettingsProvider;
	}

	public static void injectAccountInfoRepository(LoginStateController instance,
			AccountInfoRepository accountInfoRepository) {
		instance.accountInfoRepository = accountInfoRepository;
	}

	public static void injectSheetEngineProvider(LoginStateController instance,
			SheetEngineProvider sheetEngineProvider) {
		instance.sheetEngineProvider = sheetEngineProvider;
	}

	public static void injectSharedPreferencesProvider(LoginStateController instance,
			SharedPreferencesProvider sharedPreferencesProvider) {
		instance.sharedPreferencesProvider = sharedPreferencesProvider;
	}

	public static void injectAppSettingsProvider(LoginStateController instance,
			AppSettingsProvider appSettingsProvider) {
		instance.appSettingsProvider = appSettingsProvider;
	}
}
