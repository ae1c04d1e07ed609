/*
 * Lays out and paints up to four optional text labels around a chart's plot rectangle, one per
 * side. The Builder collects styled text and a top padding, and build() can restyle the text for
 * mobile. The constructor then keeps only the sides whose text is non-empty, giving each one a
 * TextPaint and a two-value padding. A caller uses measure(RectF) to learn how much room each side
 * needs, onZoomScale to set font sizes, and draw to paint the labels outside a given rectangle,
 * with left and right labels rotated to run vertically. Text size is set only in onZoomScale, and
 * two static scratch objects are shared by all instances and overwritten on each measure or draw.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.activity.dashboard.view.DisplayData;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;

/**
 * This class simply pads, measures and draws text on different sides of a chart.
 *
 * <p>The padding is specified as an array of 2 floats.  The first float is top or left and the second is bottom or
 * right.</p>
 */
public final class ChartDecoration
{
    /**
     * For each side, the styled text, paint and padding are either all null or all non-null,
     * because the constructor always sets them together. This is what lets measure(Paint, float[])
     * read the padding whenever the paint is non-null.
     */
    @Nullable
    private final Widget.StyledText m_leftStyledText;

    /**
     * The paint object lives as long as the decoration; onZoomScale changes its text size in
     * place, and every later measure and draw sees that size.
     */
    @Nullable
    private final TextPaint m_leftPaint;

    @Nullable
    private final float[] m_leftTextPadding;

    @Nullable
    private final Widget.StyledText m_topStyledText;

    @Nullable
    private final TextPaint m_topPaint;

    @Nullable
    private final float[] m_topTextPadding;

    @Nullable
    private final Widget.StyledText m_rightStyledText;

    @Nullable
    private final TextPaint m_rightPaint;

    @Nullable
    private final float[] m_rightTextPadding;

    @Nullable
    private final Widget.StyledText m_bottomStyledText;

    @Nullable
    private final TextPaint m_bottomPaint;

    @Nullable
    private final float[] m_bottomTextPadding;

    /**
     * Scratch metrics shared by every instance: getLineHeight fills them and reads them right
     * away, so each call overwrites the previous result.
     */
    private static final Paint.FontMetrics FONT_METRICS = new Paint.FontMetrics();
    /**
     * Scratch text bounds shared by every instance; each onDraw*Text method fills it with
     * getTextBounds and reads its centerX() straight after.
     */
    private static final Rect BOUND = new Rect();

    /**
     * Builder of chart decoration. Supports setting styled text at specific positions; of the paddings, only the top
     * one can be set. Simply call {@link ChartDecoration#builder(Resources, DisplayData)} to create a builder.
     */
    public static final class Builder
    {
        @NonNull
        private final Resources m_resources;

        @NonNull
        private final DisplayData m_displayData;

        @Nullable
        private Widget.StyledText m_topStyledText;

        @Nullable
        private float[] m_topTextPadding;

        @Nullable
        private Widget.StyledText m_leftStyledText;

        @Nullable
        private float[] m_leftTextPadding;

        @Nullable
        private Widget.StyledText m_bottomStyledText;

        @Nullable
        private float[] m_bottomTextPadding;

        @Nullable
        private Widget.StyledText m_rightStyledText;

        @Nullable
        private float[] m_rightTextPadding;

        private Builder(@NonNull Resources resources, @NonNull DisplayData displayData)
        {
            Assume.notNull(resources);
            m_resources = resources;

            Assume.notNull(displayData);
            m_displayData = displayData;
        }

        /**
         * The final step: it builds the chart decoration the builder built.
         *
         * @return the chart decoration instance.
         */
        @NonNull
        public ChartDecoration build()
        {
            // In mobile style, each label that was set is replaced by the result of
            // Widget.overrideStyledText, using one CellStyleManager created for this build. The
            // builder's own fields are overwritten, so a later build() starts from the already
            // overridden text.
            if (m_displayData.shouldUseMobileStyle())
            {
                final CellStyleManager styleManager = new CellStyleManager();
                if (m_leftStyledText != null)
                {
                    m_leftStyledText = Widget.overrideStyledText(styleManager, m_leftStyledText);
                }

                if (m_topStyledText != null)
                {
                    m_topStyledText = Widget.overrideStyledText(styleManager, m_topStyledText);
                }

                if (m_rightStyledText != null)
                {
                    m_rightStyledText = Widget.overrideStyledText(styleManager, m_rightStyledText);
                }

                if (m_bottomStyledText != null)
                {
                    m_bottomStyledText = Widget.overrideStyledText(styleManager, m_bottomStyledText);
                }
            }

            // Left, right and bottom paddings have no setter in this builder, so they arrive here
            // as null and the constructor turns them into {0, 0}.
            return new ChartDecoration(
                m_resources,
                m_leftStyledText, m_leftTextPadding,
                m_topStyledText, m_topTextPadding,
                m_rightStyledText, m_rightTextPadding,
                m_bottomStyledText, m_bottomTextPadding);
        }

