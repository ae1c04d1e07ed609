/*
 * Binds a contact picker list in which the user selects either email contacts or one name-only
 * entry, and selecting one kind clears the other. Selected email contacts live in a set and the
 * name-only choice lives in _nameOnlyContact. The click handlers set in onBindViewHolder route to
 * single selection or toggling, depending on allowMultipleSelections. Whenever the email selection
 * switches between empty and non-empty, filterOutNameOnlyContacts changes the email requirement
 * and re-runs the current filter. Selection counts are pushed to the listener through
 * updateQueryNumber, and getValue returns the final choice.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.R
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.contacts.model.MergedContactProvider
import com.cytefen.android.contacts.model.MergedContactsRecyclerAdapter
import com.cytefen.android.framework.model.ParsedContacts
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.text.Highlighter
import com.cytefen.android.util.StringUtil
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

class MobileViewContactListAdapter(private val _context: Context,
                                   selectedContacts: Array<Contact>?,
                                   private val _bitmapCache: BitmapCache,
                                   private val _listener: ContactListListener?, private
                                   val highlightColor: Int,
                                   userSettingsProvider: UserSettingsProvider,
                                   contactsRepository: ContactsRepository,
                                   contactsSearchRepository: ContactsSearchRepository,
                                   contactListParameters: ContactListParameters,
                                   private var _nameOnlyContact: String?) : MergedContactsRecyclerAdapter<ContactListItemViewHolder>(
    _context,
    MergedContactProvider.forContactCell(_context,
        userSettingsProvider,
        contactsRepository,
        contactsSearchRepository,
        contactListParameters.preferredOptions,
        selectedContacts?.toMutableList() ?: mutableListOf(),
        if (contactListParameters.showPreferredOnly) -1 else 1)) {

    /**
     * Deduplicated copy of the initial contacts; all later selection changes are made here.
     */
    private val selectedContacts = selectedContacts?.toMutableSet() ?: mutableSetOf()
    private val allowMultipleSelections = contactListParameters.allowMultipleSelections

    private val preferredContacts: ContactListOptions? = contactListParameters.preferredOptions
    private val multiSelectedDrawable = ResourcesCompat.getDrawable(_context.resources, R.drawable.ic_forms_checkbox_on, _context.theme)
    private val multiUnselectedDrawable = ResourcesCompat.getDrawable(_context.resources, R.drawable.ic_forms_checkbox_off, _context.theme)
    private val singleSelectedDrawable = ResourcesCompat.getDrawable(_context.resources, R.drawable.ic_forms_radio_on, _context.theme)
    private val singleUnselectedDrawable = ResourcesCompat.getDrawable(_context.resources, R.drawable.ic_forms_radio_off, _context.theme)

    /**
     * Used by clearSelection: for each preferred option it drops a matching contact from the email
     * selection, or clears the name-only choice when a preferred string equals it.
     */
    private val handlerUnselection = object : ContactListOptions.Handler {
        override fun handle(str: String) {
            if(str == this@MobileViewContactListAdapter._nameOnlyContact) {
                this@MobileViewContactListAdapter._nameOnlyContact = null
            }
        }
        override fun handle(contact: Contact?) {
            if(this@MobileViewContactListAdapter.selectedContacts.contains(contact)) {
                this@MobileViewContactListAdapter.selectedContacts.remove(contact)
            }
        }
    }
    fun ContactInfo.asContact() = Contact(email, name)
    fun ContactInfo.asContentDescription(): String = when {
        name.isNullOrBlank() -> email
        email.isNullOrBlank() -> name
        else -> name + ", " + email
    }

    /**
     * Substitutes an empty string when no name-only entry is chosen.
     */
    fun getValue(): ParsedContacts = ParsedContacts(selectedContacts.toList(), _nameOnlyContact?:"")

    fun ContactInfo.hasValidEmail(): Boolean = !email.isNullOrBlank()

    interface ContactListListener {
        fun onSingleItemSelected()
        fun updateQueryNumber(selectedPreferredContactCount: Int, totalPreferredContactCount: Int, selectedDisplayedContactCount: Int, totalDisplayedContactCount: Int)
    }

    init {
        // Passing the opposite of the current emptiness forces the comparison in
        // filterOutNameOnlyContacts to differ, so the email requirement is applied once to match
        // the initial selection.
        filterOutNameOnlyContacts(!this.selectedContacts.isEmpty())
    }

    fun clearSelection() {
        val emptyWasEmpty = selectedContacts.isEmpty()
        // Removes only selections that appear among the preferred options; the name-only choice is
        // cleared regardless just below.
        preferredContacts?.forEach(handlerUnselection)
        // Compares against the emptiness captured before removal, so the list is re-filtered only
        // if this call emptied the set.
        filterOutNameOnlyContacts(emptyWasEmpty)
        _nameOnlyContact = null
        updateQueryNumber()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactListItemViewHolder {
        val view = LayoutInflater.from(_context).inflate(R.layout.mobile_view_contact_list_item, parent, false)
        return ContactListItemViewHolder(view)
    }

    /**
     * Tapping the current name-only entry again clears it, and any other value replaces it; email
     * selections are dropped in both cases.
     */
    fun performSingleSelection(value: String) {
        selectedContacts.clear()
        if(_nameOnlyContact == value) {
            _nameOnlyContact = null
        } else {
            _nameOnlyContact = value
        }
        _listener?.onSingleItemSelected()
    }

    /**
     * Toggles within single mode: with {a} selected, tapping a leaves {} and tapping b gives {b}.
     */
    fun performSingleSelection(contact: Contact) {
        val isSelected = selectedContacts.contains(contact)
        selectedContacts.clear()
        _nameOnlyContact = null
        if(!isSelected)
            selectedContacts.add(contact)
        _listener?.onSingleItemSelected()
    }

    /**
     * Updates the checkbox image directly instead of rebinding the row.
     */
    fun toggleSelection(holder: ContactListItemViewHolder, contact: Contact) {
        _nameOnlyContact = null
        // Captured before the change so that filterOutNameOnlyContacts can detect a switch between
        // empty and non-empty.
        val hadNoContact = selectedContacts.isEmpty()
        if(selectedContacts.contains(contact)) {
            selectedContacts.remove(contact)
            holder.checkbox.setImageDrawable(multiUnselectedDrawable)
        } else {
            selectedContacts.add(contact)
            holder.checkbox.setImageDrawable(multiSelectedDrawable)
        }
        filterOutNameOnlyContacts(hadNoContact)
        updateQueryNumber()
    }

    override fun onBindViewHolder(holder: ContactListItemViewHolder, contact: ContactInfo) {
        val contactTemp = contact.asContact()
        holder.itemView.run {
            // Rows without an email are matched to the name-only choice by name; the other rows
            // are matched by membership in the set.
            isSelected = if(contact.hasValidEmail()) selectedContacts.contains(contactTemp) else contact.name == _nameOnlyContact
            contentDescription = contact.asContentDescription()
            // Rows without an email always use single selection, even when multiple selections are
            // allowed.
            if (!contact.hasValidEmail()) {
                setOnClickListener { _ -> performSingleSelection(contact.name) }
            } else {
                setOnClickListener { _ -> when (allowMultipleSelections) {
                        false -> performSingleSelection(contactTemp)
                        true -> toggleSelection(holder, contactTemp) }
                }
            }
        }

        holder.checkbox.run {
            val drawable = checkImage(contact.hasValidEmail(), holder.itemView.isSelected)
            // A null drawable from checkImage hides the icon entirely.
            if (drawable != null) {
                visibility = View.VISIBLE
                setImageDrawable(drawable)
            }
            else
                visibility = View.GONE
        }
        holder.textPrimary.setTextAndVisibility(Highlighter.highlight(contact.name, contact.nameSearchResult, highlightColor))
        holder.textSecondary.setTextAndVisibility(Highlighter.highlight(contact.email, contact.emailSearchResult, highlightColor))

        holder.face.run {
            setBitmapCache(_bitmapCache)
            if (contact.hasValidEmail()) {
                setContact(contactTemp, false)
            } else {
                // Rows without a valid email are drawn from the name; the !! throws if the name is
                // also null.
                setText(contact.name!!, false)
            }
        }
    }

    /**
     * In multiple mode, a row without an email gets null and therefore no icon, while single mode
     * always returns a radio state. For example, in multiple mode with no email and selected, it
     * returns null; in single mode with no email and selected, it returns the radio-on icon.
     */
    fun checkImage(hasValidEmail: Boolean, isSelected: Boolean): Drawable?
        = if (allowMultipleSelections) {
            if(hasValidEmail) {
                if(isSelected) {
                    multiSelectedDrawable
                }
                else{
                    multiUnselectedDrawable
                }
            } else null
        } else if(isSelected) {
            singleSelectedDrawable
        } else {
            singleUnselectedDrawable
        }

    /**
     * Uses the email only when the name is empty.
     */
    override fun convertToString(contactInfo: ContactInfo): String = if (StringUtil.isEmpty(contactInfo.name)) contactInfo.email!! else StringUtil.makeNonNull(contactInfo.name)!!

    /**
     * Re-reports the counts after each provider update, because the displayed total comes from
     * itemCount.
     */
    override fun onUpdate() {
        super.onUpdate()
        updateQueryNumber()
    }

    fun updateQueryNumber() {
        _listener?.updateQueryNumber(getSelectedPreferredContactCount(), getTotalPreferredContactCount(), getSelectedDisplayedContactCount(),
            getTotalDisplayedContactCount())
    }

    /**
     * Acts only on a transition. {} to {a} passes true to setRequireEmail and re-filters with the
     * current constraint, {a} to {a,b} does nothing, and {a} to {} passes false.
     */
    fun filterOutNameOnlyContacts(selectedContactsWasEmptyBefore: Boolean) {
        val selectedContactsIsEmpty = selectedContacts.isEmpty()
        if(selectedContactsWasEmptyBefore != selectedContactsIsEmpty) {
            setRequireEmail(!selectedContactsIsEmpty)
            setFilter(constraint)
        }
    }

    fun TextView.setTextAndVisibility(value: CharSequence?) {
        if(value != null && value.isNotEmpty()) {
            text = value
            visibility = View.VISIBLE
        } else {
            text = null
            visibility = View.GONE
        }
    }

    /**
     * Re-runs the filter with the given constraint and redraws all rows.
     */
    fun setFilter(newFilter: CharSequence?) {
        filter.filter(newFilter)
        notifyDataSetChanged()
    }

    //--------------------------Number of contacts-----------------------------------------

    internal fun getSelectedPreferredContactCount(): Int {
        // Walks the preferred options and counts strings equal to the name-only choice plus
        // contacts present in the selected set. Returns 0 when there are no preferred options.
        return preferredContacts?.let { options ->
            val handler = object : ContactListOptions.Handler {
                var count: Int = 0
                    private set

                override fun handle(str: String) {
                    if(str == _nameOnlyContact) {
                        ++count
                    }
                }

                override fun handle(contact: Contact) {
                    if(selectedContacts.contains(contact)) {
                        ++count
                    }
                }
            }
            options.forEach(handler)
            handler.count
        } ?: 0
    }

    /**
     * A name-only choice counts as exactly one and requires the email set to be empty; check
     * throws IllegalStateException otherwise.
     */
    internal fun getSelectedDisplayedContactCount(): Int = when {
        _nameOnlyContact != null -> {
            check(selectedContacts.isEmpty())
            1
        }
        else -> selectedContacts.size
    }
    internal fun getTotalPreferredContactCount(): Int = preferredContacts?.size() ?: 0
    /**
     * Counts the rows that the adapter currently reports.
     */
    internal fun getTotalDisplayedContactCount(): Int = itemCount
    //--------------------------------------------------------------------------------------

}
