/*
 * Static helpers that each assign one @Inject field of ValidateAccountActivity: the account info
 * repository, the override provider or the view model. They write the fields directly, so those
 * fields must stay accessible from this package, and each helper overwrites any value already
 * there.
 */
package com.cytefen.android.auth.ui;

import com.cytefen.android.auth.ValidateAccountActivityViewModel;
import com.cytefen.android.framework.providers.OverrideProvider;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class ValidateAccountActivity_MembersInjector {
    public static void injectM_accountInfoRepository(ValidateAccountActivity instance, AccountInfoRepository m_accountInfoRepository) {
        instance.m_accountInfoRepository = m_accountInfoRepository;
    }

    public static void injectM_overrideProvider(ValidateAccountActivity instance, OverrideProvider m_overrideProvider) {
        instance.m_overrideProvider = m_overrideProvider;
    }

    public static void injectM_validateAccountActivityViewModel(ValidateAccountActivity instance, ValidateAccountActivityViewModel m_validateAccountActivityViewModel) {
        instance.m_validateAccountActivityViewModel = m_validateAccountActivityViewModel;
    }
}
