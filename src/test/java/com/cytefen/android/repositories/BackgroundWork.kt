package com.cytefen.android.repositories

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.cytefen.android.start.AppStart
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The started app's WorkManager runs its work as on a device. Robolectric leaves the app's
 * ApplicationInfo.processName unset, so WorkManager takes the app for a secondary process and
 * runs no work in it; and its network is connected but not validated, which work with a network
 * constraint waits for. Call before the app enqueues work (before the sign-in).
 */
fun runBackgroundWork(context: Context) {
    context.applicationInfo.processName = context.packageName
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    val online = ShadowNetworkCapabilities.newInstance()
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
}

/**
 * Undoes [runBackgroundWork] before the test's app is reset: cancels the app's work and waits until
 * none runs, so that no worker of this test is created after the reset (a worker's
 * PushNotificationsManager would set up the app controller again with this test's context).
 */
fun stopBackgroundWork(context: Context) {
    val work = WorkManager.getInstance(context)
    work.cancelAllWork().result.get()
    val running = WorkQuery.fromStates(WorkInfo.State.RUNNING)
    AppStart.idleUntil { work.getWorkInfos(running).get().isEmpty() }
    context.applicationInfo.processName = null
}
