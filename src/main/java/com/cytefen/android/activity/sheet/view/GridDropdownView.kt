/*
 * Builds a dropdown from the grid_picker_view layout: a vertical RecyclerView fed by a
 * caller-supplied adapter, an optional clear button, and an optional select-all button whose text,
 * icon and click action the caller sets. Child views are looked up once in init, after inflating,
 * so every setter works right after construction. The list's minimum width follows the clear
 * button's measured width.
 */
package com.cytefen.android.activity.sheet.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytefen.android.R

class GridDropdownView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView
    private val clearButton: View
    private val selectAllButton: View
    private val selectAllButtonText: TextView

    val isScrollBarEnabled: Boolean
        get() = recyclerView.isVerticalScrollBarEnabled

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        View.inflate(context, R.layout.grid_picker_view, this)

        // look up child views
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        clearButton = findViewById(R.id.clear_button)

        selectAllButton = findViewById(R.id.select_all_button)
        selectAllButtonText = findViewById(R.id.select_all_button_text)

        computeMinWidth()
    }

    fun setScrollBarEnabled(enabled: Boolean) {
        recyclerView.isVerticalScrollBarEnabled = enabled
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter = adapter
    }

    fun setClearButtonClickListener(onClickListener: OnClickListener?) {
        clearButton.setOnClickListener(onClickListener)
    }

    fun setClearButtonVisibility(visible: Boolean) {
        // GONE, not INVISIBLE, so a hidden button takes no space in the layout.
        clearButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSelectAllButtonVisibility(visible: Boolean) {
        selectAllButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Suppress("DEPRECATION")
    fun setupSelectAllButton(title: String, icon: Int, onClickListener: OnClickListener?) {
        selectAllButtonText.text = title
        // The icon resource goes at the start (left) edge, sized to its intrinsic bounds.
        selectAllButtonText.setCompoundDrawablesWithIntrinsicBounds(
            resources.getDrawable(icon, context.theme),
            null, null, null
        )
        selectAllButton.setOnClickListener(onClickListener)
    }

    /**
     * The [recyclerView] minimum width is sometimes smaller than the buttons, so it is raised to the clear button's width.
     */
    fun computeMinWidth() {
        // UNSPECIFIED lets the button report its natural width even before layout.
        clearButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        recyclerView.minimumWidth = clearButton.measuredWidth
    }
}
