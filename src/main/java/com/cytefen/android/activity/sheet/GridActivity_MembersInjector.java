/*
 * Static helpers that each write one dependency directly into a GridActivity field: providers,
 * repositories, controller and use-case factories, and a shared-preferences manager. Each assigns
 * the argument as given, with no checks and no return value. A field keeps its prior value until
 * its helper runs, and a second call replaces the earlier object. The helpers are independent of
 * each other, so their order does not matter; they only need to run before the activity reads the
 * fields.
 */
package com.cytefen.android.activity.sheet;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.activity.row.RowEditorControllerFactory;
import com.cytefen.android.activity.send.LicenseRequestControllerFactory;
import com.cytefen.android.activity.sheet.view.grid.GridControllerFactory;
import com.cytefen.android.activity.sheet.view.mobile.MobileViewControllerFactory;
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.GridEventsConnectionProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.conversations.AsyncConversationsRepository;
import com.cytefen.android.repositories.conversations.ConversationsRepository;
import com.cytefen.android.repositories.home.HomeRepository;
import com.cytefen.android.repositories.recents.RecentsRepository;
import com.cytefen.android.repositories.searchhistory.SearchHistoryRepository;

public final class GridActivity_MembersInjector {
    /**
     * Each helper's name mirrors the field it writes, including the m_ prefix where the field has
     * one.
     */
    public static void injectM_sessionIntentProvider(GridActivity instance,
        SessionIntentProvider m_sessionIntentProvider) {
        instance.m_sessionIntentProvider = m_sessionIntentProvider;
    }

    public static void injectM_homeRepository(GridActivity instance, HomeRepository m_homeRepository) {
        instance.m_homeRepository = m_homeRepository;
    }

    public static void injectM_environmentSettingsProvider(GridActivity instance,
        EnvironmentSettingsProvider m_environmentSettingsProvider) {
        instance.m_environmentSettingsProvider = m_environmentSettingsProvider;
    }

    public static void injectM_recentsRepository(GridActivity instance,
        RecentsRepository m_recentsRepository) {
        instance.m_recentsRepository = m_recentsRepository;
    }

    public static void injectM_searchHistoryRepository(GridActivity instance,
        SearchHistoryRepository m_searchHistoryRepository) {
        instance.m_searchHistoryRepository = m_searchHistoryRepository;
    }

    /**
     * Like the other controller factory helpers below, this stores the factory object itself, not
     * a controller built from it.
     */
    public static void injectM_gridControllerFactory(GridActivity instance,
        GridControllerFactory m_gridControllerFactory) {
        instance.m_gridControllerFactory = m_gridControllerFactory;
    }

    /**
     * Unlike most fields here, this one and the grid events field carry no m_ prefix, but they are
     * set the same way.
     */
    public static void injectAccountInfoRepository(GridActivity instance,
        AccountInfoRepository accountInfoRepository) {
        instance.accountInfoRepository = accountInfoRepository;
    }

    public static void injectGridEventsConnectionProvider(GridActivity instance,
        GridEventsConnectionProvider gridEventsConnectionProvider) {
        instance.gridEventsConnectionProvider = gridEventsConnectionProvider;
    }

    public static void injectM_licenseRequestControllerFactory(GridActivity instance,
        LicenseRequestControllerFactory m_licenseRequestControllerFactory) {
        instance.m_licenseRequestControllerFactory = m_licenseRequestControllerFactory;
    }

    public static void injectM_mobileViewControllerFactory( GridActivity instance,
        MobileViewControllerFactory m_mobileViewControllerFactory ) {
        instance.m_mobileViewControllerFactory = m_mobileViewControllerFactory;
    }

    public static void injectM_rowEditorControllerFactory(GridActivity instance,
        RowEditorControllerFactory m_rowEditorControllerFactory) {
        instance.m_rowEditorControllerFactory = m_rowEditorControllerFactory;
    }

    /**
     * The synchronous and asynchronous conversation repositories arrive as separate objects in
     * separate fields; setting one does not set the other.
     */
    public static void injectM_conversationsRepository(GridActivity instance,
        ConversationsRepository m_conversationsRepository) {
        instance.m_conversationsRepository = m_conversationsRepository;
    }

    public static void injectM_asyncConversationsRepository(GridActivity instance,
        AsyncConversationsRepository m_asyncConversationsRepository) {
        instance.m_asyncConversationsRepository = m_asyncConversationsRepository;
    }

    /**
     * Stores the factory itself. No deprecation rule is computed here.
     */
    public static void injectM_getEarliestDeprecationRuleUseCaseFactory(GridActivity instance,
        GetEarliestDeprecationRuleUseCaseFactory m_getEarliestDeprecationRuleUseCaseFactory) {
        instance.m_getEarliestDeprecationRuleUseCaseFactory = m_getEarliestDeprecationRuleUseCaseFactory;
    }

    /**
     * Stores the upgrade-screen use case factory. Nothing is displayed or evaluated when it is
     * assigned.
     */
    public static void injectM_conditionallyDisplayUpgradeScreenUseCaseFactory(GridActivity instance,
        ConditionallyDisplayUpgradeScreenUseCaseFactory m_conditionallyDisplayUpgradeScreenUseCaseFactory) {
        instance.m_conditionallyDisplayUpgradeScreenUseCaseFactory = m_conditionallyDisplayUpgradeScreenUseCaseFactory;
    }

    /**
     * Passing null here leaves the field null, since no helper in this class checks its argument.
     */
    public static void injectM_sharedPreferencesManager(GridActivity instance,
        SharedPreferencesManager m_sharedPreferencesManager) {
        instance.m_sharedPreferencesManager = m_sharedPreferencesManager;
    }
}
