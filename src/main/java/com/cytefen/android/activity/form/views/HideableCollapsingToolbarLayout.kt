package com.cytefen.android.activity.form.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * [HideableCollapsingToolbarLayout] is a collapsing toolbar which hides its
 * [CollapsingToolbarLayout.getMinimumHeight] if [ensureHides] is set to true, overriding any
 * value set with an XML property.
 */
class HideableCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    var ensureHides = false

    override fun setMinimumHeight(minHeight: Int) {
        // While ensureHides is true, any minimum height, including one from XML, becomes 0.
        // Changing the flag only affects later calls.
        super.setMinimumHeight(if (ensureHides) 0 else minHeight)
    }
}
