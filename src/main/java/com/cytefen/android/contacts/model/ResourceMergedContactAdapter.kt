/*
 * Inflates one layout resource for both regular and drop-down rows, so subclasses only convert and
 * bind contacts. The inflater is looked up once from the context when the adapter is created.
 */
package com.cytefen.android.contacts.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Subclass that inflates a single layout resource for both item and drop-down views.
 */
abstract class ResourceMergedContactAdapter(context: Context, provider: MergedContactProvider, layout: Int) : MergedContactAdapter(context, provider) {
    private var mLayout: Int = 0
    private var mDropDownLayout: Int = 0

    private val mInflater: LayoutInflater

    init {
        // Both fields take the same resource, so the drop-down view looks the same as the regular
        // row.
        mLayout = layout
        mDropDownLayout = layout
        this.mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Ignores the contact. Inflating with attachToRoot false lets the parent attach the view
     * itself, and binding happens later in bindView.
     */
    override fun newView(context: Context, contact: ContactInfo, parent: ViewGroup): View {
        return mInflater.inflate(mLayout, parent, false)
    }

    override fun newDropDownView(context: Context, contact: ContactInfo, parent: ViewGroup): View {
        return mInflater.inflate(mDropDownLayout, parent, false)
    }
}
