/*
 * Login error for server code 2003, with a fixed billing-lock message.
 */
package com.cytefen.android.auth

internal class FinanceAccountLockedException :
        Exception("Your account is currently locked due to a billing issue.")
