package com.cytefen.android.activity.sheet.view.grid

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.R

class FilterBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    private val filterNameView: TextView
    private val rowCountExpandedView: TextView
    private val rowCountCollapsedView: TextView
    private val disabledOverlayView: View

    // the % of height the filter bar is expanded
    // 0% will make it fully collapsed, and 100% will display it fully showing the fully visible height
    var expandedPercentage = 100f
        set(value) {
            // Each assignment resizes the bar at once, so an animation can drive it frame by
            // frame.
            field = value
            refreshHeight()
        }

    private val collapsedHeight: Int
    private val expandedHeight: Int

    /**
     * When true, the height is forced to 0%, overriding expandedPercentage.
     */
    var collapsed: Boolean = false
        set(value) {
            field = value
            refreshHeight()
        }

    var disabled = false
        set(value) {
            field = value
            disabledOverlayView.visibility = if (value) View.VISIBLE else View.GONE
        }

    // filter totals
    var totalRows = 0
        set(value) {
            field = value
            refreshRowCount()
        }
    var visibleRows = 0
        set(value) {
            field = value
            refreshRowCount()
        }

    var filterName: String = ""
        set(value) {
            field = value
            // An empty name shows the "unnamed filter" string instead of a blank label.
            filterNameView.text = if (value.isEmpty()) {
                resources.getString(R.string.filter_unnamed_filter)
            } else {
                value
            }
        }


    /**
     * A plurals resource id, formatted with visibleRows and totalRows, with totalRows choosing the
     * plural form.
     */
    var expandedRowStringPlurals: Int = R.plurals.filterbar_rowcount_expanded_rows
        set(value) {
            field = value
            refreshRowCount()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_filterbar, this, true)

        filterNameView = findViewById(R.id.filterbar_filtername)
        rowCountExpandedView = findViewById(R.id.filterbar_rowcount_expanded)
        rowCountCollapsedView = findViewById(R.id.filterbar_rowcount_collapsed)
        disabledOverlayView = findViewById(R.id.filterbar_disabled_overlay)

        collapsedHeight = resources.getDimensionPixelSize(R.dimen.filterbar_height_collapsed)
        expandedHeight = resources.getDimensionPixelSize(R.dimen.filterbar_height_expanded)
    }

    private fun refreshHeight() {
        // the expandedPercentage and collapsed boolean are two
        // different mechanisms controlling the height of the filterbar
        // expandedPercentage is for animating, and collapsed is for the final state.
        val rawPercent = if (collapsed) 0f else expandedPercentage
        // as we approach the upper range of our animation, fade in the expanded text and make the collapsed text invisible
        if (rawPercent >= 95) {
            rowCountExpandedView.visibility = View.VISIBLE
            rowCountCollapsedView.visibility = View.GONE
            rowCountExpandedView.alpha = (rawPercent - 95f) / 5f
        }
        // as we approach the lower range of our animation, fade in the collapsed text and make the expanded text invisible
        else if (rawPercent >= 80) {
            rowCountExpandedView.visibility = View.GONE
            rowCountCollapsedView.visibility = View.VISIBLE
            // Alpha falls from 1 at 80% toward 0 at 95%. For example, at 87.5% it is 1 - 7.5 / 15
            // = 0.5.
            rowCountCollapsedView.alpha = 1f - (rawPercent - 80f) / 15f
        } else {
            rowCountExpandedView.visibility = View.GONE
            rowCountCollapsedView.visibility = View.VISIBLE
            rowCountCollapsedView.alpha = 1f
        }
        // Linear between the two dimensions. With collapsed 40 px and expanded 100 px, 50% gives
        // 40 + 60 * 0.5 = 70, and toInt truncates any fraction.
        val rawHeight = (collapsedHeight + ((expandedHeight - collapsedHeight) * rawPercent / 100f)).toInt()
        // Relayout happens only on a real height change. The parent is remeasured at its current
        // size and laid out at once, so the new height shows without waiting for a layout pass.
        // This needs layoutParams set and a parent that is a View.
        if (layoutParams.height != rawHeight) {
            layoutParams.height = rawHeight
            with(parent as View) {
                measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                )
                layout(left, top, right, bottom)
            }
        }
    }

    private fun refreshRowCount() {
        // totalRows picks the plural form; the format arguments are visibleRows then totalRows.
        rowCountExpandedView.text = resources.getQuantityString(
            expandedRowStringPlurals,
            totalRows,
            visibleRows,
            totalRows
        )
        rowCountCollapsedView.text = resources.getQuantityString(R.plurals.filterbar_rowcount_collapsed,
            totalRows, visibleRows, totalRows)
    }
}
