/*
 * Declares how the request-access dependency component is obtained.
 */
package com.cytefen.android.requestaccess.di

/**
 * Creates the RequestAccessComponent.
 */
interface RequestAccessComponentFactory {
    fun createRequestAccessComponent(): RequestAccessComponent
}
