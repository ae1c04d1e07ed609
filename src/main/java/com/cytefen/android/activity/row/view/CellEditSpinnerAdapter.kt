/*
 * Feeds a list of string options, with optional image resources, to an Android spinner, adding a
 * blank placeholder at index 0 of both lists. setOptions builds the lists; before that getCount is
 * zero and rows show no text. getView and getDropDownView both go through createView, which reuses
 * or inflates a row and then fills its image and text. In the collapsed view, every position after
 * 0 goes through the replaceable currentValueInit callback with the position shifted down by one.
 */
package com.cytefen.android.activity.row.view

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.cytefen.android.R

class CellEditSpinnerAdapter(private val _typeface: Typeface) : BaseAdapter() {
    private var _spinnerOptions: MutableList<String>? = null
    /**
     * When set, indexed by the same positions as _spinnerOptions, so each image lines up with the
     * option at that index.
     */
    private var _spinnerImageOptions: IntArray? = null
    // Receives positions shifted down by one, so skip past the placeholder entry at index 0
    var currentValueInit: (position: Int, textView: TextView) -> Unit = { position, textView ->
        textView.text = _spinnerOptions!![position + 1]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, R.layout.view_symbol_spinner_row, false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, R.layout.view_symbol_spinner_row_dropdown, true)
    }

    override fun getItem(position: Int): Any? {
        // Gives null when options are unset or empty; otherwise the entry at that position, so
        // position 0 yields the placeholder "".
        return _spinnerOptions?.let { if (it.isEmpty()) null else _spinnerOptions!![position] }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return if (_spinnerOptions != null) _spinnerOptions!!.size else 0
    }

    fun setOptions(modelOptions: Array<String>?, imageOptions: IntArray?) {
        _spinnerOptions = getSpinnerOptionsFromModelOptions(modelOptions)
        _spinnerImageOptions = getSpinnerImageOptionsFromModelImageOptions(imageOptions)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup, rowLayout: Int, isDropDown: Boolean): View {
        var view: View
        val textView: TextView
        var symbolText: String?
        if (convertView != null) {
            view = convertView
            textView = view.findViewById<View>(R.id.symbol_text) as TextView
        } else {
            view = LayoutInflater.from(parent.context).inflate(rowLayout, parent, false)
            textView = view.findViewById<View>(R.id.symbol_text) as TextView
            // The typeface is applied only to newly inflated rows; recycled rows keep the one set
            // when they were inflated.
            textView.typeface = _typeface
        }
        val imageView = view.findViewById<View>(R.id.symbol_image) as ImageView
        if (_spinnerImageOptions != null) {
            imageView.setImageResource(_spinnerImageOptions!![position])
        } else {
            // With no image options, the image takes no space in the row.
            imageView.visibility = View.GONE
        }
        if (_spinnerOptions != null) {
            if (isDropDown) {
                symbolText = _spinnerOptions!![position]
                textView.text = symbolText
            } else if (position == 0) {
                symbolText = _spinnerOptions!![position]
                textView.text = symbolText
            } else {
                // With options ["a","b"], stored as ["","a","b"], collapsed position 2 passes 1,
                // and the default callback reads index 2, "b".
                currentValueInit(position - 1, textView)
            }
        }
        return view
    }

    private fun getSpinnerOptionsFromModelOptions(modelOptions: Array<String>?): MutableList<String>? {
        if (modelOptions == null) {
            return null
        }

        // Index 0 is an empty placeholder entry
        val length = modelOptions.size + 1
        val spinnerOptions = ArrayList<String>(length)
        // For input ["a","b"], length is 3 and the result is ["","a","b"].
        for (i in 0 until length) {
            spinnerOptions.add(if (i == 0) "" else modelOptions[i - 1])
        }

        return spinnerOptions
    }

    private fun getSpinnerImageOptionsFromModelImageOptions(modelImageOptions: IntArray?): IntArray? {
        modelImageOptions ?: return null

        // Index 0 gets a transparent placeholder image
        val spinnerImageOptions = IntArray(modelImageOptions.size + 1)
        spinnerImageOptions[0] = android.R.color.transparent
        // Copies source entries into positions 1 to size, keeping image i in line with option i
        // after both lists gain the placeholder.
        System.arraycopy(modelImageOptions, 0, spinnerImageOptions, 1, modelImageOptions.size)

        return spinnerImageOptions
    }
}
