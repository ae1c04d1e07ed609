/*
 * Static helpers that write a SessionIntentProvider, an AccessRequestRepository and a
 * MetricsProvider straight into the matching fields of an AccessRequestDetailsController. Each
 * method sets only its own field, so they can be called in any order.
 */
package com.cytefen.android.activity.notifications.details.accessrequest;

import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accessrequest.AccessRequestRepository;

public final class AccessRequestDetailsController_MembersInjector {

    public static void injectSessionIntentProvider(AccessRequestDetailsController instance, SessionIntentProvider sessionIntentProvider) {
        instance.sessionIntentProvider = sessionIntentProvider;
    }

    public static void injectAccessRequestRepository(AccessRequestDetailsController instance, AccessRequestRepository accessRequestRepository) {
        instance.accessRequestRepository = accessRequestRepository;
    }

    public static void injectMetricsProvider(AccessRequestDetailsController instance, MetricsProvider metricsProvider) {
        instance.metricsProvider = metricsProvider;
    }
}
