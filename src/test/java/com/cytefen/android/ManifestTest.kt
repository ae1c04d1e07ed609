/*
 * Checks, through Robolectric's package manager, which of the app's own activities the manifest
 * sends each intent to. The launcher entry, a custom-scheme link and a web link all reach the
 * launcher activity, while a click-tracking web link reaches a separate activity. Each assertion
 * compares a whole ordered list, so an extra matching activity fails the test just as a missing
 * one does.
 */
package com.cytefen.android

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManifestTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * setPackage limits the query to this app, so handlers declared by other installed packages
     * never appear in the list.
     */
    private fun handlers(intent: Intent): List<String> =
        context.packageManager.queryIntentActivities(intent.setPackage(context.packageName), 0)
            .map { it.activityInfo.name }

    @Test
    fun launcherAndDeepLinksReachTheirActivities() {
        val launcher = "com.cytefen.android.activity.launcher.LauncherActivity"
        assertEquals(listOf(launcher), handlers(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)))
        assertEquals(listOf(launcher), handlers(Intent(Intent.ACTION_VIEW, Uri.parse("cytefen://notification/42"))))
        assertEquals(listOf(launcher), handlers(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.cytefen.com/sheets/abc"))))
        assertEquals(
            listOf("com.cytefen.android.activity.launcher.EmailLinkLaunchActivity"),
            handlers(Intent(Intent.ACTION_VIEW, Uri.parse("https://click.cytefen.com/ls/click?upn=x")))
        )
    }
}
