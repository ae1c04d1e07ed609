/*
 * Login error for server code 2001, with a fixed account-locked message.
 */
package com.cytefen.android.auth

internal class AccountLockedException : Exception("Your account is locked due to failed logins.")
