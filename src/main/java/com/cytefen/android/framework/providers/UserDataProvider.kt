/*
 * Declares a single operation that clears user data, named as blocking.
 */
package com.cytefen.android.framework.providers

interface UserDataProvider {
    fun blockingClearUserData()
}
