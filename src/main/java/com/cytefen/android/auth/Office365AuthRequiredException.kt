/*
 * Login error for server code 5384, with a fixed Office 365 authentication message.
 */
package com.cytefen.android.auth

internal class Office365AuthRequiredException : Exception("Office 365 authentication is required.")
