/*
 * A compound view that inflates its own layout into itself. It fills its image and text from the
 * XML attributes given where the view is declared.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytefen.android.R

class LandingPageBlockView constructor(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    init {
        // Only attrs is passed, so defStyleAttr stays 0 and no default style attribute applies.
        init(attrs)
    }

    private fun init(attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        LayoutInflater.from(context).inflate(R.layout.view_landing_page_block, this, true)
        val typed = context.obtainStyledAttributes(attrs, R.styleable.LandingPageBlockView, defStyleAttr, 0)
        findViewById<ImageView>(R.id.image)
                .apply {
                    setImageDrawable(typed.getDrawable(R.styleable.LandingPageBlockView_imageSource))
                    // Clips the drawable to the view's outline, so a rounded background shape also
                    // rounds the image.
                    clipToOutline = true
                }
        findViewById<TextView>(R.id.text).apply {
            text = typed.getString(R.styleable.LandingPageBlockView_textDescription)
        }
        // The TypedArray has to be recycled after its last read, so this comes after both
        // attributes are applied.
        typed.recycle()
    }
}
