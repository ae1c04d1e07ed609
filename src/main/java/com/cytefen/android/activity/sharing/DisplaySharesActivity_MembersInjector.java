/*
 * Static helpers that each assign one dependency straight into a field of a DisplaySharesActivity,
 * with no null check and no return value. A field stays at its prior value until its helper runs,
 * and a second call replaces the earlier object. The helpers do not depend on each other, so they
 * can run in any order.
 */
package com.cytefen.android.activity.sharing;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.home.HomeRepository;

public final class DisplaySharesActivity_MembersInjector {
    public static void injectAddShareControllerFactory(DisplaySharesActivity instance,
        AddShareControllerFactory addShareControllerFactory) {
        instance.addShareControllerFactory = addShareControllerFactory;
    }

    public static void injectHomeRepository(DisplaySharesActivity instance,
        HomeRepository homeRepository) {
        instance.homeRepository = homeRepository;
    }

    public static void injectSessionIntentProvider(DisplaySharesActivity instance,
        SessionIntentProvider sessionIntentProvider) {
        instance.sessionIntentProvider = sessionIntentProvider;
    }

    public static void injectEnvironmentSettingsProvider(DisplaySharesActivity instance,
        EnvironmentSettingsProvider environmentSettingsProvider) {
        instance.environmentSettingsProvider = environmentSettingsProvider;
    }

    public static void injectMetricsProvider(DisplaySharesActivity instance,
        MetricsProvider metricsProvider) {
        instance.metricsProvider = metricsProvider;
    }
}
