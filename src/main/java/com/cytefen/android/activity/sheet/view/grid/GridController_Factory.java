/*
 * Builds GridController instances by combining per-call arguments with dependencies pulled from
 * six dagger Providers. The constructor and create() only store those providers. Each get() reads
 * five of them and passes their values, along with thirteen caller-supplied arguments, through
 * newInstance into the GridController constructor. It then reads the sixth provider and assigns
 * m_environmentSettingsProvider through GridController_MembersInjector. Because that assignment
 * happens after construction, the GridController constructor cannot see the environment settings,
 * and a controller built with newInstance alone never receives them from this class.
 */
package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LifecycleRegistry;

import com.cytefen.android.activity.sheet.ActionModeProvider;
import com.cytefen.android.activity.sheet.CellHyperlinkVisitor;
import com.cytefen.android.activity.sheet.CommonUiController;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;
import com.cytefen.android.framework.providers.SessionIntentProvider;
import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Provider;

public final class GridController_Factory
{
    /**
     * The providers are not read when stored; each one is read again on every get() call, so each
     * controller gets whatever its provider returns at that moment.
     */
    public final Provider<AccountInfoRepository> accountInfoRepositoryProvider;

    public final Provider<ContactsRepository> contactsRepositoryProvider;

    public final Provider<ContactsSearchRepository> contactsSearchRepositoryProvider;

    public final Provider<SessionIntentProvider> sessionIntentProvider;

    public final Provider<UserSettingsProvider> userSettingsProvider;

    /**
     * This is the only provider whose value is not passed to the GridController constructor; get()
     * hands it to the members injector after the instance exists.
     */
    public final Provider<EnvironmentSettingsProvider> m_environmentSettingsProvider;

    public GridController_Factory(Provider<AccountInfoRepository> accountInfoRepositoryProvider,
            Provider<ContactsRepository> contactsRepositoryProvider,
            Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
            Provider<SessionIntentProvider> sessionIntentProvider,
            Provider<UserSettingsProvider> userSettingsProvider,
            Provider<EnvironmentSettingsProvider> m_environmentSettingsProvider)
    {
        // The providers are stored without checks, so a null provider only fails later, when get()
        // calls it.
        this.accountInfoRepositoryProvider = accountInfoRepositoryProvider;
        this.contactsRepositoryProvider = contactsRepositoryProvider;
        this.contactsSearchRepositoryProvider = contactsSearchRepositoryProvider;
        this.sessionIntentProvider = sessionIntentProvider;
        this.userSettingsProvider = userSettingsProvider;
        this.m_environmentSettingsProvider = m_environmentSettingsProvider;
    }

    /**
     * The thirteen parameters are values that differ per controller and cannot come from the
     * stored providers; they are forwarded in the same order newInstance declares them.
     */
    public GridController get(Grid grid, GridViewModel viewModel,
            ActionModeProvider actionModeProvider, Context context, Session session,
            LifecycleRegistry lifecycle, CommonUiController commonUiController,
            BitmapCache bitmapCache, GridStateMachine.GridProvider gridProvider, CellHyperlinkVisitor hyperlinkHandler,
            GridRow selectedActionRow, Handler handler, GridActivity.BehaviorFactory gridActivityBehaviorFactory)
    {
        // Java evaluates arguments left to right, so the five provider get() calls run in the
        // order account info, contacts, contacts search, session intent, user settings, and all of
        // them run before the controller is built.
        GridController instance = newInstance(grid, viewModel, actionModeProvider, context, session,
                lifecycle, commonUiController, bitmapCache, gridProvider, hyperlinkHandler,
                selectedActionRow, handler, gridActivityBehaviorFactory, accountInfoRepositoryProvider.get(), contactsRepositoryProvider.get(), contactsSearchRepositoryProvider.get(), sessionIntentProvider.get(), userSettingsProvider.get());
        // This runs after the constructor returns, so the environment settings field is unset
        // during construction and set before the caller sees the instance.
        GridController_MembersInjector.injectM_environmentSettingsProvider(instance, m_environmentSettingsProvider.get());
        return instance;
    }

    /**
     * Gives the same result as calling the constructor directly; it exists so callers can build
     * the factory through a static method.
     */
    public static GridController_Factory create(
            Provider<AccountInfoRepository> accountInfoRepositoryProvider,
            Provider<ContactsRepository> contactsRepositoryProvider,
            Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
            Provider<SessionIntentProvider> sessionIntentProvider,
            Provider<UserSettingsProvider> userSettingsProvider,
            Provider<EnvironmentSettingsProvider> m_environmentSettingsProvider)
    {
        return new GridController_Factory(accountInfoRepositoryProvider, contactsRepositoryProvider,
                contactsSearchRepositoryProvider, sessionIntentProvider, userSettingsProvider, m_environmentSettingsProvider);
    }

    /**
     * Takes already-resolved dependency values instead of providers and does not set
     * m_environmentSettingsProvider; only get() adds that field afterwards.
     */
    public static GridController newInstance(Grid grid, GridViewModel viewModel,
            ActionModeProvider actionModeProvider, Context context, Session session,
            LifecycleRegistry lifecycle, CommonUiController commonUiController,
            BitmapCache bitmapCache, GridStateMachine.GridProvider gridProvider, CellHyperlinkVisitor hyperlinkHandler,
            GridRow selectedActionRow, Handler handler,
            GridActivity.BehaviorFactory gridActivityBehaviorFactory, AccountInfoRepository accountInfoRepository,
            ContactsRepository contactsRepository,
            ContactsSearchRepository contactsSearchRepository,
            SessionIntentProvider sessionIntentProvider, UserSettingsProvider userSettingsProvider)
    {
        return new GridController(grid, viewModel, actionModeProvider, context, session, lifecycle,
                commonUiController, bitmapCache, gridProvider, hyperlinkHandler, selectedActionRow,
                handler, gridActivityBehaviorFactory, accountInfoRepository, contactsRepository, contactsSearchRepository, sessionIntentProvider, userSettingsProvider);
    }
}
