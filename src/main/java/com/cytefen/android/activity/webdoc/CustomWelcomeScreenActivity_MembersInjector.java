/*
 * Assigns the given AccountInfoRepository straight to the activity's accountInfoRepository field,
 * with no checks, so a null argument is stored as is.
 */
package com.cytefen.android.activity.webdoc;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class CustomWelcomeScreenActivity_MembersInjector {
    public static void injectAccountInfoRepository(CustomWelcomeScreenActivity customWelcomeScreenActivity, AccountInfoRepository accountInfoRepository) {
        customWelcomeScreenActivity.accountInfoRepository = accountInfoRepository;
    }
}