        /**
         * Set the text displayed in the left side of a chart.
         *
         * @param styledText the text, styles from server.
         * @return the builder itself.
         */
        @NonNull
        public Builder leftStyledText(@NonNull final Widget.StyledText styledText)
        {
            m_leftStyledText = styledText;
            return this;
        }

        /**
         * Set the text displayed in the top of a chart.
         *
         * @param styledText the text, styles from server.
         * @return the builder itself.
         */
        @NonNull
        public Builder topStyledText(@NonNull final Widget.StyledText styledText)
        {
            m_topStyledText = styledText;
            return this;
        }

        /**
         * Set the text displayed in the right side of a chart.
         *
         * @param styledText the text, styles from server.
         * @return the builder itself.
         */
        @NonNull
        public Builder rightStyledText(@NonNull final Widget.StyledText styledText)
        {
            m_rightStyledText = styledText;
            return this;
        }

        /**
         * Set the text displayed in the bottom of a chart.
         *
         * @param styledText the text, styles from server.
         * @return the builder itself.
         */
        @NonNull
        public Builder bottomStyledText(@NonNull final Widget.StyledText styledText)
        {
            m_bottomStyledText = styledText;
            return this;
        }

        /**
         * Sets the top label's padding as {above the text, between the text and the chart}:
         * measure adds both values to the label height, and draw lifts the text by the second.
         * Null means {0, 0}; a non-null array needs at least two entries, or measure and draw
         * throw ArrayIndexOutOfBoundsException.
         */
        @NonNull
        public Builder topTextPadding(@Nullable float[] textPadding)
        {
            m_topTextPadding = textPadding;
            return this;
        }
    }

    /**
     * Construct a builder with the given display data to build a {@link ChartDecoration}.
     *
     * @param resources    the resources of the app.
     * @param displayData  the display data from widget.
     * @return the chart decoration builder.
     */
    @NonNull
    public static Builder builder(@NonNull final Resources resources, @NonNull final DisplayData displayData)
    {
        return new Builder(resources, displayData);
    }

    private ChartDecoration(
        @NonNull final Resources resources,
        @Nullable final Widget.StyledText leftStyledText,
        @Nullable final float[] leftTextPadding,
        @Nullable final Widget.StyledText topStyledText,
        @Nullable final float[] topTextPadding,
        @Nullable final Widget.StyledText rightStyledText,
        @Nullable final float[] rightTextPadding,
        @Nullable final Widget.StyledText bottomStyledText,
        @Nullable final float[] bottomTextPadding)
    {
        // A side is kept only when its text is non-empty; a null or empty label leaves all three
        // fields null, so measure reports 0 for that side and draw skips it.
        if (leftStyledText != null && !TextUtils.isEmpty(leftStyledText.text))
        {
            m_leftStyledText = leftStyledText;
            m_leftPaint = constructPaint(resources, m_leftStyledText);
            m_leftTextPadding = constructPadding(leftTextPadding);
        }
        else
        {
            m_leftStyledText = null;
            m_leftPaint = null;
            m_leftTextPadding = null;
        }

        if (topStyledText != null && !TextUtils.isEmpty(topStyledText.text))
        {
            m_topStyledText = topStyledText;
            m_topPaint = constructPaint(resources, m_topStyledText);
            m_topTextPadding = constructPadding(topTextPadding);
        }
        else
        {
            m_topStyledText = null;
            m_topPaint = null;
            m_topTextPadding = null;
        }

        if (rightStyledText != null && !TextUtils.isEmpty(rightStyledText.text))
        {
            m_rightStyledText = rightStyledText;
            m_rightPaint = constructPaint(resources, m_rightStyledText);
            m_rightTextPadding = constructPadding(rightTextPadding);
        }
        else
        {
            m_rightStyledText = null;
            m_rightPaint = null;
            m_rightTextPadding = null;
        }

        if (bottomStyledText != null && !TextUtils.isEmpty(bottomStyledText.text))
        {
            m_bottomStyledText = bottomStyledText;
            m_bottomPaint = constructPaint(resources, m_bottomStyledText);
            m_bottomTextPadding = constructPadding(bottomTextPadding);
        }
        else
        {
            m_bottomStyledText = null;
            m_bottomPaint = null;
            m_bottomTextPadding = null;
        }
    }

