/*
 * Assigns the session intent provider, metrics provider and account info repository to a
 * BasicDetailsController's fields, one static method per dependency. Each method only stores its
 * argument, so a null argument is stored as given and the fields must be reachable from this
 * package.
 */
package com.cytefen.android.activity.notifications.details.basic;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class BasicDetailsController_MembersInjector
{
    public static void injectIntentProvider(BasicDetailsController instance, SessionIntentProvider intentProvider) {
        instance.intentProvider = intentProvider;
    }

    public static void injectMetricsProvider(BasicDetailsController instance, MetricsProvider metricsProvider) {
        instance.metricsProvider = metricsProvider;
    }

    public static void injectAccountInfoRepository(BasicDetailsController instance, AccountInfoRepository accountInfoRepository) {
        instance.accountInfoRepository = accountInfoRepository;
    }
}
