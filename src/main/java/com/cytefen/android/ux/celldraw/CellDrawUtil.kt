package com.cytefen.android.ux.celldraw

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import com.cytefen.android.ux.R
import com.cytefen.smsheet.DisplayValue
import com.cytefen.smsheet.HorizontalAlign
import com.cytefen.smsheet.VerticalAlign
import gnu.trove.map.TIntObjectMap
import gnu.trove.map.hash.TIntObjectHashMap
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

object CellDrawUtil {

    /**
     * Computes the scaled width and height for the specified ImageReference object to display it within the
     * specified bounds, preserving the aspect ratio.
     *
     * @param image the ImageReference object to scale
     * @param left allowed left coordinate for the image
     * @param top allowed top coordinate for the image
     * @param right allowed right coordinate for the image
     * @param bottom allowed bottom coordinate for the image
     * @return true if either the scaled width or height differ from their previous values.
     */
    @JvmStatic
    fun calculateImageScaledSize(image: ImageReference, left: Float, top: Float, right: Float, bottom: Float): Boolean {
        // The float extents are rounded to whole pixels first. For example, left 10.4 and right
        // 110.6 give 100.2, which becomes 100.
        return calculateImageScaledSize(image, (right - left).roundToInt(), (bottom - top).roundToInt())
    }

    /**
     * Computes the scaled width and height for the specified ImageReference object to display it within the specified
     * width and height, preserving the aspect ratio.
     * This method always sets the ImageReference dimension values, but will not override the allowed
     * dimensions. The scaled width or height are computed to not exceed the specified allowed dimensions.
     *
     * @param image the ImageReference object to scale
     * @param allowedWidth the allowed width for the image
     * @param allowedHeight the allowed height for the image
     * @return true if either the scaled width or height differ from their previous values.
     */
    @JvmStatic
    fun calculateImageScaledSize(image: ImageReference, allowedWidth: Int, allowedHeight: Int): Boolean {
        // The scaled width and height are kept such that they are each less than or
        // equal to the corresponding allowed dimension, but at least 1.
        var scaledWidth = min(image.originalWidth, allowedWidth)
        // The height follows the original aspect ratio at the clamped width. For example, a
        // 400x200 image with 100x80 allowed gives width 100 and height 50. A 200x400 image with
        // the same bounds first gives height 200, which is too tall.
        var scaledHeight = (image.originalHeight.toDouble() / image.originalWidth * scaledWidth).roundToInt().coerceAtLeast(1)
        if (scaledHeight > allowedHeight) {
            scaledHeight = allowedHeight
            // Refitting from the clamped height restores the ratio. Continuing the 200x400 case,
            // height 80 gives width round(0.5 * 80) = 40.
            scaledWidth = (image.originalWidth.toDouble() / image.originalHeight * scaledHeight).roundToInt().coerceAtLeast(1)
        }
        // This must be computed before the assignments below, or the comparison would always see
        // the new values.
        val changed = image.scaledWidth != scaledWidth || image.scaledHeight != scaledHeight
        image.scaledWidth = scaledWidth
        image.scaledHeight = scaledHeight
        return changed
    }

