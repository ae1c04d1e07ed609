/*
 * Drives MobileViewStateMachine through its events with a GridProvider whose two answers come from
 * fields that the tests change, then checks the current state's type after each step. The common
 * path to editing is start, then editField, then onEnterEditModeSuccess. From there the tests
 * commit and save, fail a save, ask for the camera, or save and restore the machine. JUnit builds
 * a new instance for each test method, so every test starts with a new machine and the default
 * field values.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.app.Application
import com.cytefen.android.model.ViewModelColumnIndex
import com.cytefen.android.model.ViewModelRowIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileViewStateMachineTest {
    /**
     * The provider reads this on each editability query, so setting it to false before editField
     * keeps the machine in ViewState.
     */
    private var editable = true
    /**
     * Only cameraAsksForPermissionFirst sets this to true, and it does so partway through the
     * test.
     */
    private var cameraPermitted = false
    /**
     * The anonymous provider reads both fields when it is called, not when it is built, so changes
     * made after construction still take effect.
     */
    private val machine = MobileViewStateMachine(object : GridProvider {
        override fun hasCameraPermission() = cameraPermitted
        override fun isCellEditable(rowViewModelIndex: ViewModelRowIndex, columnViewModelIndex: ViewModelColumnIndex) = editable
    })

    /**
     * The order matters: the recorded path in editingAFieldSavesItAndRefreshesWhenAsked shows
     * view, then entering edit mode, then edit.
     */
    private fun editCell(row: Int, column: Int) {
        machine.start()
        machine.editField(row, column)
        machine.onEnterEditModeSuccess()
    }

    @Test
    fun editingAFieldSavesItAndRefreshesWhenAsked() {
        val entered = mutableListOf<State>()
        // The init hook receives each state as it is entered, so mapping the recorded states to
        // class names checks the whole path, including the implementation classes.
        machine.init = { entered += it }
        editCell(2, 3)
        val edit = machine.currentState as EditState
        assertEquals(2, edit.rowViewModelIndex.asInt())
        assertEquals(3, edit.columnViewModelIndex.asInt())
        machine.commitEdits()
        assertTrue(machine.currentState is SavingState)
        // With needsRefresh set to true, a successful save leads to RefreshingState.
        machine.onSaveSuccess(needsRefresh = true)
        assertTrue(machine.currentState is RefreshingState)
        assertEquals(
            listOf("ViewStateImpl", "EnteringEditModeStateImpl", "EditStateImpl", "SavingStateImpl", "RefreshingStateImpl"),
            entered.map { it::class.simpleName })
    }

    @Test
    fun readOnlyFieldStaysInView() {
        editable = false
        machine.start()
        machine.editField(0, 1)
        assertTrue(machine.currentState is ViewState)
    }

    @Test
    fun saveErrorsKeepTheCellAndAnEventOutOfPlaceIsIllegal() {
        editCell(4, 1)
        machine.commitEdits()
        machine.onSaveFailedUnexpectedError()
        val error = machine.currentState as UnexpectedErrorState
        assertEquals(4, error.rowViewModelIndex.asInt())

        // A second start while the machine is in the error state is out of place, and the machine
        // answers it with IllegalAccessState.
        machine.start()
        assertTrue(machine.currentState is IllegalAccessState)
    }

    @Test
    fun cameraAsksForPermissionFirst() {
        editCell(1, 1)
        machine.takePictureFromCamera()
        assertTrue(machine.currentState is RequestCameraPermissionsState)

        // A denial returns to ViewState, so the test has to enter edit mode again before it tries
        // the camera with permission.
        machine.cameraPermissionDenied()
        assertTrue(machine.currentState is ViewState)

        cameraPermitted = true
        machine.editField(1, 1)
        machine.onEnterEditModeSuccess()
        machine.takePictureFromCamera()
        assertTrue(machine.currentState is TakingImageFromCameraState)
    }

    @Test
    fun editStateIsRestoredFromItsBundle() {
        editCell(5, 2)
        val saved = machine.save()
        // The new machine shares the first one's provider, so only the saved bundle carries the
        // edit cell across.
        val restored = MobileViewStateMachine(machine.gridProvider)
        restored.restore(saved)
        val edit = restored.currentState as EditState
        assertEquals(5, edit.rowViewModelIndex.asInt())
        assertEquals(2, edit.columnViewModelIndex.asInt())
        assertTrue(edit.isRestoring)
    }
}
