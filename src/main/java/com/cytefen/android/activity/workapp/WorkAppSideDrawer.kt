/*
 * Drives the drawer's contents: a header set up from a DrawerState by init, a list of pages and a
 * list of personas, each shown by an inner RecyclerView adapter. The view binding is created in
 * onFinishInflate, so init, the update methods and the bitmapCache and currentUser setters need
 * inflation to have finished first. Callers fill the lists through updatePages and updatePersonas,
 * then mark the choice with selectedPage and currentPersona. Those setters rebind the rows, so
 * each row recomputes its selected state by equality. Row taps go only to the Callback, and the
 * drawer never changes its own selection.
 */
package com.cytefen.android.activity.workapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.cytefen.android.R
import com.cytefen.android.activity.workapp.WorkAppViewModel.DrawerState
import com.cytefen.android.apiclientprovider.dto.WorkAppData.ContentType
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Page
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Persona
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.databinding.WorkappDrawerBinding
import com.cytefen.android.databinding.WorkappPageItemBinding
import com.cytefen.android.databinding.WorkappPersonaItemBinding
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.util.BitmapCache

/**
 * The WorkApp side drawer's contents.
 */
class WorkAppSideDrawer(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Created from this view in onFinishInflate; being lateinit, any access before that throws.
     */
    private lateinit var binding: WorkappDrawerBinding

    var bitmapCache: BitmapCache? = null
        set(bitmapCache) {
            // A null cache is stored but not passed on to the face view, which keeps whatever
            // cache it had.
            if (bitmapCache != null) {
                binding.face.setBitmapCache(bitmapCache)
            }
            field = bitmapCache
        }

    var currentPersona: Persona? = null
        set(currentPersona) {
            field = currentPersona
            // notifyDataSetChanged makes every persona row rebind and re-read this field for its
            // selected state; with one persona or none the adapter is null, so nothing is rebound
            // or scrolled.
            personaAdapter?.notifyDataSetChanged()
            // A null persona, or one not in the list, yields no position, so the list does not
            // scroll.
            personaAdapter?.getPersonaPosition(currentPersona)?.let { position ->
                binding.personaList.scrollToPosition(position)
            }
        }

    var currentUser: Person? = null
        set(currentUser) {
            // Every assignment, null included, is pushed to the face view before the field is
            // stored.
            binding.face.setPerson(currentUser, true)
            field = currentUser
        }

    var selectedPage: Page? = null
        set(selectedPage) {
            field = selectedPage
            // Rows compare themselves to this page with ==, so rebinding all rows moves the
            // highlight.
            pageAdapter?.notifyDataSetChanged()
        }

    var callback: Callback? = null
    /**
     * Replaced by a new adapter on each updatePages call; null until the first call.
     */
    var pageAdapter: PageListAdapter? = null
    /**
     * Null whenever fewer than two personas were last given to updatePersonas.
     */
    var personaAdapter: PersonalListAdapter? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Put the divider between the items in the persona list
        binding = WorkappDrawerBinding.bind(this)
        val decoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        binding.personaList.addItemDecoration(decoration)
        // The !! throws if the divider drawable resource cannot be loaded.
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.workapps_persona_item_divider)!!)
    }

    fun updatePages(pages: List<Page>) {
        // A fresh adapter is built on each call rather than the old one being updated; the row
        // highlight still comes from selectedPage at bind time.
        pageAdapter = PageListAdapter(context, pages)
        binding.pageList.adapter = pageAdapter
    }

    fun updatePersonas(listOfPersona: List<Persona>) {
        val size = listOfPersona.size
        // The persona picker and its label only appear when there is a real choice: three personas
        // show both, while one persona or an empty list hides both and drops the adapter.
        if (size > 1) {
            personaAdapter = PersonalListAdapter(context, listOfPersona)
            binding.personaList.adapter = personaAdapter
            binding.personaList.visibility = View.VISIBLE
            binding.viewAs.visibility = View.VISIBLE
        } else {
            personaAdapter = null
            binding.personaList.adapter = null
            binding.personaList.visibility = View.GONE
            binding.viewAs.visibility = View.GONE
        }
    }

    fun init(state: DrawerState) {
        binding.drawer.updatePages(state.pages)

        binding.headerTitle.setText(state.title)
        binding.goToProjectsList.apply {
            // The project buttons can be visible in preview, but they are then disabled.
            visibility = if (state.showProjectRelatedButtons) VISIBLE else GONE
            isEnabled = !state.isPreview
        }
        // Without a logo URL no load is started.
        if (state.logoUrl != null) {
            // Glide scales the logo to the drawer logo width and the toolbar logo height
            // dimensions.
            GlideApp.with(binding.drawerBrandImageLogo)
                .load(state.logoUrl)
                .apply(RequestOptions().override(
                    resources.getDimensionPixelSize(R.dimen.workapps_drawer_logo_width),
                    resources.getDimensionPixelSize(R.dimen.workapps_toolbar_logo_height))
                ).into(binding.drawerBrandImageLogo)
        }

        // Handle the WorkApp preview-related stuff
        binding.addToHome.isEnabled = !state.isPreview
        // In preview the navigation buttons around this line are disabled and the preview header,
        // its divider and the exit menu item are shown; outside preview it is the reverse.
        binding.previewHeader.visibility = if (state.isPreview) VISIBLE else GONE
        binding.viewAllWorkapps.isEnabled = !state.isPreview
        binding.goToCytefenHome.isEnabled = !state.isPreview
        binding.goToPortfolio.isEnabled = !state.isPreview
        binding.headerDivider4.visibility = if (state.isPreview) VISIBLE else GONE
        binding.menuPreviewExit.visibility = if (state.isPreview) VISIBLE else GONE
    }

    /**
     * Holds only the list it was given; selectedPage and callback are read from the enclosing
     * drawer at bind time and at click time.
     */
    inner class PageListAdapter(private val _context: Context, private val _pages: List<Page>) :
        RecyclerView.Adapter<PageListAdapter.PageViewHolder>() {
        inner class PageViewHolder(
            val binding: WorkappPageItemBinding
        ) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            return PageViewHolder(WorkappPageItemBinding.inflate(LayoutInflater.from(_context), parent, false))
        }

        override fun getItemCount(): Int {
            return _pages.size
        }

        override fun onBindViewHolder(vh: PageViewHolder, position: Int) {
            // Get the page data
            val page = _pages[position]

            // Set the contents into the item layout
            vh.binding.pageTitle.setText(page.label)

            // UNKNOWN has no icon, so its row gets no drawable.
            vh.binding.pageTitle.setCompoundDrawablesWithIntrinsicBounds(getIcon(page.contentType) ?: 0, 0, 0, 0)

            // Set the click event on the item
            vh.binding.root.setOnClickListener { callback?.onPageClicked(page) }
            // Equality with the drawer's selectedPage decides the highlight; rows already bound
            // only reflect a new selection after notifyDataSetChanged.
            vh.binding.root.isSelected = selectedPage == page
        }

        /**
         * The when covers every ContentType with no else branch, so adding a type fails to compile
         * until it gets an icon or null.
         */
        fun getIcon(contentType: ContentType): Int? {
            return when (contentType) {
                ContentType.PROJECTREGISTRY -> R.drawable.ic_workapps_portfolio_projects
                ContentType.DASHBOARD -> R.drawable.ic_workapps_dashboard
                ContentType.DYNAMICVIEW -> R.drawable.ic_workapps_dynamic_view
                ContentType.WWW -> R.drawable.ic_workapps_link
                ContentType.FORM -> R.drawable.ic_workapps_form
                ContentType.ACTIONVIEW -> R.drawable.ic_workapps_list_action_view
                ContentType.REPORT -> R.drawable.ic_workapps_report
                ContentType.SHEET -> R.drawable.ic_workapps_sheet
                ContentType.UNKNOWN -> null
            }
        }

    }

    /**
     * Follows the page adapter's pattern, but the selection comes from currentPersona.
     */
    inner class PersonalListAdapter(
        private val _context: Context,
        private val _listOfPersona: List<Persona>
    ) : RecyclerView.Adapter<PersonalListAdapter.PersonaViewHolder>() {
        inner class PersonaViewHolder(
            val binding: WorkappPersonaItemBinding
        ) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonaViewHolder {
            return PersonaViewHolder(WorkappPersonaItemBinding.inflate(LayoutInflater.from(_context), parent, false))
        }

        override fun getItemCount(): Int {
            return _listOfPersona.size
        }

        override fun onBindViewHolder(holder: PersonaViewHolder, position: Int) {
            // Get persona data at the position we need to bind
            val persona = _listOfPersona[position]

            // Set the content into the item layout
            holder.binding.persona.text = persona.name

            // Set a click listener for each item
            holder.binding.root.setOnClickListener {
                 // callback is read at tap time, so one set after binding still receives taps; if
                 // none is set, the tap is dropped.
                 callback?.onPersonaClicked(persona)
            }
            holder.binding.root.isSelected = currentPersona == persona
        }

        fun getPersonaPosition(value: Persona?): Int? {
            // indexOf uses equals; its -1 for a missing or null value becomes null, so callers
            // skip scrolling.
            return _listOfPersona.indexOf(value).takeIf { it >= 0 }
        }

    }

    /**
     * The drawer only reports taps through this interface, so the implementer must assign
     * selectedPage or currentPersona itself for the highlight to change.
     */
    interface Callback {
        /**
         * Callback for persona selection
         * @param _currentPersona the selected persona
         */
        fun onPersonaClicked(_currentPersona: Persona)

        /**
         * Callback for page selection
         * @param page the selected page
         */
        fun onPageClicked(page: Page)
    }
}
