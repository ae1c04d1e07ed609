/*
 * Decides once, in its constructor, which account storage backs every account manager it later
 * creates. The choice is kept in m_internalAccounts: a non-null value means app-internal storage
 * under the files directory, and null means the Android system account manager.
 */
package com.cytefen.android.auth;

import android.content.Context;
import android.os.BaseBundle;
import android.os.UserManager;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.accounts.CytefenAccountManager;
import com.cytefen.android.framework.loader.AppInitializerAsync;
import com.cytefen.android.initializers.SharedPreferencesInitializer;
import com.cytefen.android.util.Assume;

public final class AccountManagerFactory implements CytefenAccountManager.Factory {
    public final InternalAccounts m_internalAccounts;

    public AccountManagerFactory(Context context) {
        UserManager userManager = Assume.notNull((UserManager) context.getSystemService(Context.USER_SERVICE));
        BaseBundle userRestrictions = userManager.getUserRestrictions();
        SharedPreferencesManager sharedPreferencesManager = AppInitializerAsync
                .Companion
                .getInstance(context)
                .initializeComponent(SharedPreferencesInitializer.class);
        boolean doNotUseAndroidAccountManager = sharedPreferencesManager.getDoNotUseAndroidAccountManager();
        // Internal storage is chosen when the stored preference opts out or when the user
        // restriction forbids modifying accounts; the restriction counts as false when the bundle
        // lacks it.
        if (doNotUseAndroidAccountManager || userRestrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false)) {
            m_internalAccounts = InternalAccounts.getInstance(context.getFilesDir());
        } else {
            m_internalAccounts = null;
        }
    }

    @Override
    public CytefenAccountManager create(Context context) {
        // Each call builds a new manager for the given context; the internal managers all use the
        // InternalAccounts instance obtained in the constructor.
        if (m_internalAccounts != null) {
            return new InternalAccountManager(context, m_internalAccounts);
        }
        return new AndroidAccountManagerAdapter(context);
    }
}
