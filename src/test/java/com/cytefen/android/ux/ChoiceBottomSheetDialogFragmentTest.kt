/*
 * Tests ChoiceBottomSheetDialogFragment inside a Robolectric activity. show builds the sheet from
 * a view model, shows it and drains the main looper so its views exist. row finds a row's view by
 * its exact text. Taps go through performClick, and the callback records every reported selection.
 * The callback's Boolean result decides whether the sheet closes: true let it close, and false
 * kept it open.
 */
package com.cytefen.android.ux

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The choice bottom sheet that attachments, comments and the mobile view's "fields to display" open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChoiceBottomSheetDialogFragmentTest {
    /**
     * The Material theme is set on the activity before setup() runs its lifecycle, so Material
     * widgets in the sheet can inflate.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
        it.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight)
    }.setup().get()

    /**
     * The items are fields so that reported lists can be compared by these exact instances. b
     * starts checked.
     */
    private val a = SimpleChoiceBottomSheetItem(string = "A")
    private val b = SimpleChoiceBottomSheetItem(string = "B", isChecked = true)
    private val c = SimpleChoiceBottomSheetItem(string = "C")
    private val d = SimpleChoiceBottomSheetItem(string = "D")

    private fun show(model: ChoiceBottomSheetViewModel, onSelectionMade: (List<ChoiceBottomSheetItem>) -> Boolean) =
        ChoiceBottomSheetDialogFragment.newInstance(model, onSelectionMade = onSelectionMade).also {
            it.show(activity.supportFragmentManager, "choices")
            // Idling the main looper runs the pending fragment transaction, so requireView works
            // as soon as show returns.
            shadowOf(Looper.getMainLooper()).idle()
        }

    private fun ChoiceBottomSheetDialogFragment.row(text: String): TextView {
        val views = ArrayList<android.view.View>()
        // findViewsWithText matches on contained text without regard to case. The single call with
        // exact equality narrows the result to one row and fails if there are none or several.
        requireView().findViewsWithText(views, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return views.map { it as TextView }.single { it.text.toString() == text }
    }

    @Test
    fun aListItemTapReportsTheItemAndClosesWhenHandled() {
        val selections = mutableListOf<List<ChoiceBottomSheetItem>>()
        // In LIST mode a tap reports only the tapped item. This callback returns true, which lets
        // the sheet dismiss itself.
        val sheet = show(ChoiceBottomSheetViewModel("Attach", ChoiceBottomSheetDialogFragment.Mode.LIST, listOf(a, c))) {
            selections.add(it)
            true
        }
        sheet.row("C").performClick()
        // The looper is idled again so the dismiss completes before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(c)), selections)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun groupedItemsExcludeEachOtherAndMaxSelectionsCapsTheChecks() {
        // addAsGroup makes a and b exclude each other, while c and d can be checked on their own.
        val items = ChoiceBottomSheetItems().apply {
            addAsGroup(a, b)
            addAll(c, d)
        }
        val selections = mutableListOf<List<ChoiceBottomSheetItem>>()
        // Selections are capped at 2. The callback returns false, so the sheet stays open after
        // each report.
        val sheet = show(ChoiceBottomSheetViewModel(null, ChoiceBottomSheetDialogFragment.Mode.MULTIPLE_IMMEDIATE, items, 2)) {
            selections.add(it)
            false
        }
        assertTrue((sheet.row("B") as CheckBox).isChecked)

        sheet.row("A").performClick()
        // Checking A unchecks B from its group, so the report holds only a, not a and b.
        assertEquals(listOf(a), selections.last())
        assertFalse((sheet.row("B") as CheckBox).isChecked)

        sheet.row("C").performClick()
        // a and c are now checked, which reaches the cap of 2.
        assertEquals(listOf(a, c), selections.last())

        // A third check is refused: the box unchecks and nothing is reported.
        sheet.row("D").performClick()
        assertFalse((sheet.row("D") as CheckBox).isChecked)
        assertEquals(2, selections.size)
        assertTrue(sheet.isAdded)
    }
}
