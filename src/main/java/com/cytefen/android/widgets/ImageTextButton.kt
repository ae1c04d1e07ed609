/*
 * Builds its children from XML attributes once, in init, which all three constructors call; a view
 * built from code alone gets no attributes and style 0. An ImageView is added only when
 * itb_drawable is set, and a TextView is always added after it, so the text is the first or second
 * child. Nothing is read again later, so attribute changes need a new view.
 */
package com.cytefen.android.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cytefen.android.R

/**
 * Custom button that places an image view left of an auto scaling text view. Useful for aligning multiple buttons as a group.
 * Should be aligned so the buttons can horizontally expand.
 */
class ImageTextButton : LinearLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet? = null, defStyle: Int = 0) {
        orientation = HORIZONTAL
        // defStyle is passed as the default style attribute with no default style resource. The
        // TypedArray must stay unrecycled until the last read below.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton, defStyle, 0)

        val margin = a.getDimensionPixelSize(R.styleable.ImageTextButton_itb_drawableMargin, 0)

        if (a.hasValue(R.styleable.ImageTextButton_itb_drawable )) {
            val imageView = ImageView(context)
            imageView.setImageDrawable(a.getDrawable(R.styleable.ImageTextButton_itb_drawable))
            imageView.scaleType = ImageView.ScaleType.CENTER
            val layoutParams = generateDefaultLayoutParams()
            // The margin from itb_drawableMargin is applied only as the image's right margin,
            // separating it from the text; without a drawable it has no effect.
            layoutParams.setMargins(0, 0, margin, 0)
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            addView(imageView, layoutParams)
        }

        // Index 3 of the ImageTextButton styleable is the text appearance
        val appearance = when {
            a.hasValue(3) ->
                a.getResourceId(3, 0)
            else -> {
                val appearanceValue = TypedValue()
                // Without the attribute, the theme's textAppearanceSmall is resolved, following
                // references; if the theme lacks it, the appearance ID stays 0.
                if (context.theme.resolveAttribute(android.R.attr.textAppearanceSmall, appearanceValue, true))
                    appearanceValue.resourceId
                else
                    0
            }
        }

        val textView = TextView(context)
        textView.setTextAppearance(appearance)
        textView.setSingleLine(false)
        textView.gravity = Gravity.START
        textView.setBackgroundColor(Color.TRANSPARENT)
        // The text colour is overridden only when itb_textColor is given; otherwise the colour
        // from the appearance stays.
        a.getColorStateList(R.styleable.ImageTextButton_itb_textColor)?.let {
            textView.setTextColor(it)
        }

        textView.text = a.getString(R.styleable.ImageTextButton_itb_text)
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.setMargins(0,0,0,0)
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        addView(textView, layoutParams)

        a.recycle()
    }
}
