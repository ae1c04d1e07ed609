/*
 * Supplies an SsoMfaComponent; callers must handle a null result.
 */
package com.cytefen.android.ssomfa.di

interface SsoMfaComponentFactory {
    fun createSsoMfaComponent(): SsoMfaComponent?
}
