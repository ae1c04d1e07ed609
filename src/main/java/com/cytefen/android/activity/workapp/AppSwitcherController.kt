/*
 * Shows the session's work apps as a grid of cards sorted by name, with the current app marked,
 * and reports a tapped app through appSwitched and the up button through Callback.close. onCreate
 * must run before createView, which stores the root view that onActionBarUpdate and getToolbar
 * later read. The grid is built lazily in a layout-change listener on the root view. Whenever the
 * recycler's usable width changes, tile sizes are recomputed and a fresh adapter is installed. The
 * layout manager and spacing decoration are replaced only when the column count changes.
 */
package com.cytefen.android.activity.workapp

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.activity.workapp.appswitcher.AppsGridAdapter
import com.cytefen.android.activity.workapp.appswitcher.SpacesItemDecoration
import com.cytefen.android.activity.workapp.appswitcher.TileSize
import com.cytefen.android.model.Session
import com.cytefen.android.model.WorkAppHomeItem
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import java.text.Collator
import java.util.Locale

/**
 * Work App Switcher controller class.
 * Provides users the ability to switch between all work apps.
 */
class AppSwitcherController(
    val session: Session,
    val selectedAppId: String, // Id of the current app
    private val callback: Callback
) : ViewController, WithActionBarController, ViewControllerWithMenu {

    // System
    internal lateinit var _context: Context

    // View state
    internal lateinit var _rootView: ViewGroup
    /**
     * Null until the first layout pass; its tileSize.availableWidth records the width the grid was
     * last built for, so rebuilding is skipped while the width stays the same.
     */
    internal var _adapter: AppsGridAdapter? = null
    /**
     * Kept so the previous decoration can be removed before one for a new column count is added;
     * without that removal, spacings would accumulate.
     */
    internal var _itemDecoration: SpacesItemDecoration? = null

    // Events
    var appSwitched: ((WorkAppHomeItem) -> Unit)? = null

    /**
     * Only stores the context, which createView and the layout listener depend on.
     */
    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        _context = owner.activity
    }

    override fun reportMetricsScreen() = Unit

    override fun onDestroy(isResumable: Boolean) = Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    /**
     * Only the up/home item is consumed, by asking the callback to close; any other item returns
     * false so it stays unhandled here.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                callback.close()
                true
            }
            else -> false
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    override fun onBackPressed() = false

    override fun onActionBarUpdate(): ActionBarState =
        ActionBarState.Builder().run {
            showUpEnabled(true)
            showTitleEnabled(true)
            // Reads _rootView, so this fails if createView has not run yet.
            setTitle(_rootView.context.getString(2131822422))
            create()
        }

    override fun createView(parent: ViewGroup): View {
        _rootView = LayoutInflater.from(_context).inflate(R.layout.controller_work_app_switcher, parent, false) as ViewGroup
        // Runs on every layout pass, not just the first, so the checks below keep rebuilding
        // limited to width changes. Example: left 0, right 1080 and padding of 24 on each side
        // give availableWidth 1032.
        _rootView.addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val availableWidth =
                right - (left + _rootView.findViewById<RecyclerView>(R.id.recycler_view).paddingLeft) - _rootView.findViewById<RecyclerView>(R.id.recycler_view).paddingRight

            // Rebuild when there is no adapter yet or the width differs from the one the current
            // tiles were computed for.
            if ((_adapter == null) || (_adapter?.tileSize?.availableWidth != availableWidth)) {

                val horizontalSpacing =
                    _context.resources.getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_horizontal)
                val verticalSpacing =
                    _context.resources.getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_vertical)
                val cardWidth = _context.resources.getDimensionPixelSize(R.dimen.workapps_card_width)
                val cardContentPadding =
                    _context.resources.getDimensionPixelSize(R.dimen.workapps_card_internal_margin)
                val cardContentWidth = cardWidth - (cardContentPadding * 2)
                val cardContentHeight =
                    _context.resources.getDimensionPixelSize(R.dimen.workapps_app_switcher_image_height)
                // Half the card width, e.g. a 320 px card gives a 160 px gap.
                val cardInnerGap = cardWidth / 2

                val tileSize =
                    TileSize.calculateTiles(
                        availableWidth,
                        horizontalSpacing,
                        cardWidth,
                        cardContentPadding,
                        cardContentWidth,
                        cardContentHeight,
                        cardInnerGap
                    )

                val layoutManager =
                    _rootView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager as? GridLayoutManager
                // A width change that keeps the same column count leaves the layout manager and
                // decoration alone and only swaps the adapter below.
                if ((layoutManager == null) || (layoutManager.spanCount != tileSize.columns)) {
                    _rootView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                        GridLayoutManager(_context, tileSize.columns)

                    _itemDecoration?.let {
                        _rootView.findViewById<RecyclerView>(R.id.recycler_view).removeItemDecoration(it)
                    }
                    val itemDecoration = SpacesItemDecoration(verticalSpacing, horizontalSpacing, tileSize.columns)
                    _rootView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
                    _itemDecoration = itemDecoration
                }
                // A snapshot; later changes to workApps appear only at the next rebuild.
                val items = session.home.workApps.toList()
                val sorter = Collator.getInstance(Locale.getDefault())

                // Primary strength: only base letters count, accents and case are ignored
                sorter.strength = Collator.PRIMARY
                // Names the collator treats as equal keep their original relative order, since
                // sortedWith is stable.
                val sortedItems = items.sortedWith(compareBy(sorter) { it.name })

                _adapter =
                    AppsGridAdapter(_context, sortedItems, tileSize)
                // Set again on every rebuild because each rebuild creates a new adapter.
                _adapter?.selectedAppId = selectedAppId
                _adapter?.onItemClicked = {
                    appSwitched?.invoke(it)
                }
                _rootView.findViewById<RecyclerView>(R.id.recycler_view).adapter = _adapter
                // Lets cards scroll through the recycler's padding area instead of being clipped
                // at it.
                _rootView.findViewById<RecyclerView>(R.id.recycler_view).clipToPadding = false
            }
        }
        return _rootView
    }

    /**
     * Requires createView to have set _rootView.
     */
    override fun getToolbar(): Toolbar {
        return _rootView.findViewById(R.id.root_toolbar)
    }

    /**
     * Notified when the switcher should be closed.
     */
    interface Callback {
        /**
         * Invoked when the user presses the action bar's up button.
         */
        fun close()
    }
}
