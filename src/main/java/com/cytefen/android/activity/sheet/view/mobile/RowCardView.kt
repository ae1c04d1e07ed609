package com.cytefen.android.activity.sheet.view.mobile

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface

import com.cytefen.android.util.FontUtil
import com.cytefen.android.ux.celldraw.CellStyleManager

@SuppressLint("ResourceType")
internal fun Resources.Theme.styleFromResource(styleId: Int, maxLines: Int = 2): CellStyleManager.Style {
    val newStyleBuilder = CellStyleManager.Style.Builder()
    // The order of this array fixes the indices below: 0 textSize, 1 textStyle, 2 textColor, 3
    // background.
    val typedArray = this.obtainStyledAttributes(styleId, intArrayOf(android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.background))
    try {
        val styleAttribute = typedArray.getInt(1, 0)
        // Yields -1 when unset; only a positive converted size is applied, otherwise the builder
        // keeps its default.
        val pixelSize = typedArray.getDimensionPixelSize(0, -1)
        val fontSize = FontUtil.pixelToServerFontSize(this, resources, pixelSize)
        if (fontSize > 0) {
            newStyleBuilder.setFontSize(fontSize)
        }

        // Only bold and italic come from the style; the other text flags are always false.
        return newStyleBuilder.setTextStyle((styleAttribute and Typeface.BOLD) != 0, (styleAttribute and Typeface.ITALIC) != 0, false, false, false)
                .setTextColor(typedArray.getColor(2, Color.BLACK))
                .setBackgroundColor(typedArray.getColor(3, Color.WHITE))
                .setMaxLines(maxLines)
                .build()
    } finally {
        // Runs even if building throws, so the TypedArray is always recycled.
        typedArray.recycle()
    }
}
