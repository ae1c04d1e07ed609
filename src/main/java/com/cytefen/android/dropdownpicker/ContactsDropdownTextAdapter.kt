/*
 * Wraps ContactsDropdownAdapter, a RecyclerView adapter, as a ListView-style adapter, and passes
 * contact matching, the email requirement and filtering straight to it. The delegate creates and
 * binds the row views, and the holder is kept in each view's tag. The delegate's full-change
 * notifications are forwarded through an observer held in a field, so unregisterObserver can
 * detach it later.
 */
package com.cytefen.android.dropdownpicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.Assume
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

class ContactsDropdownTextAdapter(
    context: Context,
    userSettingsProvider: UserSettingsProvider,
    contactsRepository: ContactsRepository,
    contactsSearchRepository: ContactsSearchRepository,
    options: ContactListOptions?,
    selectedContacts: List<Contact>?,
    contactListSettings: ContactListSettings,
    onOptionSelectListener: OnContactSelectListener
) : BaseAdapter(), DropdownAdapter {
    private val delegatedAdapter: ContactsDropdownAdapter
    /**
     * Kept so the same instance can be passed to unregisterAdapterDataObserver. Until then, the
     * delegate keeps a reference to this adapter.
     */
    private val observer: RecyclerView.AdapterDataObserver

    init {
        delegatedAdapter = ContactsDropdownAdapter(
            context,
            userSettingsProvider,
            contactsRepository,
            contactsSearchRepository,
            selectedContacts,
            options,
            contactListSettings,
            onOptionSelectListener
        )

        observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }
        }
        delegatedAdapter.registerAdapterDataObserver(observer)
    }

    fun getMatchingContact(rawContact: Contact): Contact {
        return delegatedAdapter.getMatchingContact(rawContact)
    }

    fun unregisterObserver() {
        delegatedAdapter.unregisterAdapterDataObserver(observer)
    }

    fun setRequireEmail(requireEmail: Boolean) {
        delegatedAdapter.setRequireEmail(requireEmail)
    }

    override fun getFilter(): Filter {
        return delegatedAdapter.filter
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return delegatedAdapter.itemCount
    }

    override fun getItem(position: Int): Void? {
        return null // not used
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A non-null convertView is taken to come from an earlier call here, carrying its
        // ContactDropdownViewHolder in the tag set below.
        val viewHolder: RecyclerView.ViewHolder = if (convertView == null) {
            delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))!!
        } else {
            convertView.tag as ContactDropdownViewHolder
        }

        delegatedAdapter.onBindViewHolder(Assume.notNull(viewHolder) as ContactDropdownViewHolder, position)

        // Stores the holder so the next getView for a recycled view skips inflation and the view
        // lookups.
        viewHolder.itemView.tag = viewHolder
        return viewHolder.itemView
    }
}
