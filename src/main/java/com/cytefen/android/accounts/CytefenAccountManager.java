/*
 * Declares an account store built on Android Account objects. It covers listing accounts, password
 * and per-key user data access, explicit creation and removal, and several operations that hand
 * back an Intent through a callback instead of a return value. Instances come from the nested
 * Factory, which needs a Context.
 */
package com.cytefen.android.accounts;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface CytefenAccountManager {
	Account[] getAccounts() throws SecurityException;
	Account[] getAccountsByType(String accountType) throws SecurityException;
	String getPassword(Account account);
	void setPassword(Account account, String password);
	boolean addAccountExplicitly(Account account, String password, Bundle extras);
	void setUserData(Account account, String key, String value);
	String getUserData(Account account, String key);
	void removeAccount(Account account, Activity activity, Runnable successRunnable);

	/**
	 * The result does not come back as a return value; it arrives through the callback, either as
	 * an Intent in onSuccess or as a failure in onException.
	 */
	void getAddAccountIntent(String cytefenAccountType, Bundle bundle, Bundle options, boolean flag, GetIntentCallback getIntentCallback);

	void getConfirmCredentialsIntent(Account account, GetIntentCallback getIntentCallback);
	void removeAccount(Account account, GetIntentOrImmediateCallback getIntentOrImmediateCallback);

	interface GetIntentCallback {
		void onStart();
		void onSuccess(Intent intent);
		void onException(Exception e);
	}

	interface GetIntentOrImmediateCallback {
		void onStart();
		void onSuccess(Intent intent);
		void onException(Exception e);
	}

	interface Factory {
		CytefenAccountManager create(Context context);
	}
}