    @NonNull
    private static float[] constructPadding(@Nullable final float[] textPadding)
    {
        // The caller's array is stored as is, not copied, so later changes to it affect measuring
        // and drawing; null becomes a fresh zero pair.
        return textPadding == null ? new float[] { 0.0f, 0.0f } : textPadding;
    }

    @NonNull
    private static TextPaint constructPaint(@NonNull final Resources resources, @NonNull final Widget.StyledText styledText)
    {
        // Only color and typeface are set here; the text size keeps the TextPaint default until
        // onZoomScale sets it, so measuring before that uses the default size.
        final TextPaint paint = new TextPaint();
        paint.setColor(styledText.style.getTextColor());

        paint.setTypeface(FontUtil.getTypeface(resources, styledText.style.getServerTypeface(), styledText.style.getFontStyle()));
        return paint;
    }

    private static float measure(@Nullable final Paint paint, @Nullable final float[] padding)
    {
        // A side's thickness is one line height plus both paddings, e.g. a line height of 20 with
        // padding {4, 6} gives 30; a null paint means the side is absent and needs 0.
        return paint == null ? 0.0f : getLineHeight(paint) + padding[0] + padding[1];
    }

    private static float getLineHeight(@NonNull final Paint paint)
    {
        paint.getFontMetrics(FONT_METRICS);
        // Uses top to bottom rather than ascent to descent, the full extent the font can reach.
        // Top is negative above the baseline, so top -18.5 and bottom 4.9 give 23.4.
        return FONT_METRICS.bottom - FONT_METRICS.top;
    }

    void draw(@NonNull final Canvas canvas, @NonNull final RectF bounds)
    {
        // RectF.isEmpty is true when the width or height is not positive. Nothing is drawn then,
        // since those sizes become the labels' maximum line widths.
        if (bounds.isEmpty())
        {
            return;
        }

        if (m_leftTextPadding != null && m_leftStyledText != null && m_leftPaint != null)
        {
            // The left label gets the chart's height as its width limit because it is drawn
            // rotated. The edge of its line box nearest the chart ends at bounds.left minus the
            // second padding value.
            onDrawLeftText(
                canvas,
                bounds.left - m_leftTextPadding[1],
                bounds.centerY(),
                bounds.height(), m_leftStyledText,
                m_leftPaint);
        }

        if (m_topTextPadding != null && m_topStyledText != null && m_topPaint != null)
        {
            // The top label's line box ends at bounds.top minus its second padding value, so that
            // value is the gap above the chart.
            onDrawTopText(
                canvas,
                bounds.centerX(),
                bounds.top - m_topTextPadding[1],
                bounds.width(), m_topStyledText,
                m_topPaint);
        }

        if (m_rightTextPadding != null && m_rightStyledText != null && m_rightPaint != null)
        {
            // The right label's line box starts at bounds.right plus the second padding value and
            // is centered on the chart's vertical middle.
            onDrawRightText(
                canvas,
                bounds.right + m_rightTextPadding[1],
                bounds.centerY(),
                bounds.height(), m_rightStyledText,
                m_rightPaint);
        }

        if (m_bottomTextPadding != null && m_bottomStyledText != null && m_bottomPaint != null)
        {
            // The bottom label uses the first padding value as its gap below the chart, with the
            // line box starting at that offset.
            onDrawBottomText(
                canvas,
                bounds.centerX(),
                bounds.bottom + m_bottomTextPadding[0],
                bounds.width(), m_bottomStyledText,
                m_bottomPaint);
        }
    }

