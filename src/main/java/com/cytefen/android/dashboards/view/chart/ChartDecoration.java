/*
 * Lays out and paints up to four text captions around a rectangular chart area, one per side, with
 * the left and right captions turned to run along the vertical edges. A side takes part only when
 * its text is non-empty; its styled text, paint and padding are then kept together, and otherwise
 * all three stay null. Callers set the text size through onZoomScale, read each side's required
 * thickness with measure, and then call draw with the chart area, which places each caption
 * outside that area at its padding distance. Builder gathers the inputs and can restyle them for
 * mobile display before construction.
 */
package com.cytefen.android.dashboards.view.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.ux.celldraw.CellStyleManager;

/**
 * Draws styled text labels on the left, top, right and bottom sides of a chart area.
 */
public final class ChartDecoration {

    // shared temporaries
    public static final Rect BOUND = new Rect();
    /**
     * getLineHeight fills FONT_METRICS and each onDraw method fills BOUND. Both are static and
     * overwritten on every call, so their contents are only meaningful right after the call that
     * filled them.
     */
    public static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();

    /**
     * A side's paint and padding fields are null exactly when its styled text field is null.
     */
    @Nullable
    public final Widget.StyledText m_leftStyledText;
    @Nullable
    public final Widget.StyledText m_topStyledText;
    @Nullable
    public final Widget.StyledText m_rightStyledText;
    @Nullable
    public final Widget.StyledText m_bottomStyledText;

    /**
     * Left padding and paint.
     */
    @Nullable
    public final float[] m_leftTextPadding;
    /**
     * The constructor sets only colour and typeface on this paint. Its text size comes from
     * onZoomScale, so a measure or draw before that call uses the default size of a new TextPaint.
     */
    @Nullable
    public final TextPaint m_leftPaint;

    /**
     * Top padding and paint.
     */
    @Nullable
    public final float[] m_topTextPadding;
    @Nullable
    public final TextPaint m_topPaint;

    /**
     * Right padding and paint.
     */
    @Nullable
    public final float[] m_rightTextPadding;
    @Nullable
    public final TextPaint m_rightPaint;

    /**
     * Bottom padding and paint.
     */
    @Nullable
    public final float[] m_bottomTextPadding;
    @Nullable
    public final TextPaint m_bottomPaint;

    @NonNull
    public static Builder builder(@NonNull Resources resources, @NonNull DisplayData displayData) {
        return new Builder(resources, displayData);
    }

    /**
     * @param resources The parent context (for loading fonts)
     */
    public ChartDecoration(
            @NonNull Resources resources,
            @Nullable Widget.StyledText leftStyledText,
            @Nullable float[] leftPadding,
            @Nullable Widget.StyledText topStyledText,
            @Nullable float[] topPadding,
            @Nullable Widget.StyledText rightStyledText,
            @Nullable float[] rightPadding,
            @Nullable Widget.StyledText bottomStyledText,
            @Nullable float[] bottomPadding) {

        // A null or empty text turns the side off. All three of its fields stay null, so draw
        // skips the side and measure reports zero thickness for it.
        if (leftStyledText != null && !TextUtils.isEmpty(leftStyledText.text)) {
            m_leftStyledText = leftStyledText;
            m_leftPaint = constructPaint(resources, leftStyledText);
            m_leftTextPadding = constructPadding(leftPadding);
        } else {
            m_leftStyledText = null;
            m_leftPaint = null;
            m_leftTextPadding = null;
        }

        if (topStyledText != null && !TextUtils.isEmpty(topStyledText.text)) {
            m_topStyledText = topStyledText;
            m_topPaint = constructPaint(resources, topStyledText);
            m_topTextPadding = constructPadding(topPadding);
        } else {
            m_topStyledText = null;
            m_topPaint = null;
            m_topTextPadding = null;
        }

        if (rightStyledText != null && !TextUtils.isEmpty(rightStyledText.text)) {
            m_rightStyledText = rightStyledText;
            m_rightPaint = constructPaint(resources, rightStyledText);
            m_rightTextPadding = constructPadding(rightPadding);
        } else {
            m_rightStyledText = null;
            m_rightPaint = null;
            m_rightTextPadding = null;
        }

        if (bottomStyledText != null && !TextUtils.isEmpty(bottomStyledText.text)) {
            m_bottomStyledText = bottomStyledText;
            m_bottomPaint = constructPaint(resources, bottomStyledText);
            m_bottomTextPadding = constructPadding(bottomPadding);
        } else {
            m_bottomStyledText = null;
            m_bottomPaint = null;
            m_bottomTextPadding = null;
        }
    }

