/*
 * Writes dependencies into a StartFragment one field at a time: each static method takes the
 * fragment and one repository or provider and assigns it straight to the matching field. No method
 * checks for null, returns a value or reads another field, so calls can come in any order and a
 * repeated call simply overwrites the earlier value. Direct assignment needs those fields to be
 * visible from this package rather than private.
 */
package com.cytefen.android.home;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.NetworkStatusProvider;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.home.HomeRepository;

/**
 * Has only static methods and no state of its own; the fragment instance passed in is the only
 * thing each call changes.
 */
public final class StartFragment_MembersInjector {
    public static void injectAccountInfoRepository(StartFragment instance,
                                                   AccountInfoRepository accountInfoRepository) {
        instance.accountInfoRepository = accountInfoRepository;
    }

    public static void injectHomeRepository(StartFragment instance,
                                            HomeRepository homeRepository) {
        instance.homeRepository = homeRepository;
    }

    public static void injectMetricsProvider(StartFragment instance,
                                             MetricsProvider metricsProvider) {
        instance.metricsProvider = metricsProvider;
    }

    public static void injectNetworkStatusProvider(StartFragment instance,
                                                   NetworkStatusProvider networkStatusProvider) {
        instance.networkStatusProvider = networkStatusProvider;
    }

    public static void injectOverrideProvider(StartFragment instance,
                                              OverrideProvider overrideProvider) {
        instance.overrideProvider = overrideProvider;
    }

    public static void injectSessionIntentProvider(StartFragment instance,
                                                   SessionIntentProvider sessionIntentProvider) {
        instance.sessionIntentProvider = sessionIntentProvider;
    }

    public static void injectUserSettingsProvider(StartFragment instance,
                                                  UserSettingsProvider userSettingsProvider) {
        instance.userSettingsProvider = userSettingsProvider;
    }

    /**
     * A null argument is stored as is, leaving the field null just as if this method had never
     * run.
     */
    public static void injectEnvironmentSettingsProvider(StartFragment instance,
                                                         EnvironmentSettingsProvider environmentSettingsProvider) {
        instance.environmentSettingsProvider = environmentSettingsProvider;
    }
}
