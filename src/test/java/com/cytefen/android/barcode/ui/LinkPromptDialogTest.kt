/*
 * Shows LinkPromptDialog over a themed AppCompatActivity for one link and the label "Budget",
 * recording which listener method fires. Tests click its visit or search label and check the
 * started intent, the recorded choice and whether the dialog closed.
 */
package com.cytefen.android.barcode.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytefen.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LinkPromptDialogTest {
    /**
     * The theme is set before setup so the activity, and the dialog shown over it, inflate under
     * the app theme.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.Theme_Cytefen) }.setup().get()
    private val choices = mutableListOf<String>()
    private val dialog = LinkPromptDialog(activity, Uri.parse("https://example.test/item/7"), "Budget", object : LinkPromptDialog.Listener {
        override fun onSearchClicked() { choices += "search" }
        override fun onLinkLaunched() { choices += "launched" }
    }).also { it.show() }

    @Test
    fun openingTheScannedLinkViewsIt() {
        val visit = dialog.findViewById<TextView>(R.id.link_prompt_visit_link_label)!!
        assertEquals("Open https://example.test/item/7", visit.text.toString())
        visit.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.test/item/7"), started.data)
        assertEquals(listOf("launched"), choices)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aLinkNoAppCanOpenIsSearchedForInstead() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent; the dialog then reports a search instead of a launch and still
        // closes.
        shadowOf(activity.application).checkActivities(true)
        dialog.findViewById<TextView>(R.id.link_prompt_visit_link_label)!!.performClick()
        assertEquals(listOf("search"), choices)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun searchingForTheLinkLaunchesNothing() {
        val search = dialog.findViewById<TextView>(R.id.link_prompt_search_label)!!
        assertEquals("Search Budget", search.text.toString())
        search.performClick()
        // Search only notifies the listener; no activity is started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(listOf("search"), choices)
    }
}
