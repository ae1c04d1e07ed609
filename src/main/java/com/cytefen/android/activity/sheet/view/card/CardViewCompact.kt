/*
 * Compact card layout. It inflates view_card_compact into itself, takes its title view from that
 * layout, and limits the bold title to two lines.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.cytefen.android.R
import com.cytefen.android.cellview.CellView
import com.cytefen.android.ux.celldraw.CellStyleManager.Style

class CardViewCompact @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    override val cardTitleStyle by lazy {
        Style.Builder(cellStyle).setTextStyle(true, false, false, false, true).setMaxLines(2).build()
    }

    override val titleView: CellView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_card_compact, this, true)
        // The overflow icon opens the card menu through onCardClicked, which is read at click
        // time, so it must be set before any tap.
        findViewById<ImageView>(R.id.card_overflow).setOnClickListener { this@CardViewCompact.onCardClicked.onCardMenuClicked(this) }
        titleView = findViewById(R.id.title)
    }
}
