/*
 * Declares an empty interface with no members, so it defines no calls.
 */
package com.cytefen.android.home.settings.network

interface SettingsApiService
