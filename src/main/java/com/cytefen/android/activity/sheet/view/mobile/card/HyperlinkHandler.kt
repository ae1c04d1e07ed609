/*
 * Combines hyperlink-event and click listening into one handler type.
 */
package com.cytefen.android.activity.sheet.view.mobile.card

import android.view.View

import com.cytefen.android.cellview.CellHyperlinkListener

interface HyperlinkHandler : CellHyperlinkListener, View.OnClickListener
