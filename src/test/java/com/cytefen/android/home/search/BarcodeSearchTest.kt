/*
 * Checks barcode scanning through the signed-in full app. setUp grants the camera and declares a
 * camera feature so the scanner can open. scan() moves to a bottom-bar tab if one is given, taps
 * the barcode button, waits for the camera preview's SurfaceView and shows the code there as a QR
 * code. A plain text code must lead to the search destination, with that text as the query and as
 * a hit. A link code must raise a prompt whose visit action starts an ACTION_VIEW intent for it.
 */
package com.cytefen.android.home.search

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.barcode.ui.showQrCode
import com.cytefen.android.start.AppRunner
import com.cytefen.android.start.AppStart
import com.cytefen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Through the signed-in app: the barcode button of home or Browse opens the scanner; the camera (Robolectric's)
 * shows a QR code that the Vision stand-in reads. Text becomes a search; a link asks first.
 */
@RunWith(AppRunner::class)
@Config(application = Cytefen::class)
class BarcodeSearchTest {
    private lateinit var server: StubServer
    private lateinit var home: Activity

    @Before
    fun setUp() {
        server = StubServer().start(0)
        AppStart.pointAt(server.port())
        home = AppStart.signIn("casey.lane@example.test", "stub-Pass-2026")
        // Both the permission and the camera feature are set before any scan, so the scanner opens
        // without a permission prompt.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(home.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    @After
    fun tearDown() {
        AppStart.reset()
        server.stop()
    }

    /**
     * A getter, so each read looks up the nav host again rather than keeping a controller from an
     * earlier state.
     */
    private val navController
        get() = ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    /**
     * Taps the barcode button of home (or, with [tab], of that bottom-bar tab) and shows [code] as a
     * QR code to the scanner's camera.
     */
    private fun scan(code: String, tab: Int? = null) {
        // The tab view's id is also its destination id, which is why the wait compares
        // currentDestination with tab.
        if (tab != null) {
            assertTrue(AppStart.idleUntil { home.findViewById<View>(tab) != null })
            home.findViewById<View>(tab)!!.performClick()
            assertTrue(AppStart.idleUntil { navController.currentDestination?.id == tab })
        }
        assertTrue(AppStart.idleUntil { home.findViewById<View>(R.id.barcode_button)?.isShown == true })
        home.findViewById<View>(R.id.barcode_button).performClick()
        // The QR code can only be shown once the preview's first child is a SurfaceView.
        assertTrue(AppStart.idleUntil { home.findViewById<ViewGroup>(R.id.camera_preview)?.getChildAt(0) is SurfaceView })
        showQrCode(home.findViewById(R.id.camera_preview), code)
    }

    @Test
    fun aScannedTextIsSearchedFor() {
        scan("Project plan")
        assertTrue(AppStart.idleUntil { navController.currentDestination?.id == R.id.search_dest })
        // The scanned text reaches the search destination as its "query" argument, unchanged.
        assertEquals("Project plan", navController.currentBackStackEntry!!.arguments!!.getString("query"))
        val search = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as SearchFragment
        // The search view model's results must include the item of that name from the server, not
        // just the navigation.
        assertTrue(AppStart.idleUntil { search.searchViewModel.searchResultsLiveData.value?.any { it.displayName == "Project plan" } == true })
    }

    @Test
    fun aScannedLinkIsOpenedWhenTheUserChoosesTo() {
        // Scanned from the Browse tab rather than home, so the button is also checked on that tab.
        scan("https://example.test/plan", tab = R.id.browse_dest)
        assertTrue(AppStart.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // Taps the visit action in the latest dialog; the activity start is then read from the
        // application.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.link_prompt_visit_link_label).performClick()
        val opened = shadowOf(home.application).nextStartedActivity
        // The started intent must be ACTION_VIEW on exactly the scanned URL.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.test/plan", opened.dataString)
    }
}
