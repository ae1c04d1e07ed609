/*
 * Shows the subtask list for one card, picked by lane and card index, as its own screen with a
 * toolbar and title. The grid view model drives it. A listener registered at construction
 * refreshes the list whenever the grid reaches UP_TO_DATE. A second listener, added in onStart,
 * sends update messages to the floating message view. The host must call onCreate, then
 * createView, then onStart, because each later step reads the owner, views or listener that an
 * earlier one sets. When the list becomes empty, or back or up is pressed, control returns through
 * Listener.onFinish.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.GridMessageListener
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.ux.dialog.FloatingMessage

class SubtaskListViewController(
    private val _gridViewModel: GridViewModel,
    private val _subtaskInfoProvider: SubtaskListView.SubtaskInfoProvider,
    private val _listener: Listener,
    private val _laneIndex: Int,
    private val _cardIndex: Int,
) : ViewController, ViewControllerWithMenu, WithActionBarController {

    interface Listener {
        fun onFinish()
    }

    private lateinit var owner: CytefenActivity
    /**
     * Keeps the grid listener from doing anything before createView, when subtaskListView is not
     * yet set, and after onDestroy.
     */
    private var isInitialized: Boolean = false
    private lateinit var subtaskListView: SubtaskListView
    private lateinit var floatingMessage: FloatingMessage
    private var gridDefaultUpdateListener: GridViewModel.DefaultGridUpdateStateListener? = null
    private lateinit var toolbar: Toolbar

    override fun getToolbar(): Toolbar = toolbar

    private val gridUpdateStateListener = GridViewModel.GridUpdateStateListener { currentState, _ ->
        if (isInitialized) {
            if (currentState == GridViewModel.GridUpdateState.UP_TO_DATE) {
                notifyItemsChanged()
            }
        }
    }

    /**
     * This listener is registered at construction rather than in onStart, so refreshes can arrive
     * before onStart runs; only onDestroy removes it.
     */
    init {
        _gridViewModel.addUpdateStateListener(gridUpdateStateListener)
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner
    }

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subtask_controller_view, parent, false) as ViewGroup

        subtaskListView = view.findViewById(R.id.subtask_listview)
        subtaskListView.lane = LaneIndex(_laneIndex)
        subtaskListView.cardIndex = _cardIndex
        subtaskListView.setItems(_subtaskInfoProvider)

        isInitialized = true

        floatingMessage = view.findViewById(R.id.floating_message)

        val gridListener = GridMessageListener(floatingMessage, false)
        gridDefaultUpdateListener = GridViewModel.DefaultGridUpdateStateListener(gridListener)

        toolbar = view.findViewById(R.id.toolbar)

        return view
    }

    override fun onStart() {
        // gridDefaultUpdateListener is created in createView, so calling onStart before createView
        // throws from the !!.
        _gridViewModel.addUpdateStateListener(gridDefaultUpdateListener!!)
        updateFloatingMessage()
    }

    override fun onDestroy(isResumable: Boolean) {
        // onDestroy has the same requirement: without a prior createView, the !! throws.
        _gridViewModel.removeUpdateStateListener(gridDefaultUpdateListener!!)
        _gridViewModel.removeUpdateStateListener(gridUpdateStateListener)
        isInitialized = false
    }

    override fun onBackPressed(): Boolean {
        // The list view gets first chance to consume back; the controller finishes only when it
        // declines.
        if (subtaskListView.onBackPressed()) {
            return true
        }

        _listener.onFinish()

        // Back is always reported as handled, so the host never acts on it itself.
        return true
    }

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder()
            .showUpEnabled(true)
            .showTitleEnabled(true)
            .setTitle(owner.activity.getString(R.string.subtask_list_view_title))
            .create()
    }

    fun notifyItemsChanged() {
        subtaskListView.notifyDataSetChanged()
        // If refreshed data leaves no items, the screen finishes instead of showing an empty list;
        // otherwise the view-only message is rechecked.
        if (subtaskListView.isEmpty()) {
            _listener.onFinish()
        } else {
            updateFloatingMessage()
        }

    }

    private fun updateFloatingMessage() {
        // Requires the grid view model to hold current data, since a null throws here. A read-only
        // grid shows a short view-only message, and an editable grid dismisses any active message.
        val viewOnly = !_gridViewModel.getCurrentData()!!.isEditable()
        if (viewOnly) {
            floatingMessage.setDefaultMessage(R.string.card_view_view_only, Toast.LENGTH_SHORT)
        } else {
            floatingMessage.dismissActiveMessage()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides the search, refresh, view mode and overflow items; ?.let skips any item the menu
        // does not contain.
        menu.findItem(R.id.menu_search)?.let {
            it.isVisible = false
        }

        menu.findItem(R.id.menu_refresh)?.let {
            it.isVisible = false
        }

        menu.findItem(R.id.menu_view_mode)?.let {
            it.isVisible = false
        }

        menu.findItem(R.id.menu_overflow)?.let {
            it.isVisible = false
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means this controller adds no menu items of its own.
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up always finishes, unlike back: the list view's return value is ignored here.
            subtaskListView.onBackPressed()
            _listener.onFinish()
            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // nothing to do
    }
}
