/*
 * Checks the generated ActivityControllerWrapperBinding. inflate must give a root whose toolbar,
 * controller container and app bar layout fields are the same views findViewById returns. bind
 * over a view that lacks them must throw NullPointerException naming the missing id.
 */
package com.cytefen.android.databinding

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityControllerWrapperBindingTest {
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), R.style.Theme_Cytefen)

    @Test
    fun inflatesItsLayoutUnderTheAppTheme() {
        val binding = ActivityControllerWrapperBinding.inflate(LayoutInflater.from(context))

        // rootView and root must be the very same object.
        assertSame(binding.rootView, binding.root)
        assertSame(binding.toolbar, binding.root.findViewById(R.id.toolbar))
        assertSame(binding.controllerContainer, binding.root.findViewById(R.id.controller_container))
        assertSame(binding.appBarLayout, binding.root.findViewById(R.id.app_bar_layout))
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        val error = assertThrows(NullPointerException::class.java) {
            ActivityControllerWrapperBinding.bind(FrameLayout(context))
        }
        // app_bar_layout is the first id bind looks up, so an empty FrameLayout fails on it before
        // the toolbar or container.
        assertEquals("Missing required view with ID: com.cytefen.android:id/app_bar_layout", error.message)
    }
}
