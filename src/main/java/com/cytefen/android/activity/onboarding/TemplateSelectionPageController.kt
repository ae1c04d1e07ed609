/*
 * Shows one template category as a scrolling list: a header with the category's title and
 * description, one cell for each template image, and a footer. The category's resource ids are
 * resolved in createView and handed to TemplateListViewAdapter. The adapter puts the header at
 * position 0 and the footer at the last position, so template data is read at position minus one.
 * Taps on cells and on the footer go to HostCallback, and the toolbar's up arrow runs
 * _onBackPressed. createView must run before onActionBarUpdate and onConfigurationChanged, because
 * both read lateinit fields that it sets.
 */
package com.cytefen.android.activity.onboarding

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.activity.base.ViewControllerLifecycleOwner
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.util.ScreenUtil

class TemplateSelectionPageController(
    _viewModel: OnBoardingViewModel,
    private val _hostCallback: HostCallback,
    private val _categoryInfo: CategoryInfo,
    private val _onBackPressed: () -> Unit
) : ViewControllerLifecycleOwner(), ViewControllerWithExtras, ViewControllerWithMenu {

    private lateinit var _containerView: View
    val containerView: View
        get() = _containerView
    /**
     * Set in createView; onActionBarUpdate throws if it reads this before that.
     */
    private lateinit var _toolbarTitle: String

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        super.onCreate(owner, host)
        // Asks the host for a dark status bar as soon as the controller is created, before any
        // view exists.
        _hostCallback.setStatusBarDark(true)
    }

    override fun createView(parent: ViewGroup): View? {
        // Must be assigned before recyclerView is looked up below.
        _containerView = LayoutInflater.from(parent.context)
            .inflate(R.layout.onboarding_template_selection_page_view, parent, false)
        val context: Context = parent.context
        context.run {
            val resources = context.resources
            _toolbarTitle = resources.getString(_categoryInfo.toolbarTitleResId)
            val title = resources.getString(_categoryInfo.titleResId)
            val description = resources.getString(_categoryInfo.descriptionResId)
            // The length of this array sets the number of template cells; the strings and
            // templateInfos are indexed in step with it.
            val imageResIds =
                resources.toArray(_categoryInfo.imagesResId)
            // Needs at least as many entries as imageResIds, or binding a later cell goes out of
            // bounds.
            val strings = resources.getStringArray(_categoryInfo.stringsResId)

            val recyclerView = _containerView.findViewById<RecyclerView>(R.id.recyclerView)
            // Uses the orientation at creation time; onConfigurationChanged swaps the layout
            // manager when the screen rotates.
            recyclerView.layoutManager = layoutManagerForOrientation()
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = TemplateListViewAdapter(title, description, imageResIds, strings)
        }
        return _containerView
    }

    override fun onActionBarUpdate(): ActionBarState? {
        val builder = ActionBarState.Builder()
        builder.showUpEnabled(true)
        builder.showTitleEnabled(true)
        builder.setTitle(_toolbarTitle)
        return builder.create()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            // The up arrow counts as handled and defers to the owner's back handler; every other
            // item returns false.
            android.R.id.home -> _onBackPressed.invoke()
            else -> {
                handled = false
            }
        }
        return handled
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the layout manager is replaced, so the adapter and its bound data stay as they are
        // across the rotation.
        _containerView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManagerForOrientation()
    }

    private fun layoutManagerForOrientation(): RecyclerView.LayoutManager {
        // In landscape, two columns; otherwise a single-column list.
        return if (ScreenUtil.isLandscape(_containerView.context)) {
            GridLayoutManager(_containerView.context, 2).apply {
                spanLookupForTemplateSelection(this)
            }
        } else LinearLayoutManager(_containerView.context)
    }

    private fun spanLookupForTemplateSelection(manager: GridLayoutManager) {
        // Header and footer take the full row width
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 3 images the item count is 5, so positions 0 and 4 span both columns. Cells
                // 1 and 2 share a row, and cell 3 sits alone before the footer.
                return if (position == 0 || position == manager.itemCount - 1) 2 else 1
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onBackPressed(): Boolean {
        // Reports the back press as not handled by this controller.
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun reportMetricsScreen() {
        // This function is intentionally left blank.
    }

    /**
     * Inner class so cells can read _categoryInfo.templateInfos, which runs parallel to the image
     * array.
     */
    private inner class TemplateListViewAdapter(
        private val _title: String,
        private val _description: String,
        private val _imageResIds: Array<Int>,
        private val _strings: Array<String>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // View types: 0 = header, 2 = footer, anything else = template cell
            return when (viewType) {
                0 -> {
                    val headerView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.onboarding_template_selection_page_view_header, parent, false)
                    TemplateHeaderViewHolder(headerView)
                }
                2 -> {
                    val footerView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.onboarding_template_selection_page_view_footer, parent, false)
                    TemplateFooterViewHolder(footerView)
                }
                else -> {
                    val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.onboarding_template_selection_page_view_item, parent, false)
                    TemplateViewHolder(itemView)
                }
            }
        }

        /**
         * Returns 0 for the header, 2 for the footer and 1 for every template; onCreateViewHolder
         * sends 1 to its else branch.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> {
                    0
                }
                // With an empty image array, position 1 is the footer, so only the header and
                // footer appear.
                _imageResIds.size + 1 -> 2
                else -> 1
            }
        }

        override fun getItemCount(): Int {
            // Adds two rows: one for the header and one for the footer.
            return _imageResIds.size + 2
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (position) {
                // The casts match the view types from getItemViewType, because both use the same
                // position tests.
                0 -> {
                    (holder as TemplateHeaderViewHolder).bindValue(_title, _description)
                }
                // The footer sits right after the last template, at imageResIds.size + 1.
                _imageResIds.size + 1 -> {
                    (holder as TemplateFooterViewHolder).bindValue()
                }
                else -> {
                    (holder as TemplateViewHolder).bindValue(
                        _imageResIds[position - 1],
                        _strings[position - 1],
                        _categoryInfo.templateInfos.get(position - 1)
                    )
                }
            }
        }
    }

    /**
     * Nested rather than inner because it needs nothing from the controller.
     */
    private class TemplateHeaderViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        private val _titleView = view.findViewById<TextView>(R.id.title)
        private val _descriptionView = view.findViewById<TextView>(R.id.description)

        internal fun bindValue(
            title: String,
            description: String
        ) {
            _titleView.text = title
            _descriptionView.text = description
        }
    }

    /**
     * Inner so the click listener can reach _hostCallback.
     */
    inner class TemplateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val _image = view.findViewById<ImageView>(R.id.image)
        private val _string = view.findViewById<TextView>(R.id.string)

        internal fun bindValue(imageResId: Int, string: String, templateInfo: TemplateInfo) {
            _image.setImageResource(imageResId)
            _image.roundTopCorners()
            _string.text = string

            // The listener is replaced on every bind, so a recycled view always reports the
            // template it currently shows.
            itemView.setOnClickListener {
                // A template opens the set page only if it is marked as a set and has a non-zero
                // image resource; any other template opens the single-template page.
                if (templateInfo.set && templateInfo.imagesResId != 0)
                    _hostCallback.onTemplateSetPageClick(templateInfo)
                else
                    _hostCallback.onTemplatePageClick(templateInfo)
            }
        }
    }

    inner class TemplateFooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindValue() {
            // The footer's only action is to open the template gallery through the host.
            itemView.setOnClickListener { _hostCallback.onTemplateGallerySelected() }
        }
    }
}
