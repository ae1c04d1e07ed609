/*
 * Login error for server code 2000; its fixed message mentions only the email address.
 */
package com.cytefen.android.auth

internal class InvalidEmailPasswordException : Exception("Invalid email address")
