/*
 * Exposes an AuthComponent to code that needs to hand it on for injection.
 */
package com.cytefen.android.auth

interface AuthComponentProvider {

    val authComponent: AuthComponent
}