    void measure(@NonNull final RectF padding)
    {
        // Each RectF field is overwritten, not added to, with the space that side needs outside
        // the chart; absent sides get 0.
        padding.left = measure(m_leftPaint, m_leftTextPadding);
        padding.top = measure(m_topPaint, m_topTextPadding);
        padding.right = measure(m_rightPaint, m_rightTextPadding);
        padding.bottom = measure(m_bottomPaint, m_bottomTextPadding);
    }

    void onZoomScale(float zoomScale, @NonNull final CellDisplayContext cellDisplayContext)
    {
        if (m_leftStyledText != null && m_leftPaint != null)
        {
            // The display context maps the server font size to pixels, and the result is scaled by
            // the zoom, e.g. a mapped 12 px at zoom 1.5 gives 18 px. The same step repeats for
            // each present side.
            final float fontSizePx = cellDisplayContext.mapServerFontSize(m_leftStyledText.style.getServerFontSize());
            m_leftPaint.setTextSize(zoomScale * fontSizePx);
        }

        if (m_topStyledText != null && m_topPaint != null)
        {
            final float fontSizePx = cellDisplayContext.mapServerFontSize(m_topStyledText.style.getServerFontSize());
            m_topPaint.setTextSize(zoomScale * fontSizePx);
        }

        if (m_rightStyledText != null && m_rightPaint != null)
        {
            final float fontSizePx = cellDisplayContext.mapServerFontSize(m_rightStyledText.style.getServerFontSize());
            m_rightPaint.setTextSize(zoomScale * fontSizePx);
        }

        if (m_bottomStyledText != null && m_bottomPaint != null)
        {
            final float fontSizePx = cellDisplayContext.mapServerFontSize(m_bottomStyledText.style.getServerFontSize());
            m_bottomPaint.setTextSize(zoomScale * fontSizePx);
        }
    }

