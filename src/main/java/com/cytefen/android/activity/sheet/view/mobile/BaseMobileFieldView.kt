/*
 * Base for one field shown on a mobile card: a ConstraintLayout whose subclasses supply the title,
 * lock, formula and baseline views and fill them from FieldData in setData. Shared helpers set the
 * title text and its line limit, move the title horizontally by rewriting this layout's own
 * constraints, and toggle the lock icon and the column-type icons from the field data. As a
 * BitmapCache.LoadCallback it takes image load events, but onLoaded does nothing here.
 */
package com.cytefen.android.activity.sheet.view.mobile

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cytefen.android.R
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.ScaleType
import com.cytefen.android.ux.celldraw.CellStyleManager

abstract class BaseMobileFieldView(context: Context) : ConstraintLayout(context), BitmapCache.LoadCallback {

    var cellStyle: CellStyleManager.Style? = null
    var displayData: DisplayData? = null

    var isEditing: Boolean = false

    var title: CharSequence
        get() = titleText.text
        set(value) {
            titleText.text = value
        }

    /**
     * Right gives a bias of 1 and centre-horizontal gives 0.5. Every other value gives 0, which
     * pins the title to the start.
     */
    internal fun setTitleTextGravity(gravity: Int) {
        when (gravity) {
            Gravity.CENTER_HORIZONTAL -> {
                setTextTitleHorizontalBias(0.5f)
            }
            Gravity.RIGHT -> {
                setTextTitleHorizontalBias(1.0f)
            }
            else -> { // start + End
                setTextTitleHorizontalBias(0.0f)
            }
        }
    }

    /**
     * Copies this layout's current constraints, changes only the title's horizontal bias, and
     * applies them back.
     */
    private fun setTextTitleHorizontalBias(horizontalBias: Float) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.setHorizontalBias(R.id.title_text, horizontalBias)
        constraintSet.applyTo(this)
    }

    internal fun setTitleMaxLines(maxLines: Int) {
        titleText.maxLines = maxLines
    }

    abstract val titleText: TextView
    abstract val lockedImage: ImageView
    abstract val formulaImage: ImageView
    abstract val baselineImage: ImageView

    abstract fun setData(data: BaseMobileViewModel.FieldData)

    fun setLockedIconVisibilityByCellValue(data: BaseMobileViewModel.FieldData) {
        // The lock icon stays hidden whenever the value holds an image, even if the data asks for
        // it.
        val shouldShowLockIcon = data.shouldShowLockIcon && CellValue.getImage(data.value) == null
        lockedImage.visibility = if (shouldShowLockIcon) View.VISIBLE else View.GONE
    }

    /**
     * Baseline takes priority: a baseline column shows only the baseline icon, even when a formula
     * icon is requested.
     */
    fun setColumnTypeIconVisibility(shouldShowFormulaIcon: Boolean, isBaseline: Boolean) {
        baselineImage.visibility = if (isBaseline) View.VISIBLE else View.GONE
        formulaImage.visibility = if (shouldShowFormulaIcon && !isBaseline) View.VISIBLE else View.GONE
    }

    override fun onLoaded(imageId: String, width: Int, height: Int, scaleType: ScaleType) {}
}
