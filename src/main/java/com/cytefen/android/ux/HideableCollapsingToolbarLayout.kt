package com.cytefen.android.ux

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

class HideableCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    var ensureHides = false

    /**
     * While ensureHides is true, every minimum height is forced to 0 so the toolbar can collapse
     * fully. Changing the flag affects only later calls.
     */
    override fun setMinimumHeight(minHeight: Int) {
        super.setMinimumHeight(if (ensureHides) 0 else minHeight)
    }

}
