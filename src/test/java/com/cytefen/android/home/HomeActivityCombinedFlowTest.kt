package com.cytefen.android.home

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The home screen's refreshing indicator: HomeActivityCombinedFlow joins the refreshing states of
 * the repositories and shows refreshing while any one of them refreshes.
 */
class HomeActivityCombinedFlowTest {

    @Test
    fun refreshingWhileAnyPartRefreshes() = runBlocking {
        val home = MutableStateFlow(false)
        val offlineForms = MutableStateFlow(true)
        val workApps = HomeActivityNonEmptyFlow(flowOf(emptyList<Any>()))
        val combined = HomeActivityCombinedFlow(arrayOf(home, offlineForms, workApps))

        assertEquals(true, combined.first())

        offlineForms.value = false
        assertEquals(false, combined.first())
    }
}
