/*
 * Drives the shares list screen by observing the view model's shares, share permission and sort
 * order, and by keeping a local sorted copy that feeds ShareListAdapter. A side alphabetical index
 * appears only for longer lists sorted by name or email. onCreate must run before the menu, action
 * bar and sort dialog methods, because they read the lateinit _owner and _host. Observers can fire
 * before createView, so view updates first check that _view is initialized. A sort choice goes
 * from the dialog to the model and comes back through the sortBy observer, and single-share edits
 * arrive through update.
 */
package com.cytefen.android.activity.sharing

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents.makeUIAction
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex
import com.cytefen.android.widgets.sidealphabet.SideAlphabeticalView
import com.cytefen.smsheet.IndexedCollator
import java.util.Locale

class ShareController(
    private val _model: SharingViewModel,
    bitmapCache: BitmapCache,
    resources: Resources,
    theme: Resources.Theme,
    private val _listener: Listener
): ViewController, ViewControllerWithMenu {
    /**
     * Receives the user actions this controller forwards; onShareClicked fires from the adapter's
     * item click after its metrics event is reported.
     */
    interface Listener {
        fun onNewShare()
        fun onSendLink()
        fun onShareClicked(share: SharePresentation)
    }

    /**
     * PERMISSION uses SharePresentation's natural order, while NAME and EMAIL use its comparators
     * and are the only orders that can show the side index.
     */
    enum class SortStrategy {
        PERMISSION,
        NAME,
        EMAIL
    }

    private lateinit var _host: ViewControllerHost
    private lateinit var _owner: CytefenActivity
    private lateinit var _indexCollator: IndexedCollator
    private lateinit var _view: ShareView
    private val _adapter: ShareListAdapter

    /**
     * Replaced with a fresh mutable copy on each non-null shares emission, so in-place sorting
     * never touches the model's list.
     */
    private var _shares = mutableListOf<SharePresentation>()

    /**
     * Starts at PERMISSION, matching the fallback used when the model's sort value is null.
     */
    private  var _sortBy: SortStrategy = SortStrategy.PERMISSION
    /**
     * Groups items for the side index using the collator and the model's current sort value, not
     * _sortBy. Owners form the ellipsis group, and the position callbacks are ignored.
     */
    private val _alphabeticalIndexProvider = object : AlphabeticalIndex.AlphabeticalIndexProvider<SharePresentation> {
        override fun setFirstInList(item: SharePresentation?, isFirstInList: Boolean) { /* no-op */ }
        override fun onFirstInGroup(item: SharePresentation?) { /* no-op */ }
        override fun getGroupingIndex(item: SharePresentation): Int =
            item.getGroupingIndex(_indexCollator, _model.sortBy.value ?: SortStrategy.PERMISSION)

        override fun getSymbolListIndex(item: SharePresentation, includeEllipsisSymbol: Boolean): Int =
            getGroupingIndex(item)

        override fun isEllipsisGroupItem(item: SharePresentation): Boolean = item.access.isOwner
    }


    /**
     * The item icon depends on the share type, the workspace icon is passed separately, and each
     * item click reports a metric before reaching the listener.
     */
    init {
        val icon = when (_model.shareType) {
            DisplaySharesActivity.ShareType.Sheet -> resources.getDrawable(R.drawable.grid, theme)
            DisplaySharesActivity.ShareType.Report -> resources.getDrawable(R.drawable.report, theme)
            DisplaySharesActivity.ShareType.Dashboard -> resources.getDrawable(R.drawable.dashboard_small, theme)
            DisplaySharesActivity.ShareType.Workspace -> resources.getDrawable(R.drawable.ic_folder_large, theme)
        }
        val workspaceIcon = resources.getDrawable(R.drawable.ic_folder_large, theme)
        _adapter = ShareListAdapter(bitmapCache, icon, workspaceIcon) { share: SharePresentation ->
            makeUIAction(Action.INDIVIDUAL_PERMISSION_MANAGEMENT).report()
            _listener.onShareClicked(share)
        }
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        _owner = owner
        _host = host

        // Created here and closed in onDestroy, so any alphabetical index must be built between
        // those two calls.
        _indexCollator = IndexedCollator.createInstance(Locale.getDefault())

        // data binding for the view.
        _model.shares.observe(owner.activity, Observer {
            // Null emissions are ignored, which leaves the previous list on screen.
            if (it != null) {
                _shares = it.toMutableList()
                // The order matters: sort the fresh copy, hand it to the adapter, then rebuild the
                // side index from the sorted list.
                sort()
                _adapter.shares = _shares
                _adapter.notifyDataSetChanged()
                setupAlphabeticalView()
            }
        })
        _model.canShare.observe(owner.activity, Observer {
            // The permission may change before createView runs; in that case createView reads the
            // current value itself.
            if (::_view.isInitialized) {
                _view.canShare = it ?: true
            }
        })
        _model.sortBy.observe(owner.activity, Observer {
            // LiveData delivers the current value when the observer becomes active, so an
            // unchanged strategy, such as PERMISSION at start, skips the resort.
            if(_sortBy == it) {
                return@Observer
            }
            _sortBy = it ?: SortStrategy.PERMISSION
            // When the sort strategy is set, we need to sort the data.
            sort()
            // setup alphabetical view in complete set locale data
            setupAlphabeticalView()
        })
    }

    override fun onDestroy(isResumable: Boolean) {
        // Releases the collator created in onCreate; no alphabetical index can be built after
        // this.
        _indexCollator.close()
    }

    override fun createView(parent: ViewGroup): View {
        val context: Context = parent.context
        // setupAlphabeticalView runs after the view is built because list emissions that arrived
        // earlier could not reach it.
        _view = ShareView(context).apply {
            adapter = _adapter
            _adapter.notifyDataSetChanged()
            canShare = _model.canShare.value ?: true
            onNewShareClicked = {
                makeUIAction(Action.ADD).report()
                makeUIAction(Action.NEW_SHARE_TAPPED).report()
                _listener.onNewShare()
            }
            setAlphabeticalClickListener(object : SideAlphabeticalView.OnClickListener<SharePresentation> {
                override fun onLetterClick(item: SharePresentation?,  letter: String?) {
                    item?.let {
                        // A negative position means the item is not in the adapter's list, so the
                        // tap is ignored.
                        val position = _adapter.positionOf(item)
                        if (position < 0) return

                        scrollToIndex(position)
                    }
                }

                override fun onClickStreamEnded() {
                    makeUIAction(Action.ALPHABET_INDEX_USED).report()
                }
            })
        }
        setupAlphabeticalView()
        return _view
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        _owner.activity.menuInflater.inflate(R.menu.activity_display_shares, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only for the send-link and sort items, and false for any other menu item.
        return when(item.itemId) {
            R.id.menuSendLink -> {
                _listener.onSendLink()
                true
            }
            R.id.menuSharePermissionSort -> {
                displaySortDialog()
                true
            }
            else -> false
        }
    }

    override fun onActionBarUpdate(): ActionBarState {
        val builder = ActionBarState.Builder()
        builder.setTitle(_owner.activity.resources.getString(R.string.display_shares_title))
        builder.showUpEnabled(true)
        return builder.create()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun reportMetricsScreen() {
        MetricsScreen.DISPLAY_SHARES.report()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    // only called when a share is changed so only update the changed item.
    internal fun update(share:SharePresentation) {
        // Under permission order an edited access level can move the item, so the whole list is
        // resorted and redrawn. Under name or email order the list is left as it is and only that
        // row is refreshed.
        if(_sortBy == SortStrategy.PERMISSION) {
            // sort the new set and update the view for all.
            sort()
            _adapter.notifyDataSetChanged()
        } else {
            val position = _adapter.positionOf(share)
            val index = _shares.indexOf(share)
            // The row is refreshed only when the edited share is in the local list.
            if (index >= 0) {
                // Update the edited item
                _adapter.notifyItemChanged(position)
            }
        }
    }

    private fun displaySortDialog() {
        val view = View.inflate(_owner.activity, R.layout.share_sort_dialog_layout, null)
        val radioGroup = view.findViewById<RadioGroup>(R.id.sort_group)
        // The dialog opens with the model's current choice checked; a null value or PERMISSION
        // checks the permission option.
        val checkedId = when(_model.sortBy.value) {
            SortStrategy.NAME -> R.id.sort_by_name
            SortStrategy.EMAIL -> R.id.sort_by_email
            else -> R.id.sort_by_permission
        }
        radioGroup.check(checkedId)

        val dialog = AlertDialog.Builder(_owner.activity, R.style.FilterDialogStyle)
                .setTitle(_owner.activity.resources.getString(R.string.share_sort_by_section_header))
                .setView(view)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    val sort = when (radioGroup.checkedRadioButtonId) {
                        R.id.sort_by_name -> {
                            SortStrategy.NAME
                        }
                        R.id.sort_by_email -> {
                            SortStrategy.EMAIL
                        }
                        else -> {
                            SortStrategy.PERMISSION
                        }
                    }
                    // The choice is sent to the model rather than to _sortBy, so the local list is
                    // resorted only when the sortBy observer sees a different value.
                    makeUIAction(Action.SHARES_SORT_SAVED, sort.name).report()
                    _model.setSort(sort)
                }
                .setNegativeButton(R.string.button_cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                .create()
        _host.showDialog(dialog)
    }

    private fun sort() {
        // Sorts _shares in place and always reports a full data set change to the adapter.
        when(_sortBy) {
            // shares have a natural order based on owner and access level.
            SortStrategy.PERMISSION -> _shares.sort()
            SortStrategy.NAME -> _shares.sortWith(SharePresentation.ShareNameComparator())
            SortStrategy.EMAIL -> _shares.sortWith(SharePresentation.ShareEmailComparator())
        }
        _adapter.notifyDataSetChanged()
    }

    private fun setupAlphabeticalView() {
        // the side index is only shown for longer lists sorted by name or email
        if(_sortBy != SortStrategy.PERMISSION && _shares.size >= 25) {
            if (::_view.isInitialized) {
                _view.setSideAlphabeticalViewVisible(true)
                _view.setAlphabeticalIndex(AlphabeticalIndex(_shares, _indexCollator, _alphabeticalIndexProvider))
            }
        } else {
            if (::_view.isInitialized) {
                _view.setSideAlphabeticalViewVisible(false)
            }
        }
    }
}
