/*
 * Writes an AccountInfoRepository straight into an AccountDiscoveryActivity field, so that field
 * cannot be private.
 */
package com.cytefen.android.activity.accountdiscovery;

import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;

public final class AccountDiscoveryActivity_MembersInjector {
  public static void injectAccountInfoRepository(AccountDiscoveryActivity instance, AccountInfoRepository accountInfoRepository) {
    instance.accountInfoRepository = accountInfoRepository;
  }
}
