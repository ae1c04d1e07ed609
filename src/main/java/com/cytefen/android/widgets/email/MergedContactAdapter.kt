/*
 * A BaseAdapter base class for contact lists fed by a MergedContactFilter. The filter is built
 * over the given provider and reports results through its Client callbacks. Those callbacks
 * replace the cached list and notify attached views. getCount, getItem, getView and
 * getDropDownView all read that cached list. Subclasses create and bind the views and give the
 * filter a string form for each contact. close releases the filter.
 */
package com.cytefen.android.widgets.email

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable

import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.model.contacts.MergedContactFilter
import com.cytefen.android.model.contacts.MergedContactProvider

/**
 * An adapter for different views of contact data.
 */
abstract class MergedContactAdapter(
        context: Context, provider: MergedContactProvider) : BaseAdapter(), Filterable, AutoCloseable {

    private val _context: Context
    private val _filter: MergedContactFilter
    private var _data: List<ContactInfo>? = null // the first load hasn't yet occurred - don't display data

    init {

        _context = context

        // Both load and update callbacks go through reloadData. The constraint and the
        // initial-load flag are passed along, but reloadData acts only on the data.
        _filter = MergedContactFilter(provider, object : MergedContactFilter.Client {
            override fun onInitialLoad(constraint: CharSequence?, data: List<ContactInfo>?) {
                reloadData(true, constraint, data)
            }

            override fun onUpdate(data: List<ContactInfo>?) {
                reloadData(false, null, data)
            }

            override fun convertToString(contactInfo: ContactInfo): CharSequence {
                return this@MergedContactAdapter.convertToString(contactInfo)
            }

        })
    }

    override fun close() {
        _filter.close()
    }

    final override fun hasStableIds(): Boolean {
        return false
    }

    final override fun getCount(): Int {
        // Reports zero while _data is null, which is before the first load or after a null result.
        return _data?.size ?: 0
    }

    final override fun getItem(position: Int): ContactInfo? {
        return _data?.get(position)
    }

    final override fun getItemId(position: Int): Long {
        return 0 //unsupported
    }

    final override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        _data?.let {
            if (position > it.size) {
                throw IllegalStateException("invalid position $position")
            }

            // Reuses convertView when one is given and otherwise asks the subclass for a new view.
            // In both cases bindView fills the view from the contact at this position.
            val view: View = convertView ?: newView(_context, it[position], parent)
            bindView(view, _context, it[position])

            return view
        } ?: run {
            throw IllegalStateException("invalid position $position")
        }
    }

    final override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // Unlike getView, this returns null instead of throwing when no data is loaded.
        return _data?.let {
            val contact = it[position]
            val view = convertView ?: newDropDownView(_context, contact, parent)
            bindView(view, _context, contact)

            view
        }
    }

    final override fun getFilter(): Filter {
        return _filter
    }

    private fun reloadData(newConstraint: Boolean, constraint: CharSequence?, data: List<ContactInfo>?) {
        // A non-null list replaces the cache and signals a content change. A null list clears the
        // cache and invalidates the data set, so attached views treat the adapter as having no
        // valid data.
        data?.let {
            _data = data
            notifyDataSetChanged()
        } ?: run {
            _data = null
            notifyDataSetInvalidated()
        }
    }

    protected abstract fun convertToString(contact: ContactInfo): CharSequence
    protected abstract fun newView(context: Context, contact: ContactInfo, parent: ViewGroup): View
    protected abstract fun bindView(view: View?, context: Context, contact: ContactInfo)
    protected abstract fun newDropDownView(context: Context, contact: ContactInfo, parent: ViewGroup): View

}