    /**
     * Computes the drawing bounds for the image for the specified allowed area. The specified ImageReference
     * must contain the image dimensions. The image will be sized down if necessary to fit within the specified
     * bounds and aligned within those bounds.
     *
     * @param imageReference the ImageReference object to size for the allowed bounds
     * @param displayScale the current display scale
     * @param left allowed left coordinate for the image
     * @param top allowed top coordinate for the image
     * @param right allowed right coordinate for the image
     * @param bottom allowed bottom coordinate for the image
     * @param horizontalAlign horizontal alignment within the allowed bounds
     * @param verticalAlign vertical alignment within the allowed bounds
     * @param dest RectF where the result is returned (rect.left and rect.top will have already been offset)
     */
    @JvmStatic
    fun calculateImageRect(
        imageReference: ImageReference,
        displayScale: Float,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        horizontalAlign: HorizontalAlign?,
        verticalAlign: VerticalAlign?,
        dest: RectF,
    ) {
        // Only the height is needed as a span, because the width is capped inline below.
        val height = bottom - top

        // Scale by the display scale (at least 1), limited to the available width.
        val scale = displayScale.coerceAtLeast(1f)
        // Adding 0.5 before toInt() rounds a non-negative width to the nearest pixel. For example,
        // originalWidth 120 at scale 2 in a 200-wide area gives min(240, 200) = 200.
        var scaledWidth = (min(imageReference.originalWidth * scale, right - left) + 0.5f).toInt()
        // Unlike calculateImageScaledSize, this uses ceil, so a fractional height rounds up. An
        // original of 120x90 at width 200 gives ceil(150.0) = 150.
        var scaledHeight = ceil(imageReference.originalHeight.toDouble() / imageReference.originalWidth * scaledWidth).toInt()
        // Only the height is checked against the bounds here, because the width was already capped
        // by min() above.
        if (scaledHeight > height) {
            scaledHeight = (height + 0.5f).toInt()
            // When the height is the limiting side, the width is refit from it and also rounded up
            // with ceil.
            scaledWidth = ceil(imageReference.originalWidth.toDouble() / imageReference.originalHeight * scaledHeight).toInt()
        }

        var x: Float
        when (horizontalAlign) {
            HorizontalAlign.LEFT -> x = (left + 0.5f).toInt().toFloat()
            // The right edge is rounded before subtracting, so the image ends on a whole pixel. It
            // starts left of `left` when it is wider than the area.
            HorizontalAlign.RIGHT -> x = ((right + 0.5f).toInt() - scaledWidth).toFloat()
            else -> {
                // With a null alignment or any value other than LEFT or RIGHT, the image is
                // centred. The result is snapped to a whole pixel by adding 0.5 and truncating.
                x = ((left + right - scaledWidth) / 2 + 0.5f).toInt().toFloat()
                // An image wider than the area would centre left of `left`, so it is pinned to the
                // left edge and overflows on the right. For example, left 10, right 50 and width
                // 60 give (10 + 50 - 60) / 2 = 0, which is then moved to 10.
                if (x < left) {
                    x = (left + 0.5f).toInt().toFloat()
                }
            }
        }
        // A null alignment or any value other than BOTTOM or MIDDLE puts the image at the top.
        // MIDDLE has no clamp, unlike the horizontal centring.
        val y: Float = when (verticalAlign) {
            VerticalAlign.BOTTOM -> ((bottom + 0.5f).toInt() - scaledHeight).toFloat()
            VerticalAlign.MIDDLE -> ((top + bottom - scaledHeight) / 2 + 0.5f).toInt().toFloat()
            else -> (top + 0.5f).toInt().toFloat()
        }

        // Right and bottom are offsets from the snapped origin, so the rect is exactly scaledWidth
        // x scaledHeight whole pixels.
        dest.left = x
        dest.top = y
        dest.right = x + scaledWidth
        dest.bottom = y + scaledHeight
    }

    /**
     * Calculates the bounds for a symbol within the specified area.
     * The symbol is scaled (keeping the aspect ratio) to the scaled symbol height.
     * @param symbol the symbol Bitmap
     * @param scaledSymbolHeight the target height for the symbol
     * @param left allowed left coordinate for the symbol
     * @param top allowed top coordinate for the symbol
     * @param right allowed right coordinate for the symbol
     * @param bottom allowed bottom coordinate for the symbol
     * @param horizontalAlign horizontal alignment within the allowed bounds
     * @param verticalAlign vertical alignment within the allowed bounds
     * @param dest RectF where the result is returned (rect.left and rect.top will have already been offset)
     */
    @JvmStatic
    fun calculateSymbolRect(
        symbol: Bitmap,
        scaledSymbolHeight: Float,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        horizontalAlign: HorizontalAlign?,
        verticalAlign: VerticalAlign?,
        dest: RectF,
    ) {
        // The width follows the bitmap's aspect ratio at the target height. A 48x32 bitmap at
        // height 20 gives scale 0.625 and width 30. Neither size is limited by the bounds, so the
        // symbol can be wider or taller than the area.
        val scale = scaledSymbolHeight / symbol.height
        val scaledWidth = (symbol.width * scale).roundToInt()
        val scaledHeight = scaledSymbolHeight.roundToInt()

        var x: Float
        when (horizontalAlign) {
            HorizontalAlign.LEFT -> x = (left + 0.5f).toInt().toFloat()
            HorizontalAlign.RIGHT -> x = ((right + 0.5f).toInt() - scaledWidth).toFloat()
            else -> {
                // This uses the same centring and left-edge pinning as calculateImageRect.
                x = ((left + right - scaledWidth) / 2 + 0.5f).toInt().toFloat()
                if (x < left) {
                    x = (left + 0.5f).toInt().toFloat()
                }
            }
        }
        val y: Float = when (verticalAlign) {
            VerticalAlign.BOTTOM -> ((bottom + 0.5f).toInt() - scaledHeight).toFloat()
            // There is no clamp here. A symbol taller than the area extends equally above `top`
            // and below `bottom`.
            VerticalAlign.MIDDLE -> ((top + bottom - scaledHeight) / 2 + 0.5f).toInt().toFloat()
            else -> (top + 0.5f).toInt().toFloat()
        }

        dest.left = x
        dest.top = y
        dest.right = x + scaledWidth
        dest.bottom = y + scaledHeight
    }

