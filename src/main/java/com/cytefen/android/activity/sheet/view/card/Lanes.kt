/*
 * Builds lane header text. The formatted title is measured against the available width, and if it
 * does not fit, only the lane name is ellipsized. A symbol image can be added in front as a span
 * on a placeholder character, and its width is taken out of the space for the text. Also included
 * are a conversion of ContactListOptions into a Contact list, a no-lane index constant, and
 * LaneIndex lookup into lane lists.
 */
package com.cytefen.android.activity.sheet.view.card

import android.content.res.Resources
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import com.cytefen.android.R
import com.cytefen.smsheet.Contact
import com.cytefen.smsheet.ContactListOptions

fun createLaneTitleWithSymbol(
    icon: Bitmap,
    paint: TextPaint,
    resources: Resources,
    laneName: String,
    laneSize: Int,
    availableWidth: Int,
    isRtl: Boolean
): CharSequence {
    val symbolSpan = LaneImageSpan(icon)
    // Uses the span's reported width as the symbol size. createLaneTitle subtracts it from the
    // width for the text.
    val iconSize = symbolSpan.getSize(paint, null, 0, 0, null)
    val label = createLaneTitle(resources, iconSize, laneName, laneSize, availableWidth, paint)
    return SpannableStringBuilder()
        .append(if (isRtl) 0x200F.toChar().toString() else 0x200E.toChar().toString()) // directional mark matching the layout direction
        .append(0xA0.toChar().toString()) // placeholder character that carries the symbol image
        .apply { setSpan(symbolSpan, length - 1, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
        .append(' ')
        .append(label)
}

fun createLaneTitle(
    resources: Resources,
    symbolSize: Int,
    laneName: String,
    numberOfCards: Int,
    availableWidth: Int,
    paint: TextPaint
): String {
    val taskNameForWidthCheck = resources.getString(R.string.lane_title, laneName, numberOfCards)
    val taskNameWidth = paint.measureText(taskNameForWidthCheck)
    // Example: an available width of 300 with a 40-pixel symbol leaves 260. A title measuring 320
    // then takes the ellipsizing branch.
    val availableWidthForText = availableWidth.toFloat() - symbolSize
    return if (availableWidthForText >= taskNameWidth) {
        taskNameForWidthCheck
    } else {
        // the title doesn't fit: ellipsize the lane name, keeping room for an ellipsis
        // and the text from the last space to the end of the title
        val lastSpacePos = taskNameForWidthCheck.lastIndexOf(' ')
        // The part from the last space to the end of the formatted title is kept whole. Its width,
        // plus the ellipsis, is reserved before the lane name is truncated to the remaining width.
        val substring = TextUtils.substring(taskNameForWidthCheck, lastSpacePos, taskNameForWidthCheck.length)
        val ellipses = "…"
        val maxWidth: Float = availableWidthForText - paint.measureText(ellipses + substring)
        val ellipsizedTaskName = TextUtils.ellipsize(laneName, paint, maxWidth, TextUtils.TruncateAt.END)
        resources.getString(R.string.lane_title, ellipsizedTaskName, numberOfCards)
    }
}

/**
 * Plain strings become Contacts whose two fields both hold that string. Contact entries are added
 * as they are, in the order forEach visits them.
 */
fun ContactListOptions.getContacts(): List<Contact> {
    if (size() == 0) {
        return emptyList()
    }

    val ret = ArrayList<Contact>()
    val handler = object : ContactListOptions.Handler {

        override fun handle(str: String) {
            ret.add(Contact(str, str))
        }

        override fun handle(contact: Contact) {
            ret.add(contact)
        }

    }
    forEach(handler)
    return ret
}

/**
 * A sentinel for no lane: it marks the absence of a hover and clears the hover highlight.
 */
val NO_LANE_INDEX = LaneIndex(-1)

operator fun List<LaneViewModel>.get(lane: LaneIndex): LaneViewModel {
    return this[lane.toInt()]
}
