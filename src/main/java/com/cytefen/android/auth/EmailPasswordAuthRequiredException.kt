/*
 * Login error for server code 5371, with a fixed email-and-password message.
 */
package com.cytefen.android.auth

internal class EmailPasswordAuthRequiredException :
        Exception("Email and password authentication is required.")
