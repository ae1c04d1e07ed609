/*
 * Wraps the RecyclerView-based ContactsDropdownAdapter in the ListAdapter and Filterable contract
 * used by auto-complete views. Count, row creation, binding and filtering are all delegated. An
 * AdapterDataObserver forwards the delegate's change notices as notifyDataSetChanged, so the list
 * side refreshes too. Calling unregisterObserver detaches this adapter from the delegate.
 */
package com.cytefen.android.widgets.picker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.model.Session
import com.cytefen.android.util.Assume
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

class ContactsDropdownTextAdapter(
        context: Context,
        session: Session,
        options: ContactListOptions?,
        selectedContacts: List<Contact>?,
        contactListSettings: ContactListSettings,
        onOptionSelectListener: OnContactSelectListener
) : BaseAdapter(), DropdownAdapter {

    fun getMatchingContact(rawContact: Contact): Contact {
        return _delegatedAdapter.getMatchingContact(rawContact)
    }

    /**
     * Only onChanged is overridden, so the delegate's item-range notices are not forwarded.
     */
    private val _observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            notifyDataSetChanged()
        }
    }

    fun unregisterObserver() {
        if (_observer != null) {
            _delegatedAdapter.unregisterAdapterDataObserver(_observer)
        }
    }
    private val _delegatedAdapter: ContactsDropdownAdapter

    /**
     * Initializers run in declaration order, so _observer, declared above this block, is already
     * built when it is registered here.
     */
    init {
        _delegatedAdapter = ContactsDropdownAdapter(context,
                session,
                selectedContacts,
                options,
                contactListSettings,
            onOptionSelectListener)
        _delegatedAdapter.registerAdapterDataObserver(_observer)
    }

    fun setRequireEmail(requireEmail: Boolean) {
        _delegatedAdapter.setRequireEmail(requireEmail)
    }

    /**
     * Items are not exposed through the list interface, and every position yields null.
     */
    override fun getItem(position: Int): Nothing? {
        return null

    }

    override fun getCount(): Int {
        return _delegatedAdapter.itemCount
    }

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, so an id changes whenever filtering reorders the list.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View{
        val holder: ContactDropdownViewHolder
        // New rows get a holder from the delegate. Recycled rows carry their holder in the view
        // tag, which is set below after each bind. A convertView with no tag throws.
        if (convertView == null){
            holder = _delegatedAdapter.onCreateViewHolder(parent, getItemViewType(position))
        } else {
            holder = (convertView.tag ?: throw NullPointerException("null cannot be cast to non-null type com.cytefen.android.widgets.picker.ContactDropdownViewHolder")) as ContactDropdownViewHolder
        }
        Assume.notNull(holder)
        _delegatedAdapter.onBindViewHolder(holder, position)
        holder.itemView.tag = holder

        return  holder.itemView
    }

    override fun getFilter(): Filter {
        return _delegatedAdapter.filter
    }

}
