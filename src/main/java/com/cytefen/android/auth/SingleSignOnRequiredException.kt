/*
 * Login error for server code 5253, with a fixed single sign-on message.
 */
package com.cytefen.android.auth

internal class SingleSignOnRequiredException : Exception("Single sign-on authentication is required")
