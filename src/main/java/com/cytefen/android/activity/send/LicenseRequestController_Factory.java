/*
 * Builds LicenseRequestController instances by joining per-call arguments (session, entry-point
 * label, close handler and toolbar flag) with a contacts repository, a contact search repository
 * and user settings drawn from Dagger Providers. create only stores the three Providers. get asks
 * each Provider again on every call, so the providers' own scoping decides whether several
 * controllers share those objects. Both paths end in newInstance, which is the plain constructor
 * call.
 */
package com.cytefen.android.activity.send;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.model.Session;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;

import dagger.internal.Provider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LicenseRequestController_Factory {
    public final Provider<ContactsRepository> _contactsRepositoryProvider;

    public final Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider;

    public final Provider<UserSettingsProvider> _userSettingsProvider;

    public LicenseRequestController_Factory(Provider<ContactsRepository> contactsRepositoryProvider,
                                            Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
                                            Provider<UserSettingsProvider> userSettingsProvider) {
        this._contactsRepositoryProvider = contactsRepositoryProvider;
        this._contactsSearchRepositoryProvider = contactsSearchRepositoryProvider;
        this._userSettingsProvider = userSettingsProvider;
    }

    /**
     * The order into newInstance matters: the four call-time values come first, then the three
     * provider results in the constructor's parameter order.
     */
    public LicenseRequestController get(Session session, Label entryPointLabel,
                                        Function0<Unit> closeHandler,
                                        boolean showToolbar) {
        return newInstance(session, entryPointLabel, closeHandler,
                showToolbar, _contactsRepositoryProvider.get(), _contactsSearchRepositoryProvider.get(), _userSettingsProvider.get());
    }

    public static LicenseRequestController_Factory create(
            Provider<ContactsRepository> contactsRepositoryProvider,
            Provider<ContactsSearchRepository> contactsSearchRepositoryProvider,
            Provider<UserSettingsProvider> userSettingsProvider) {
        return new LicenseRequestController_Factory(contactsRepositoryProvider,
                contactsSearchRepositoryProvider, userSettingsProvider);
    }

    /**
     * Needs no Providers and passes all seven values to the constructor in the order given.
     */
    public static LicenseRequestController newInstance(Session session, Label entryPointLabel,
                                                       Function0<Unit> closeHandler,
                                                       boolean showToolbar,
                                                       ContactsRepository contactsRepository, ContactsSearchRepository contactsSearchRepository,
                                                       UserSettingsProvider userSettingsProvider) {
        return new LicenseRequestController(session, entryPointLabel, closeHandler,
                showToolbar, contactsRepository, contactsSearchRepository, userSettingsProvider);
    }
}