    private static boolean containsRtlCharacter(@NonNull final CharSequence text)
    {
        final String html = text.toString();
        final int length = text.length();
        // Loops over char indices, not code points. At a high surrogate, codePointAt returns the
        // full supplementary code point; at the following low surrogate it returns that lone
        // surrogate, which has no RTL class.
        for (int i = 0; i < length; i++)
        {
            final byte direction = Character.getDirectionality(html.codePointAt(i));
            // Any one character in these four classes, including embedding and override marks,
            // makes the whole text count as RTL, unlike the first-strong test used later for
            // alignment.
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
                direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING ||
                direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE)
            {
                return true;
            }
        }
        return false;
    }

    private static void onDrawLeftText(@NonNull Canvas canvas,
                                       float x,
                                       float y,
                                       float maxLineWidth,
                                       @NonNull final Widget.StyledText styledText,
                                       @NonNull final TextPaint paint)
    {
        // Two different RTL tests are used here. Any RTL character shrinks the ellipsize width,
        // while the alignment below follows only the first strong character, so text that starts
        // with Latin and contains Hebrew is shrunk but still aligned as LTR.
        final boolean isRtl = containsRtlCharacter(styledText.text);
        final float ellipsizeWidth = shrinkTextWidthIfNeeded(maxLineWidth, isRtl);

        // The width is the chart's height because the label is drawn rotated; overlong text loses
        // its middle to an ellipsis.
        final CharSequence text = TextUtils.ellipsize(styledText.text, paint, ellipsizeWidth, TextUtils.TruncateAt.MIDDLE);
        paint.getTextBounds(text.toString(), 0, text.length(), BOUND);

        // Call translate and rotate such that the center of the text is at position x, y
        final float translateDx = x - getLineHeight(paint);
        final float translateDy = y + BOUND.centerX();

        // save and restore keep this translation and rotation from leaking into later drawing on
        // the same canvas.
        canvas.save();
        canvas.translate(translateDx, translateDy);
        // After the -90 rotation, the layout's x axis points up the screen and its y axis points
        // right, so the line box spans from x minus the line height to x. The text runs upward
        // from translateDy, and adding half its width puts its middle on y. E.g. y 200 and text
        // width 80 give a start at 240 and an end near 160.
        canvas.rotate(-90);
        // StaticLayout resolves paragraph direction by first strong character by default, so
        // ALIGN_OPPOSITE places an RTL paragraph at the layout's left edge, just as ALIGN_NORMAL
        // does for LTR. The centering by BOUND assumes the text starts at x 0.
        final StaticLayout labelLayout = new StaticLayout(
            text, paint, (int)maxLineWidth,
            TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false);

        labelLayout.draw(canvas);
        canvas.restore();
    }

    private static void onDrawTopText(@NonNull Canvas canvas,
                                      float x,
                                      float y,
                                      float maxLineWidth,
                                      @NonNull final Widget.StyledText styledText,
                                      @NonNull final TextPaint paint)
    {
        final boolean isRtl = containsRtlCharacter(styledText.text);
        final float ellipsizeWidth = shrinkTextWidthIfNeeded(maxLineWidth, isRtl);

        final CharSequence text = TextUtils.ellipsize(styledText.text, paint, ellipsizeWidth, TextUtils.TruncateAt.MIDDLE);
        paint.getTextBounds(text.toString(), 0, text.length(), BOUND);

        // Subtracting half the text width centers the label on x, e.g. x 150 and width 60 give
        // 120. Subtracting one line height puts the bottom of the line box at y, just above the
        // chart.
        final float translateDx = x - BOUND.centerX();
        final float translateDy = y - getLineHeight(paint);

        canvas.save();
        canvas.translate(translateDx, translateDy);
        final StaticLayout labelLayout = new StaticLayout(
            text, paint, (int)maxLineWidth,
            TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false);
        labelLayout.draw(canvas);
        canvas.restore();
    }

    private static void onDrawRightText(@NonNull Canvas canvas,
                                        float x,
                                        float y,
                                        float maxLineWidth,
                                        @NonNull final Widget.StyledText styledText,
                                        @NonNull final TextPaint paint)
    {
        final boolean isRtl = containsRtlCharacter(styledText.text);
        final float ellipsizeWidth = shrinkTextWidthIfNeeded(maxLineWidth, isRtl);

        final CharSequence text = TextUtils.ellipsize(styledText.text, paint, ellipsizeWidth, TextUtils.TruncateAt.MIDDLE);
        paint.getTextBounds(text.toString(), 0, text.length(), BOUND);

        // Call translate and rotate such that the center of the text is at position x, y
        final float translateDx = x + getLineHeight(paint);
        final float translateDy = y - BOUND.centerX();

        canvas.save();
        canvas.translate(translateDx, translateDy);
        // A 90 degree rotation makes the layout's x axis point down and its y axis point left, so
        // starting one line height right of x puts the line box between x and x plus the line
        // height. The text runs downward from translateDy, and subtracting half its width centers
        // it on y.
        canvas.rotate(90);
        final StaticLayout labelLayout = new StaticLayout(
            text, paint, (int)maxLineWidth,
            TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false);

        labelLayout.draw(canvas);
        canvas.restore();
    }

    private static void onDrawBottomText(@NonNull Canvas canvas,
                                         float x,
                                         float y,
                                         float maxLineWidth,
                                         @NonNull final Widget.StyledText styledText,
                                         @NonNull final TextPaint paint)
    {
        final boolean isRtl = containsRtlCharacter(styledText.text);
        final float ellipsizeWidth = shrinkTextWidthIfNeeded(maxLineWidth, isRtl);

        final CharSequence text = TextUtils.ellipsize(styledText.text, paint, ellipsizeWidth, TextUtils.TruncateAt.MIDDLE);
        paint.getTextBounds(text.toString(), 0, text.length(), BOUND);

        // The line box's top sits at y, directly below the chart and its padding, while the text
        // is centered horizontally on x.
        final float translateDx = x - BOUND.centerX();
        final float translateDy = y;

        canvas.save();
        canvas.translate(translateDx, translateDy);
        final StaticLayout labelLayout = new StaticLayout(
            text, paint, (int)maxLineWidth,
            TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(text, 0, text.length()) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false);

        labelLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * No floor is applied, so an RTL width under 5 becomes negative. The layouts are still built
     * at the unshrunk width, e.g. 120 for the layout and 115 for ellipsizing.
     */
    private static float shrinkTextWidthIfNeeded(float maxLineWidth, boolean isRtl)
    {
        if (isRtl)
        {
            // RTL text is ellipsized to a slightly smaller width than the layout width.
            maxLineWidth -= 5;
        }
        return maxLineWidth;
    }
}
