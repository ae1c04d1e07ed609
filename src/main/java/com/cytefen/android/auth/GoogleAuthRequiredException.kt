/*
 * Login error for server code 5370, with a fixed Google authentication message.
 */
package com.cytefen.android.auth

internal class GoogleAuthRequiredException : Exception("Google authentication is required.")
