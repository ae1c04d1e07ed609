/*
 * Creates rows for the merged contact adapter by inflating one layout resource. Both normal and
 * dropdown rows come from it. Binding and string conversion are left to subclasses.
 */
package com.cytefen.android.widgets.email

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cytefen.android.model.contacts.ContactInfo
import com.cytefen.android.model.contacts.MergedContactProvider

/**
 * An adapter for different views of contact data.
 */
abstract class ResourceMergedContactAdapter(
        context: Context, provider: MergedContactProvider, layout: Int) : MergedContactAdapter(context, provider) {
    private var mLayout = 0
    private var mDropDownLayout = 0
    private var mInflater: LayoutInflater

    init {
        mLayout = layout
        mDropDownLayout = layout
        // The inflater is fetched once from the constructor's context and reused for every row.
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun newView(context: Context, contact: ContactInfo, parent: ViewGroup): View {
        // Passing attachToRoot false applies the parent's layout params without adding the row to
        // the parent.
        return mInflater.inflate(mLayout, parent, false)
    }

    override fun newDropDownView(context: Context, contact: ContactInfo, parent: ViewGroup): View {
        return mInflater.inflate(mDropDownLayout, parent, false)
    }
}
