/*
 * Gives StringAndSymbolDropdownAdapter four options and runs its Filter with a completion
 * listener. It waits for publication with AppStart.idleUntil, then reads the shown rows by
 * creating and binding a holder per position. Clicking a bound filtered row reports that option's
 * index in the unfiltered list to the recording listener.
 */
package com.cytefen.android.dropdownpicker

import com.cytefen.android.start.AppStart
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The dropdown picker of a picklist cell: typing filters the options (ignoring case and accents), and
 * tapping a filtered row selects the option's index in the full list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StringAndSymbolDropdownAdapterTest {
    private val context = android.view.ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
        com.google.android.material.R.style.Theme_MaterialComponents_DayNight)
    private val selected = mutableListOf<Int>()
    private val adapter = StringAndSymbolDropdownAdapter(
        context, mutableListOf("Apple", "Café au lait", "Banana", "cafeteria"), emptyList(),
        object : OnOptionSelectListener {
            override fun onOptionSelected(index: Int) {
                selected.add(index)
            }
        }, true, false, null
    )

    /**
     * Filter results are published asynchronously; the completion listener sets the flag, and the
     * assertion fails the test if idleUntil stops before it.
     */
    private fun filter(text: String?) {
        var published = false
        adapter.filter.filter(text) { published = true }
        AppStart.idleUntil { published }
        assertEquals(true, published)
    }

    /**
     * Each position is bound into a new holder and its text read, giving the rows as shown after
     * the last filter.
     */
    private fun texts(): List<String> = (0 until adapter.itemCount).map { position ->
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, position)
        holder.text.text.toString()
    }

    @Test
    fun typingFiltersTheOptionsAndATapSelectsTheOriginalIndex() {
        assertEquals(4, adapter.itemCount)

        filter("CAFE")
        // "CAFE" matches both café entries whatever their case and accent, keeping their original
        // order.
        assertEquals(listOf("Café au lait", "cafeteria"), texts())

        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.performClick()
        // Filtered row 1, cafeteria, is index 3 in the full list, and 3 is what the listener
        // receives.
        assertEquals(listOf(3), selected)

        filter("kiwi")
        assertEquals(0, adapter.itemCount)

        // An empty filter restores all four options in their original order.
        filter("")
        assertEquals(listOf("Apple", "Café au lait", "Banana", "cafeteria"), texts())
    }
}
