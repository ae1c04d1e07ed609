/*
 * Checks how TryDialogViewModel decides whether the try dialog shows. It uses a real
 * TryDialogShowFlag on the Robolectric application context and a lambda that records whether the
 * mobile view was opened. Dispatchers.Unconfined runs the model's coroutines in place, so each
 * call's effect can be read on the next line.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.metrics.MetricsReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TryDialogViewModelTest {
    private val flag = TryDialogShowFlag(ApplicationProvider.getApplicationContext())
    private var mobileViewOpened = false
    private val model = TryDialogViewModel(flag, { mobileViewOpened = true }, Dispatchers.Unconfined)

    /**
     * Field initializers and init blocks run in declaration order, so the reporter exists after
     * the model is built but before any test method calls it.
     */
    init {
        MetricsReporter.createInstance(false)
    }

    @Test
    fun firstCloseRemindsLaterAndTheNextDeclinesForGood() = runBlocking {
        assertTrue(model.shouldShown())
        // The first close postpones the dialog, which leaves a remaining count of 2 and hides it.
        model.postponeOrDecline()
        assertEquals(2, model.getRemainingCount())
        assertFalse(model.shouldShown())

        // A second close declines for good: the count stays at 2 and the dialog stays hidden.
        model.postponeOrDecline()
        assertEquals(2, model.getRemainingCount())
        assertFalse(model.shouldShown())
        assertFalse(mobileViewOpened)
    }

    @Test
    fun acceptingOpensTheMobileViewOnce() = runBlocking {
        model.accept()
        assertTrue(mobileViewOpened)
        assertFalse(model.shouldShown())
    }
}