    /**
     * The effective message denotes the image to draw for the message.  In most cases, the effective message is
     * the same as the message.
     *
     * @param message the displayed DisplayValue.Message
     * @param isBlankRow true if the cell is on a new, blank row
     * @return the effective message
     */
    @JvmStatic
    fun getEffectiveMessage(
        message: DisplayValue.Message?,
        isBlankRow: Boolean,
    ): DisplayValue.Message? {
        var effectiveMessage: DisplayValue.Message?

        effectiveMessage = message

        // Determine the image to be displayed (possibly overriding the message image)
        if (!isBlankRow && message == DisplayValue.Message.UncheckedBlank) {
            // Checkbox in non-blank rows uses the Unchecked image instead
            effectiveMessage = DisplayValue.Message.Unchecked
        } else if (!isBlankRow && message == DisplayValue.Message.StarOffBlank) {
            // StarOff uses a different image in non-blank rows
            effectiveMessage = DisplayValue.Message.StarOff
        } else if (!isBlankRow && message == DisplayValue.Message.FlagOffBlank) {
            // FlagOff uses a different image in non-blank rows
            effectiveMessage = DisplayValue.Message.FlagOff
        }

        return effectiveMessage
    }

    /**
     * Loads the bitmap's for message images in the sheet.
     */
    @JvmStatic
    fun loadMessageBitmaps(resources: Resources?): TIntObjectMap<Bitmap> {
        // Passing null options decodes each resource with BitmapFactory's defaults.
        return loadMessageBitmaps(resources, null)
    }

    /**
     * Loads the bitmap's for message images in the sheet.
     *
     * @param resources the resources
     * @param options optional bitmap factory decoding options
     * @return the bitmaps for message images, index by their codes.
     */
    @JvmStatic
    fun loadMessageBitmaps(resources: Resources?, options: BitmapFactory.Options?): TIntObjectMap<Bitmap> {
        val messageImages = TIntObjectHashMap<Bitmap>()

        // Every entry is decoded on each call, and the results are not cached. Keys stay the enum
        // ordinals, so lookups must use DisplayValue.Message.ordinal.
        for ((key, value) in messageImageIdMap.entries) {
            messageImages.put(key, BitmapFactory.decodeResource(resources, value, options))
        }
        return messageImages
    }

