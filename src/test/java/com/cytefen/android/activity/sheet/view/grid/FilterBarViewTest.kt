/*
 * Builds a FilterBarView in the app's theme, sets its row counts, filter name and disabled flag
 * directly, and reads back the texts and overlay visibility it shows.
 */
package com.cytefen.android.activity.sheet.view.grid

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FilterBarViewTest {
    private val bar = FilterBarView(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Cytefen))

    private fun text(id: Int) = bar.findViewById<TextView>(id).text.toString()

    @Test
    fun anAppliedFilterShowsItsNameAndTheRowsItLeaves() {
        bar.totalRows = 10
        bar.visibleRows = 3
        // An empty name shows as "Unnamed filter". The counts 3 and 10 appear in a long form and a
        // short form.
        bar.filterName = ""
        assertEquals("Unnamed filter", text(R.id.filterbar_filtername))
        assertEquals("3 of 10 rows", text(R.id.filterbar_rowcount_expanded))
        assertEquals("3/10", text(R.id.filterbar_rowcount_collapsed))

        bar.filterName = "Open tasks"
        // Disabling the bar shows its overlay, while the name it shows still follows filterName.
        bar.disabled = true
        assertEquals("Open tasks", text(R.id.filterbar_filtername))
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.filterbar_disabled_overlay).visibility)
    }
}
