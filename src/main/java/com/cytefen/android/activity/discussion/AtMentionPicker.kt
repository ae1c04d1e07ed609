/*
 * Shows a list of contacts for an @-mention and hands the tapped contact's email to a pick
 * handler. init builds the contact provider for a sheet and then applies an empty filter. Each
 * setFilter call either shows cached results at once or starts a query. That query's result is
 * cached by filter and shown only if its filter is still current. A one-second fallback refresh
 * shows whatever is cached by then. The adapter highlights the first collated match of the filter
 * in each name and email.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.util.AttributeSet
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.cytefen.android.R
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.contacts.model.MergedContactProvider
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.NO_SHEET_ID
import com.cytefen.android.model.Session
import com.cytefen.android.model.SheetId
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.text.CollatedSearch
import com.cytefen.android.text.Highlighter

import java.text.Collator
import java.text.RuleBasedCollator

class AtMentionPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * When set, onMeasure passes it as an AT_MOST height. With 400, for example, the list can be
     * shorter than 400 but never taller. When null, the parent's height spec is used unchanged.
     */
    var maxHeight: Int? = null
    private lateinit var session: Session
    /**
     * Queries run only while this is a valid id, so setFilter calls made before init never query.
     */
    private var sheetId: SheetId = NO_SHEET_ID // set in init()
    private var currentFilter: String = ""
    private var contactProvider: MergedContactProvider? = null
    /**
     * Holds results for up to 50 distinct filter strings, keyed by the exact filter text.
     */
    private val resultsCache = LruCache<String, List<ContactInfo>>(50)
    lateinit var bitmapCache: BitmapCache
    /**
     * The pending fallback refresh, if any. Its run clears this reference.
     */
    private var throttledRefresh: ThrottledRefresh? = null

    init {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Items fill from the bottom of the view, so a short list sits against the lower edge.
        linearLayoutManager.stackFromEnd = true
        layoutManager = linearLayoutManager
        adapter = AtMentionAdapter()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        maxHeight?.let {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(it, MeasureSpec.AT_MOST))
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Scrolls back to the first item, then shows results for the filter. On a cache hit the list
     * updates at once. On a miss, a query starts and its callback caches the result under that
     * filter. Without a provider and a valid sheet id, nothing is queried.
     */
    fun setFilter(filter: String) {
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        currentFilter = filter
        val atMentionAdapter = adapter as AtMentionAdapter
        val prefetchedData = resultsCache[filter]
        if (prefetchedData != null) {
            updateAdapterData(atMentionAdapter)
        } else {
            // Refresh after a delay in case the query hasn't returned by then
            if (contactProvider != null && sheetId.isValid) {
                contactProvider!!.makeQuery { result ->
                    resultsCache.put(filter, result.current)
                    // Typing "a" then "ab" means a late result for "a" is cached without touching
                    // the list, because it no longer matches currentFilter.
                    if (currentFilter == filter) {
                        // The real result arrived, so the pending fallback is removed before the
                        // list is shown.
                        cancelDelayedRefresh()
                        updateAdapterData(atMentionAdapter)
                    }
                }.perform(filter)
                // If the query is slow, after one second the list shows what is cached for the
                // current filter. That is an empty list if nothing has arrived yet.
                postDelayedRefresh()
            }
        }
    }

    /**
     * Reads currentFilter rather than the filter that triggered the call, so a late refresh shows
     * data for the current text.
     */
    private fun updateAdapterData(atMentionAdapter: AtMentionAdapter) {
        val filter = currentFilter
        val data = resultsCache[filter] ?: emptyList()
        atMentionAdapter.update(filter, data)
    }

    /**
     * At most one fallback is pending, since any earlier one is removed before the new one is
     * posted.
     */
    private fun postDelayedRefresh() {
        cancelDelayedRefresh()
        val throttledRefresh = ThrottledRefresh()
        this.throttledRefresh = throttledRefresh
        postDelayed(throttledRefresh, 1000)
    }

    private fun cancelDelayedRefresh() {
        throttledRefresh?.let {
            removeCallbacks(it)
        }
    }

    /**
     * Keeps one snapshot of filter and results. update replaces both and redraws every row.
     */
    class AtMentionAdapter : RecyclerView.Adapter<AtMentionAdapter.ViewHolder>() {
        private var filter: String = ""
        private var data: List<ContactInfo> = emptyList()
        var pickHandler: ((String) -> Unit)? = null
        /**
         * Must be set before holders are created, because each holder reads it only once, in its
         * init.
         */
        var bitmapCache: BitmapCache? = null

        fun update(filter: String, data: List<ContactInfo>) {
            this.data = data
            this.filter = filter
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.contact_picker_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val name = data[position].name
            val email = data[position].email
            setFilteredText(holder.primaryTextView, name)
            setFilteredText(holder.secondaryTextView, email)
            holder.faceView.setContactInfo(data[position], false)
            holder.itemView.setOnClickListener {
                // Rows with a null or blank email do nothing when tapped.
                if (!email.isNullOrBlank()) {
                    pickHandler?.invoke(email)
                }
            }
        }

        /**
         * Hides the view for null or empty text. With a non-empty filter, finds the first match
         * using a primary-strength collator, which ignores differences such as case and accents.
         * That match is highlighted in the theme's primary colour.
         */
        fun setFilteredText(textView: TextView, text: String?) {
            if (text.isNullOrEmpty()) {
                textView.visibility = View.GONE
            } else {
                if (filter.isNotEmpty()) {
                    val collator = Collator.getInstance()
                    collator.strength = Collator.PRIMARY
                    val filterEngine = CollatedSearch(collator as RuleBasedCollator)
                    val highlightColor =
                        MaterialColors.getColor(textView, R.attr.colorPrimary)
                    val offset = filterEngine.findFirst(text, filter)
                    textView.text = Highlighter.highlight(text, offset, highlightColor)
                } else {
                    textView.text = text
                }
                // Visibility is set again because a recycled view may have been hidden for an
                // earlier row.
                textView.visibility = View.VISIBLE
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            val primaryTextView: TextView = itemView.findViewById(R.id.text_primary)
            val secondaryTextView: TextView = itemView.findViewById(R.id.text_secondary)
            val faceView: FaceView = itemView.findViewById(R.id.face)

            init {
                bitmapCache?.let {
                    faceView.setBitmapCache(it)
                }
            }
        }
    }

    /**
     * Stores the session and sheet and builds the merged contact provider for that sheet's
     * mentions. It then gives the adapter the bitmap cache and loads results for the empty filter.
     */
    fun init(
        session: Session,
        sheetId: SheetId,
        bitmapCache: BitmapCache,
        contactsSearchRepository: ContactsSearchRepository
    ) {
        this.session = session
        this.sheetId = sheetId
        contactProvider = MergedContactProvider.forSharedUserMention(
            contactsSearchRepository,
            sheetId.asLong()
        )
        (adapter as AtMentionAdapter).bitmapCache = bitmapCache
        setFilter("")
    }

    fun setPickHandler(handler: ((String) -> Unit)) {
        (adapter as AtMentionAdapter).pickHandler = handler
    }

    /**
     * The delayed fallback: it clears its own reference, shows what is cached for the current
     * filter and scrolls back to the first item.
     */
    private inner class ThrottledRefresh : Runnable {
        override fun run() {
            throttledRefresh = null
            updateAdapterData(adapter as AtMentionAdapter)
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        }
    }
}
