/*
 * Implementers supply two callbacks: continuing into the app and giving a formatted date string.
 */
package com.cytefen.android.auth.ui2

interface ForcedUpgradeListener {
    fun continueToApp()
    fun getFormattedDate(): String
}