    @JvmField
    val messageImageIdMap: Map<Int, Int> = mapOf(
        DisplayValue.Message.Unchecked.ordinal to R.drawable.ic_checkbox_off,
        DisplayValue.Message.Checked.ordinal to R.drawable.ic_checkbox_on,
        DisplayValue.Message.Red.ordinal to R.drawable.ic_ryg_red,
        DisplayValue.Message.Yellow.ordinal to R.drawable.ic_ryg_yellow,
        DisplayValue.Message.Green.ordinal to R.drawable.ic_ryg_green,
        DisplayValue.Message.Harvey_0.ordinal to R.drawable.ic_harvey_ball_0,
        DisplayValue.Message.Harvey_25.ordinal to R.drawable.ic_harvey_ball_25,
        DisplayValue.Message.Harvey_50.ordinal to R.drawable.ic_harvey_ball_50,
        DisplayValue.Message.Harvey_75.ordinal to R.drawable.ic_harvey_ball_75,
        DisplayValue.Message.Harvey_100.ordinal to R.drawable.ic_harvey_ball_100,
        DisplayValue.Message.PriorityHigh.ordinal to R.drawable.ic_priority_high,
        DisplayValue.Message.PriorityLow.ordinal to R.drawable.ic_priority_low,
        DisplayValue.Message.StarOff.ordinal to R.drawable.ic_star_off,
        DisplayValue.Message.StarOn.ordinal to R.drawable.ic_star_on,
        DisplayValue.Message.FlagOff.ordinal to R.drawable.ic_flag_off,
        DisplayValue.Message.FlagOn.ordinal to R.drawable.ic_flag_on,
        DisplayValue.Message.PriorityMedium.ordinal to R.drawable.ic_priority_medium,
        DisplayValue.Message.DecisionSymbolYes.ordinal to R.drawable.ic_decision_symbols_yes,
        DisplayValue.Message.DecisionSymbolHold.ordinal to R.drawable.ic_decision_symbols_hold,
        DisplayValue.Message.DecisionSymbolNo.ordinal to R.drawable.ic_decision_symbols_no,
        DisplayValue.Message.DecisionShapeYes.ordinal to R.drawable.ic_decision_shapes_yes,
        DisplayValue.Message.DecisionShapeHold.ordinal to R.drawable.ic_decision_shapes_hold,
        DisplayValue.Message.DecisionShapeNo.ordinal to R.drawable.ic_decision_shapes_no,
        DisplayValue.Message.VcrStop.ordinal to R.drawable.ic_decision_vcr_stop,
        DisplayValue.Message.VcrRewind.ordinal to R.drawable.ic_decision_vcr_rewind,
        DisplayValue.Message.VcrPlay.ordinal to R.drawable.ic_decision_vcr_play,
        DisplayValue.Message.VcrFastForward.ordinal to R.drawable.ic_decision_vcr_fast_forward,
        DisplayValue.Message.VcrPause.ordinal to R.drawable.ic_decision_vcr_pause,
        DisplayValue.Message.Blue.ordinal to R.drawable.ic_ryg_blue,
        DisplayValue.Message.Grey.ordinal to R.drawable.ic_ryg_grey,
        DisplayValue.Message.WeatherSunny.ordinal to R.drawable.ic_weather_sunny,
        DisplayValue.Message.WeatherPartlySunny.ordinal to R.drawable.ic_weather_partly_cloudy,
        DisplayValue.Message.WeatherCloudy.ordinal to R.drawable.ic_weather_cloudy,
        DisplayValue.Message.WeatherRainy.ordinal to R.drawable.ic_weather_rainy,
        DisplayValue.Message.WeatherStormy.ordinal to R.drawable.ic_weather_stormy,
        DisplayValue.Message.Progress_0.ordinal to R.drawable.ic_progress_0,
        DisplayValue.Message.Progress_25.ordinal to R.drawable.ic_progress_25,
        DisplayValue.Message.Progress_50.ordinal to R.drawable.ic_progress_50,
        DisplayValue.Message.Progress_75.ordinal to R.drawable.ic_progress_75,
        DisplayValue.Message.Progress_100.ordinal to R.drawable.ic_progress_100,
        DisplayValue.Message.ArrowNorth.ordinal to R.drawable.ic_arrows_green_up,
        DisplayValue.Message.ArrowNorthEast.ordinal to R.drawable.ic_arrows_orange_up_angle,
        DisplayValue.Message.ArrowEast.ordinal to R.drawable.ic_arrows_orange_right,
        DisplayValue.Message.ArrowSouthEast.ordinal to R.drawable.ic_arrows_orange_down_angle,
        DisplayValue.Message.ArrowSouth.ordinal to R.drawable.ic_arrows_red_down,
        DisplayValue.Message.Direction3Up.ordinal to R.drawable.ic_direction3_up,
        DisplayValue.Message.Direction3Unchanged.ordinal to R.drawable.ic_direction3_unchanged,
        DisplayValue.Message.Direction3Down.ordinal to R.drawable.ic_direction3_down,
        DisplayValue.Message.Direction4Down.ordinal to R.drawable.ic_direction4_down,
        DisplayValue.Message.Direction4Right.ordinal to R.drawable.ic_direction4_right,
        DisplayValue.Message.Direction4Up.ordinal to R.drawable.ic_direction4_up,
        DisplayValue.Message.Direction4Left.ordinal to R.drawable.ic_direction4_left,
        DisplayValue.Message.SkiEasy.ordinal to R.drawable.ic_difficulty_easy,
        DisplayValue.Message.SkiIntermediate.ordinal to R.drawable.ic_difficulty_intermediate,
        DisplayValue.Message.SkiHard.ordinal to R.drawable.ic_difficulty_hard,
        DisplayValue.Message.SkiExpertsOnly.ordinal to R.drawable.ic_difficulty_experts_only,
        DisplayValue.Message.Signal_0.ordinal to R.drawable.ic_signal_0,
        DisplayValue.Message.Signal_25.ordinal to R.drawable.ic_signal_25,
        DisplayValue.Message.Signal_50.ordinal to R.drawable.ic_signal_50,
        DisplayValue.Message.Signal_75.ordinal to R.drawable.ic_signal_75,
        DisplayValue.Message.Signal_100.ordinal to R.drawable.ic_signal_100,
        DisplayValue.Message.Stars_0.ordinal to R.drawable.ic_star_rating_0,
        DisplayValue.Message.Stars_1.ordinal to R.drawable.ic_star_rating_1,
        DisplayValue.Message.Stars_2.ordinal to R.drawable.ic_star_rating_2,
        DisplayValue.Message.Stars_3.ordinal to R.drawable.ic_star_rating_3,
        DisplayValue.Message.Stars_4.ordinal to R.drawable.ic_star_rating_4,
        DisplayValue.Message.Stars_5.ordinal to R.drawable.ic_star_rating_5,
        DisplayValue.Message.Hearts_0.ordinal to R.drawable.ic_hearts_0,
        DisplayValue.Message.Hearts_1.ordinal to R.drawable.ic_hearts_1,
        DisplayValue.Message.Hearts_2.ordinal to R.drawable.ic_hearts_2,
        DisplayValue.Message.Hearts_3.ordinal to R.drawable.ic_hearts_3,
        DisplayValue.Message.Hearts_4.ordinal to R.drawable.ic_hearts_4,
        DisplayValue.Message.Hearts_5.ordinal to R.drawable.ic_hearts_5,
        DisplayValue.Message.Money_0.ordinal to R.drawable.ic_money_0,
        DisplayValue.Message.Money_1.ordinal to R.drawable.ic_money_1,
        DisplayValue.Message.Money_2.ordinal to R.drawable.ic_money_2,
        DisplayValue.Message.Money_3.ordinal to R.drawable.ic_money_3,
        DisplayValue.Message.Money_4.ordinal to R.drawable.ic_money_4,
        DisplayValue.Message.Money_5.ordinal to R.drawable.ic_money_5,
        DisplayValue.Message.Effort_0.ordinal to R.drawable.ic_effort_0,
        DisplayValue.Message.Effort_1.ordinal to R.drawable.ic_effort_1,
        DisplayValue.Message.Effort_2.ordinal to R.drawable.ic_effort_2,
        DisplayValue.Message.Effort_3.ordinal to R.drawable.ic_effort_3,
        DisplayValue.Message.Effort_4.ordinal to R.drawable.ic_effort_4,
        DisplayValue.Message.Effort_5.ordinal to R.drawable.ic_effort_5,
        DisplayValue.Message.Pain_0.ordinal to R.drawable.ic_pain_no,
        DisplayValue.Message.Pain_1.ordinal to R.drawable.ic_pain_mild,
        DisplayValue.Message.Pain_2.ordinal to R.drawable.ic_pain_moderate,
        DisplayValue.Message.Pain_3.ordinal to R.drawable.ic_pain_severe,
        DisplayValue.Message.Pain_4.ordinal to R.drawable.ic_pain_very_severe,
        DisplayValue.Message.Pain_5.ordinal to R.drawable.ic_pain_extreme,
    )
}
