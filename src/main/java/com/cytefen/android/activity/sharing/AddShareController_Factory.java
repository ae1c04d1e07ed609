/*
 * Builds AddShareController objects from two kinds of input: four values chosen at the call site
 * (object name, access level, share type and listener) and three dependencies fetched from Dagger
 * providers. get resolves the providers and passes everything to newInstance, which calls the
 * controller constructor. The static create method builds the factory itself from the three
 * providers.
 */
package com.cytefen.android.activity.sharing;

import com.cytefen.android.framework.providers.UserSettingsProvider;
import com.cytefen.android.repositories.contacts.ContactsRepository;
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository;
import com.cytefen.smsheet.AccessLevel;

import dagger.internal.Provider;

public final class AddShareController_Factory {
    public final Provider<UserSettingsProvider> _userSettingsProvider;

    public final Provider<ContactsRepository> _contactsRepositoryProvider;

    public final Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider;

    public AddShareController_Factory(Provider<UserSettingsProvider> _userSettingsProvider,
        Provider<ContactsRepository> _contactsRepositoryProvider,
        Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider) {
        this._userSettingsProvider = _userSettingsProvider;
        this._contactsRepositoryProvider = _contactsRepositoryProvider;
        this._contactsSearchRepositoryProvider = _contactsSearchRepositoryProvider;
    }

    public AddShareController get(String _objectName, AccessLevel _accessLevel,
        DisplaySharesActivity.ShareType _type, AddShareController.Listener _listener) {
        // Each call asks every provider again, so whether two controllers share a settings
        // provider or repository depends on how those providers are scoped, not on this class.
        return newInstance(_objectName, _accessLevel, _type, _listener, _userSettingsProvider.get(), _contactsRepositoryProvider.get(), _contactsSearchRepositoryProvider.get());
    }

    public static AddShareController_Factory create(
        Provider<UserSettingsProvider> _userSettingsProvider,
        Provider<ContactsRepository> _contactsRepositoryProvider,
        Provider<ContactsSearchRepository> _contactsSearchRepositoryProvider) {
        return new AddShareController_Factory(_userSettingsProvider, _contactsRepositoryProvider, _contactsSearchRepositoryProvider);
    }

    /**
     * Argument order here must match the AddShareController constructor exactly. Code that already
     * holds the three dependencies can call this directly, without any providers.
     */
    public static AddShareController newInstance(String _objectName, AccessLevel _accessLevel,
        DisplaySharesActivity.ShareType _type, AddShareController.Listener _listener,
        UserSettingsProvider _userSettingsProvider, ContactsRepository _contactsRepository,
        ContactsSearchRepository _contactsSearchRepository) {
        return new AddShareController(_objectName, _accessLevel, _type, _listener, _userSettingsProvider, _contactsRepository, _contactsSearchRepository);
    }
}
