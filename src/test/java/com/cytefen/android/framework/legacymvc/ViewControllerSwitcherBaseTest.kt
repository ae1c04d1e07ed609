package com.cytefen.android.framework.legacymvc

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.test.core.app.ApplicationProvider
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.DialogTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The controller stack that screens such as the form and work app activities run their view
 * controllers on: lifecycle order, views in the container, action bar state and saved state.
 * (The app's own Application comes with the wiring issue; a plain one hosts this test.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ViewControllerSwitcherBaseTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Shared by the host and every RecordingController, so one list holds the interleaved order of
     * all calls; tests clear it between steps to assert each step alone.
     */
    private val events = mutableListOf<String>()
    private val host = RecordingHost(events)
    private val container = FrameLayout(context)
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh switcher, host,
     * container and event list.
     */
    private val switcher = ViewControllerSwitcherBase(NoActivity, host)
    private val presenter = ViewControllerSwitcherBase.RegenerativeViewPresenter(container)

    @Test
    fun pushedControllerIsCreatedStartedAndShownThenRevealedControllerRestartsWhenTopIsRemoved() {
        val first = RecordingController("first", events)
        val second = RecordingController("second", events)

        switcher.switchTo(first, presenter)
        // switchTo creates the view after onCreate and before onStart, then asks the host to
        // refresh the options menu before the action bar.
        assertEquals(listOf("first.onCreate", "first.createView", "first.onStart", "host.invalidateOptionsMenu", "host.invalidateActionBar"), events)
        assertSame(first.view, container.getChildAt(0))
        assertEquals("first", switcher.onActionBarUpdate()?.title)

        events.clear()
        // addOnTop keeps the covered controller's view in the container, so two children sit
        // there.
        switcher.addOnTop(second, presenter)
        assertSame(second, switcher.activeController)
        assertEquals(2, container.childCount)
        assertEquals("second", switcher.onActionBarUpdate()?.title)

        events.clear()
        assertSame(second, switcher.removeTop())
        // Removing the top destroys it with no onDestroyPreAnimation entry, and the revealed
        // controller gets onStart again but neither onCreate nor createView; its view stays as the
        // container's one child.
        assertEquals(listOf("second.onDestroy", "first.onStart", "host.invalidateOptionsMenu", "host.invalidateActionBar"), events)
        assertEquals(1, container.childCount)
        assertSame(first, switcher.activeController)
        assertEquals("first", switcher.onActionBarUpdate()?.title)
    }

    @Test
    fun topPersistentControllerStateIsSavedUnderItsIdAndRestoredFromExtras() {
        val controller = RecordingController("rows", events)
        // The extras bundle reaches onRestoreInstanceState before switchTo returns, which sets
        // filter to open.
        switcher.switchTo(controller, presenter, Bundle().apply { putString("filter", "open") })
        assertEquals("open", controller.filter)

        controller.filter = "closed"
        val outState = Bundle()
        // The top controller's bundle is stored under its persistence id, here rows, and its class
        // under CHILD_CONTROLLER_CLASS.
        switcher.onSaveInstanceState(outState)
        assertEquals("closed", outState.getBundle("rows")!!.getString("filter"))
        assertEquals(RecordingController::class.java, outState.getSerializable("CHILD_CONTROLLER_CLASS"))

        // clearAll empties both the stack and the container, leaving no controller to supply
        // action bar state.
        switcher.clearAll()
        assertNull(switcher.activeController)
        assertNull(switcher.onActionBarUpdate())
        assertEquals(0, container.childCount)
    }

    /**
     * Records each callback as name.callback and persists its filter; the name doubles as
     * persistence id and action bar title, so tests tell controllers apart by it.
     */
    private class RecordingController(private val name: String, private val events: MutableList<String>) :
        ViewController, PersistentViewController {
        lateinit var view: View
        var filter: String? = null

        override fun onCreate(activity: CytefenActivity, host: ViewControllerHost) { events += "$name.onCreate" }
        override fun createView(container: ViewGroup): View {
            events += "$name.createView"
            view = View(container.context)
            return view
        }
        override fun onStart() { events += "$name.onStart" }
        override fun onDestroyPreAnimation() { events += "$name.onDestroyPreAnimation" }
        override fun onDestroy(isFinishing: Boolean) { events += "$name.onDestroy" }
        override fun onBackPressed() = false
        override fun onActionBarUpdate(): ActionBarState = ActionBarState.Builder().setTitle(name).showTitleEnabled(true).create()
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
        override fun getPersistenceId() = name
        override fun onSaveInstanceState(savedInstanceState: Bundle) { savedInstanceState.putString("filter", filter) }
        override fun onRestoreInstanceState(savedInstanceState: Bundle) { filter = savedInstanceState.getString("filter") }
    }

    /**
     * Records only the two invalidation calls; showProgress throws, so any use of it during these
     * tests fails them, and the other members do nothing.
     */
    private class RecordingHost(private val events: MutableList<String>) : ViewControllerHost {
        override fun invalidateActionBar() { events += "host.invalidateActionBar" }
        override fun invalidateOptionsMenu() { events += "host.invalidateOptionsMenu" }
        override fun startActionMode(callback: ActionMode.Callback): ActionMode? = null
        override fun showProgress(message: CharSequence, onCancelListener: DialogInterface.OnCancelListener?): Dialog = error("unused")
        override fun showDelayedProgress(message: CharSequence, onCancelListener: DialogInterface.OnCancelListener?) {}
        override fun errorAlert(message: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {}
        override fun notificationAlert(message: CharSequence) {}
        override fun dismissActiveDialog() {}
        override fun showDialog(dialog: Dialog) {}
        override fun dismissDialog(dialog: Dialog) {}
        override fun showPopupWindow(window: PopupWindow, parent: View, gravity: Int, x: Int, y: Int) {}
        override fun dismissActivePopupWindow() {}
        override fun obtainPermissions(permission: PermissionDescriptor, bundle: Bundle?) = true
    }

    /** The switcher only hands the activity on to the controllers' onCreate. */
    private object NoActivity : CytefenActivity {
        /**
         * The getter throws, so a switcher path that reached for the activity itself would fail
         * the test.
         */
        override val activity: AppCompatActivity get() = error("unused")
        override fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {}
        override fun reportMetricsScreen() {}
        override fun onAccountLocked(ex: CallException) {}
        override fun initiateLogout(eraseAccount: Boolean, tokenInvalid: Boolean) {}
        override fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog? = null
        override fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?) {}
        override fun dismissActiveDialog() {}
    }
}
