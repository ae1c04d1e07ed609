/*
 * Assigns the WorkManager configuration directly to the field of the given application instance.
 */
package com.cytefen.android;

import androidx.work.Configuration;

public final class Cytefen_MembersInjector {
	public static void injectWorkManagerConfiguration(Cytefen instance,
			Configuration workManagerConfiguration) {
		instance.workManagerConfiguration = workManagerConfiguration;
	}
}
