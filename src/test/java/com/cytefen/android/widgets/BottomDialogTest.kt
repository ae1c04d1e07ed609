package com.cytefen.android.widgets

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.R
import com.cytefen.android.ux.dialog.FloatingMessage
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The mobile view's editing sheets put their content into a container layout that also holds the sheet's
 * floating message, and find that message on the dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BottomDialogTest {
    @Test
    fun theContentGoesIntoTheContainerNextToItsFloatingMessage() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(),
            com.google.android.material.R.style.Theme_MaterialComponents_DayNight)
        val dialog = BottomDialog(context, R.layout.bottom_sheet_menu_dialog_with_message)
        val content = TextView(context)
        dialog.setContentView(content)

        assertSame(dialog.findViewById<View>(R.id.bottom_dialog_content), content.parent)
        assertNotNull(dialog.findViewById<FloatingMessage>(R.id.floating_message))
    }
}