    /**
     * @return true if the text contains any strong RTL character or RTL embedding/override mark
     */
    public static boolean containsRtlCharacter(@NonNull CharSequence text) {
        // Scans by char index and reads the code point that starts at each index. For example,
        // "abc" yields false, while a single right-to-left letter anywhere in the text yields
        // true.
        String str = text.toString();
        int length = text.length();

        for (int i = 0; i < length; i++) {
            int directionality = Character.getDirectionality(str.codePointAt(i));

            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Index 0 and index 1 are the gaps on either side of a caption, and measure adds both. draw
     * uses index 1 as the gap to the chart for the left, top and right captions, and index 0 for
     * the bottom one. A null array becomes {0, 0}, so a side without padding sits flush against
     * the chart.
     */
    @NonNull
    public static float[] constructPadding(@Nullable float[] padding) {
        return padding != null ? padding : new float[]{0F, 0F};
    }

    @NonNull
    public static TextPaint constructPaint(@NonNull Resources resources, @NonNull Widget.StyledText styledText) {
        TextPaint paint = new TextPaint();
        paint.setColor(styledText.style.getTextColor());
        Typeface typeface = FontUtil.getTypeface(resources, styledText.style.getServerTypeface(), styledText.style.getFontStyle());
        paint.setTypeface(typeface);
        return paint;
    }

    /**
     * Thickness of one side's band is the line height plus both paddings, e.g. 20 + 4 + 6 = 30 for
     * padding {4, 6}. An absent side has a null paint, so its null padding is never read and the
     * result is 0.
     */
    public static float measure(@Nullable Paint paint, @NonNull float[] padding) {
        return paint != null ? getLineHeight(paint) + padding[0] + padding[1] : 0F;
    }

    /**
     * Uses bottom minus top of the font metrics, the full extent from the highest to the lowest
     * glyph position the font reports, rather than ascent and descent.
     */
    public static float getLineHeight(@NonNull Paint paint) {
        paint.getFontMetrics(FONT_METRICS);
        return FONT_METRICS.bottom - FONT_METRICS.top;
    }

    /**
     * @param labelBound The bound of the targeting area where the labels should fit into
     */
    public void draw(@NonNull Canvas canvas, @NonNull RectF labelBound) {
        // An area with zero or negative width or height draws nothing.
        if (labelBound.isEmpty()) {
            return;
        }

        // draw left text
        if (m_leftTextPadding != null && m_leftStyledText != null && m_leftPaint != null) {
            // The left band ends padding[1] short of the chart's left edge. Because the caption is
            // rotated, the area's height, not its width, limits its length.
            float targetX = labelBound.left - m_leftTextPadding[1];
            float targetMaxHeight = labelBound.height();
            onDrawLeftText(canvas, targetX, labelBound.centerY(), targetMaxHeight, m_leftStyledText, m_leftPaint);
        }

        // draw top text
        if (m_topTextPadding != null && m_topStyledText != null && m_topPaint != null) {
            float targetY = labelBound.top - m_topTextPadding[1];
            float targetMaxWidth = labelBound.width();
            onDrawTopText(canvas, labelBound.centerX(), targetY, targetMaxWidth, m_topStyledText, m_topPaint);
        }

        // draw right text
        if (m_rightTextPadding != null && m_rightStyledText != null && m_rightPaint != null) {
            float targetX = labelBound.right + m_rightTextPadding[1];
            float targetMaxHeight = labelBound.height();
            onDrawRightText(canvas, targetX, labelBound.centerY(), targetMaxHeight, m_rightStyledText, m_rightPaint);
        }

        // draw bottom text
        if (m_bottomTextPadding != null && m_bottomStyledText != null && m_bottomPaint != null) {
            // The bottom caption uses index 0 as its gap to the chart, while the other three sides
            // use index 1.
            float targetY = labelBound.bottom + m_bottomTextPadding[0];
            float targetMaxWidth = labelBound.width();
            onDrawBottomText(canvas, labelBound.centerX(), targetY, targetMaxWidth, m_bottomStyledText, m_bottomPaint);
        }
    }

    /**
     * @param sizeSaver will have left, top, right, bottom set to measured text height
     */
    public void measure(@NonNull RectF sizeSaver) {
        // The RectF only carries four thicknesses, not a rectangle. For example, a chart with only
        // a bottom caption gets left, top and right set to 0.
        sizeSaver.left = measure(m_leftPaint, m_leftTextPadding);
        sizeSaver.top = measure(m_topPaint, m_topTextPadding);
        sizeSaver.right = measure(m_rightPaint, m_rightTextPadding);
        sizeSaver.bottom = measure(m_bottomPaint, m_bottomTextPadding);
    }

    public void onZoomScale(float scaleFactor, @NonNull CellDisplayContext context) {
        if (m_leftStyledText != null && m_leftPaint != null) {
            // The size is the context's mapping of the server font size times the zoom factor,
            // e.g. a mapped 12 at scale 1.5 gives 18. It changes the stored paints, so the next
            // measure and draw both see the new size.
            float textSize = context.mapServerFontSize(m_leftStyledText.style.getServerFontSize()) * scaleFactor;
            m_leftPaint.setTextSize(textSize);
        }

        if (m_topStyledText != null && m_topPaint != null) {
            float textSize = context.mapServerFontSize(m_topStyledText.style.getServerFontSize()) * scaleFactor;
            m_topPaint.setTextSize(textSize);
        }

        if (m_rightStyledText != null && m_rightPaint != null) {
            float textSize = context.mapServerFontSize(m_rightStyledText.style.getServerFontSize()) * scaleFactor;
            m_rightPaint.setTextSize(textSize);
        }

        if (m_bottomStyledText != null && m_bottomPaint != null) {
            float textSize = context.mapServerFontSize(m_bottomStyledText.style.getServerFontSize()) * scaleFactor;
            m_bottomPaint.setTextSize(textSize);
        }
    }

    /**
     * Reduces the available width by 5 for RTL text before ellipsizing.
     */
    public static float shrinkTextWidthIfNeeded(float textWidth, boolean isRtlText) {
        // Example: a 100-pixel limit becomes 95 for text containing a right-to-left character and
        // stays 100 otherwise.
        return isRtlText ? textWidth - 5 : textWidth;
    }

    public static void onDrawLeftText(@NonNull Canvas canvas,
                                      float targetX,
                                      float targetCenterY,
                                      float targetMaxWidth,
                                      @NonNull Widget.StyledText styledText,
                                      @NonNull TextPaint textPaint) {
        boolean containsRtlCharacters = containsRtlCharacter(styledText.text);
        // Middle truncation keeps both ends of the text and replaces the centre with an ellipsis
        // once the text exceeds the limit. The caller passes the area's height here, since the
        // caption runs vertically.
        CharSequence processed = TextUtils.ellipsize(
                styledText.text, textPaint, shrinkTextWidthIfNeeded(targetMaxWidth, containsRtlCharacters), TextUtils.TruncateAt.MIDDLE);

        // measure
        String lines = processed.toString();
        int length = processed.length();
        // BOUND receives the ink bounds of the ellipsized text, and its horizontal centre is used
        // to centre the caption on the target point.
        textPaint.getTextBounds(lines, 0, length, BOUND);
        float flowerHeight = getLineHeight(textPaint);

        // translate
        canvas.save();
        // After the -90 degree rotation, the layout's x axis points up the screen and its y axis
        // points right. Starting one line height left of targetX therefore puts the line between
        // targetX minus that height and targetX. Adding BOUND.centerX() makes the text run upward
        // symmetrically about the centre: with centre 200 and a bound from 0 to 80, it starts at
        // 240 and ends near 160.
        float x = targetX - flowerHeight;
        float y = targetCenterY + (float) BOUND.centerX();
        canvas.translate(x, y);
        canvas.rotate(-90F);

        // draw
        Layout.Alignment alignment = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(processed, 0, length)
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL;
        // The (int) cast truncates the width. A right-to-left paragraph takes the opposite
        // alignment, which puts the line at the layout's left edge, where the translation assumes
        // it starts.
        new StaticLayout(processed, textPaint, (int) targetMaxWidth, alignment, 1.0F, 0.0F, false)
                .draw(canvas);
        // restore undoes both the translation and the rotation, so the next side draws in the
        // caller's coordinates.
        canvas.restore();
    }

    public static void onDrawTopText(@NonNull Canvas canvas,
                                     float targetCenterX,
                                     float targetY,
                                     float targetMaxWidth,
                                     @NonNull Widget.StyledText styledText,
                                     @NonNull TextPaint textPaint) {
        boolean containsRtlCharacters = containsRtlCharacter(styledText.text);
        CharSequence processed = TextUtils.ellipsize(
                styledText.text, textPaint, shrinkTextWidthIfNeeded(targetMaxWidth, containsRtlCharacters), TextUtils.TruncateAt.MIDDLE);

        // measure
        String lines = processed.toString();
        int length = processed.length();
        textPaint.getTextBounds(lines, 0, length, BOUND);
        float flowerHeight = getLineHeight(textPaint);

        // translate
        canvas.save();
        // Shifting left by the bound's centre centres the text on targetCenterX. Lifting it by one
        // line height puts the line just above targetY, i.e. padding[1] above the chart's top
        // edge.
        float x = targetCenterX - (float) BOUND.centerX();
        float y = targetY - flowerHeight;
        canvas.translate(x, y);

        // draw
        Layout.Alignment alignment = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(processed, 0, length)
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL;
        new StaticLayout(processed, textPaint, (int) targetMaxWidth, alignment, 1.0F, 0.0F, false)
                .draw(canvas);
        canvas.restore();
    }

    public static void onDrawRightText(@NonNull Canvas canvas,
                                       float targetX,
                                       float targetCenterY,
                                       float targetMaxWidth,
                                       @NonNull Widget.StyledText styledText,
                                       @NonNull TextPaint textPaint) {
        boolean containsRtlCharacters = containsRtlCharacter(styledText.text);
        CharSequence processed = TextUtils.ellipsize(
                styledText.text, textPaint, shrinkTextWidthIfNeeded(targetMaxWidth, containsRtlCharacters), TextUtils.TruncateAt.MIDDLE);

        // measure
        String lines = processed.toString();
        int length = processed.length();
        textPaint.getTextBounds(lines, 0, length, BOUND);
        float flowerHeight = getLineHeight(textPaint);

        // translate
        canvas.save();
        // With the +90 degree rotation, the layout's x axis points down and its y axis points
        // left. Starting one line height right of targetX keeps the line between targetX and
        // targetX plus that height, reading downward and centred on targetCenterY.
        float x = targetX + flowerHeight;
        float y = targetCenterY - (float) BOUND.centerX();
        canvas.translate(x, y);
        canvas.rotate(90F);

        // draw
        Layout.Alignment alignment = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(processed, 0, length)
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL;
        new StaticLayout(processed, textPaint, (int) targetMaxWidth, alignment, 1.0F, 0.0F, false)
                .draw(canvas);
        canvas.restore();
    }

    public static void onDrawBottomText(@NonNull Canvas canvas,
                                        float targetCenterX,
                                        float targetY,
                                        float targetMaxWidth,
                                        @NonNull Widget.StyledText styledText,
                                        @NonNull TextPaint textPaint) {
        boolean containsRtlCharacters = containsRtlCharacter(styledText.text);
        CharSequence processed = TextUtils.ellipsize(
                styledText.text, textPaint, shrinkTextWidthIfNeeded(targetMaxWidth, containsRtlCharacters), TextUtils.TruncateAt.MIDDLE);

        // measure
        String lines = processed.toString();
        int length = processed.length();
        textPaint.getTextBounds(lines, 0, length, BOUND);

        // translate
        canvas.save();
        float x = targetCenterX - (float) BOUND.centerX();
        // There is no line-height offset here: the layout's top sits at targetY and the line grows
        // downward, away from the chart.
        float y = targetY;
        canvas.translate(x, y);

        // draw
        Layout.Alignment alignment = TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(processed, 0, length)
                ? Layout.Alignment.ALIGN_OPPOSITE
                : Layout.Alignment.ALIGN_NORMAL;
        new StaticLayout(processed, textPaint, (int) targetMaxWidth, alignment, 1.0F, 0.0F, false)
                .draw(canvas);
        canvas.restore();
    }

    /**
     * Convenient class to build {@link ChartDecoration} objects.
     */
    public static final class Builder {

        public final Resources m_resources;
        public final DisplayData m_displayData;

        public Widget.StyledText m_leftStyledText;
        public Widget.StyledText m_topStyledText;
        public Widget.StyledText m_rightStyledText;
        public Widget.StyledText m_bottomStyledText;

        /**
         * Only the top padding has a setter, so the other sides reach the constructor with a null
         * padding that becomes {0, 0}.
         */
        public float[] m_leftTextPadding;
        public float[] m_topTextPadding;
        public float[] m_rightTextPadding;
        public float[] m_bottomTextPadding;

        public Builder(@NonNull Resources resources, @NonNull DisplayData displayData) {
            m_resources = Assume.notNull(resources);
            m_displayData = Assume.notNull(displayData);
        }

        @NonNull
        public ChartDecoration build() {
            // In mobile style, each present text is replaced through Widget.overrideStyledText
            // with one shared new CellStyleManager. The result is written back into the builder's
            // fields before construction.
            if (m_displayData.shouldUseMobileStyle()) {
                CellStyleManager styleManager = new CellStyleManager();
                if (m_leftStyledText != null) {
                    m_leftStyledText = Widget.overrideStyledText(styleManager, m_leftStyledText);
                }
                if (m_topStyledText != null) {
                    m_topStyledText = Widget.overrideStyledText(styleManager, m_topStyledText);
                }
                if (m_rightStyledText != null) {
                    m_rightStyledText = Widget.overrideStyledText(styleManager, m_rightStyledText);
                }
                if (m_bottomStyledText != null) {
                    m_bottomStyledText = Widget.overrideStyledText(styleManager, m_bottomStyledText);
                }
            }

            // The constructor still drops any side whose text is empty, whether or not it was
            // overridden.
            return new ChartDecoration(
                    m_resources,
                    m_leftStyledText,
                    m_leftTextPadding,
                    m_topStyledText,
                    m_topTextPadding,
                    m_rightStyledText,
                    m_rightTextPadding,
                    m_bottomStyledText,
                    m_bottomTextPadding);
        }

        @NonNull
        public Builder leftStyledText(@Nullable Widget.StyledText styledText) {
            m_leftStyledText = styledText;
            return this;
        }

        @NonNull
        public Builder topStyledText(@Nullable Widget.StyledText styledText) {
            m_topStyledText = styledText;
            return this;
        }

        @NonNull
        public Builder rightStyledText(@Nullable Widget.StyledText styledText) {
            m_rightStyledText = styledText;
            return this;
        }

        @NonNull
        public Builder bottomStyledText(@Nullable Widget.StyledText styledText) {
            m_bottomStyledText = styledText;
            return this;
        }

        @NonNull
        public Builder topTextPadding(@Nullable float[] topTextPadding) {
            m_topTextPadding = topTextPadding;
            return this;
        }
    }
}
