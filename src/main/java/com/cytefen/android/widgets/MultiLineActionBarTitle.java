package com.cytefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;

import com.cytefen.android.R;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

/**
 * This class is intended to be used as a custom ActionBar title.  The difference between
 * this and the normal view, is that multiline titles are allowed.
 * <p>
 * Creating one can be done using one of the factory methods {@link #createActionBarTitleView(Context, ActionBar, View.OnClickListener)}
 * or {@link #createActionBarTitleView(Context, ActionMode, View.OnClickListener)}.
 */
public class MultiLineActionBarTitle extends View {

    public WrappedTextStyle m_textStyle;
    /**
     * This is null when there is nothing to draw, that is, before measuring or when the title is
     * empty.
     */
    public WrappedText m_runs;
    public Rect m_rect;

    public String m_title;
    public HorizontalAlign m_textHorizontalAlign;

    public TextWrapper m_textWrapper;

    /** default paintSize */
    public float m_fontSize;

    /** When the font size gets below this value we will do line wrapping */
    public float m_wrapTriggerFontSize;

    /** padding on the action bar panel */
    public int m_padding;

    /** the maximum number of lines for the title */
    public int m_maxLines;

    /** number of pixels of line spacing between the lines */
    public float m_lineSpacing;

    public static MultiLineActionBarTitle createActionBarTitleView(Context context, ActionBar actionBar, View.OnClickListener listener) {
        MultiLineActionBarTitle view = doCreate(context, listener);

        // Without this flag the action bar does not show the custom view.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view);

        return view;
    }

    public static MultiLineActionBarTitle createActionBarTitleView(Context context, ActionMode actionMode, View.OnClickListener listener) {
        MultiLineActionBarTitle view = doCreate(context, listener);

        actionMode.setCustomView(view);

        return view;
    }

    public static MultiLineActionBarTitle doCreate(Context context, View.OnClickListener listener) {
        MultiLineActionBarTitle view = new MultiLineActionBarTitle(context);

        // The wrap trigger becomes the default sheet font size, lowered to the title font size if
        // that is smaller.
        view.setWrapTriggerFontSize(ScaleUtils.pixelsFromServerFontSize(context, FormatDefinitionsBuilder.getDefaultFontSize()));
        view.setOnClickListener(listener);

        return view;
    }

    public MultiLineActionBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiLineActionBarTitle(Context context) {
        super(context);
        init(context);
    }

    public void setTitle(String title) {
        // The title is cut to at most m_maxLines lines and 256 characters before it is stored.
        m_title = trimText(title, m_maxLines, 256);
        // The runs are wrapped in onMeasure, so a new title needs a new measure and draw.
        requestLayout();
        invalidate();
    }

    public String getTitle() {
        return m_title;
    }

    public void setTextHorizontalAlign(HorizontalAlign align) {
        m_textHorizontalAlign = align;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An empty title takes the offered sizes as they are and clears the runs, so onDraw draws
        // nothing.
        if ((m_title == null) || (m_title.isEmpty())) {
            m_runs = null;
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
        }

        SizedTextPaint textPaint = m_textStyle.plainTextPaint();
        textPaint.setTextSize(m_fontSize);

        // determine how much room we are going to need
        if (widthMode != MeasureSpec.EXACTLY) {
            // This is the single-line width at full font size, plus padding on both sides.
            int desiredWidth = (int)Math.ceil(textPaint.measureText(m_title) + (m_padding * 2));
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, desiredWidth);
            } else {
                measuredWidth = desiredWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
            // Line height is taken from the font's full extent plus padding. With top −20, bottom
            // 5 and padding 2, one line is 27, so two lines with 2 px spacing need 56.
            float lineHeight = textMetrics.bottom - textMetrics.top;
            lineHeight += m_padding;

            float computedHeight = (lineHeight * 2) + m_lineSpacing;
            int desiredHeight = (int) Math.ceil(computedHeight);
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, desiredHeight);
            } else {
                measuredHeight = desiredHeight;
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        // This is the text area in view coordinates, inset by the padding on all sides.
        m_rect.set(m_padding, m_padding, measuredWidth - m_padding, measuredHeight - m_padding);

        // we are going to autoWrap 2 or 3 lines of text
        float minFontSize = 0.5f;
        // 0.5 here is a factor applied to the per-line height, not a size in pixels.
        minFontSize = calculateMinFontSize(minFontSize, m_rect.height(), m_lineSpacing, m_maxLines);

        // split the title text into lines
        m_runs = textPaint.shrinkFontToFitOneLineOrWrapText(
                m_title, m_textWrapper, m_maxLines, m_lineSpacing, m_wrapTriggerFontSize, m_rect.width(), m_rect.height(), minFontSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // m_runs is only set by onMeasure, so nothing is drawn before the first measure.
        if ((m_title != null) && (m_runs != null)) {
            m_textWrapper.drawLines(
                    canvas, m_runs, m_maxLines,
                    m_rect.left, m_rect.top, m_rect.right, m_rect.bottom,
                    m_lineSpacing, m_textHorizontalAlign, VerticalAlign.MIDDLE, 1.0f, m_textStyle);

        }
    }

    public final void init(Context context) {
        m_rect = new Rect();
        m_textWrapper = new TextWrapper();

        SizedTextPaint textPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        // The paint's own default size is kept if the theme lookup fails before textSize is read.
        m_fontSize = textPaint.getTextSize();

        m_wrapTriggerFontSize = ScaleUtils.pixelsFromServerFontSize(context, 8.0f);

        m_maxLines = 3;

        m_padding = ScaleUtils.pixelsFromDips(context, 2);

        m_lineSpacing = ScaleUtils.pixelsFromDips(context, 2);

        int[] attrs = {android.R.attr.actionBarStyle};

        // Only the array still pending recycling is kept here, so a failure does not recycle twice
        TypedArray abStyle = null;
        int textStyle = 0;
        try {
            // The lookup runs in a chain: the theme's actionBarStyle, then that style's
            // titleTextStyle, then its textSize and textColor.
            abStyle = context.getTheme().obtainStyledAttributes(R.style.Theme_Cytefen, attrs);

            textStyle = abStyle.getResourceId(0, 0);
            abStyle.recycle();
            abStyle = null;

            attrs[0] = android.R.attr.titleTextStyle;
            abStyle = context.obtainStyledAttributes(textStyle, attrs);
            textStyle = abStyle.getResourceId(0, 0);
            abStyle.recycle();
            abStyle = null;

            attrs[0] = android.R.attr.textSize;
            abStyle = context.obtainStyledAttributes(textStyle, attrs);
            // If the style has no textSize, the size falls back to server font size 10.
            m_fontSize = abStyle.getDimension(0, ScaleUtils.pixelsFromServerFontSize(context, 10));

            attrs[0] = android.R.attr.textColor;
            abStyle = context.obtainStyledAttributes(textStyle, attrs);
            int textColor = abStyle.getColor(0, 0);
            abStyle.recycle();
            abStyle = null;

            textPaint.setColor(textColor);
        }
        finally {
            if (abStyle != null) {
                abStyle.recycle();
            }
        }

        // The font size may have changed above, so the trigger is clamped again.
        ensureValidWrapTrigger();

        textPaint.setTextSize(m_fontSize);
        // Set up the initial text style.
        m_textStyle = () -> textPaint;

        m_textHorizontalAlign = HorizontalAlign.LEFT;
    }

    public void setWrapTriggerFontSize(float wrapTriggerFontSize) {
        m_wrapTriggerFontSize = wrapTriggerFontSize;
        ensureValidWrapTrigger();
    }

    /**
     * This keeps the wrap trigger at or below the font size.
     */
    public final void ensureValidWrapTrigger() {
        if (m_fontSize < m_wrapTriggerFontSize) {
            m_wrapTriggerFontSize = m_fontSize;
        }
    }

    /**
     * Trim the text to obey the constraints of how many maximum lines can appear
     * and the maximum number of characters supported.
     * @param text
     * @param maxLineCount
     * @param maxCharCount
     * @return A trimmed version of the incoming text that follows the rules.
     */
    public final String trimText(String text, int maxLineCount, int maxCharCount) {
        String result;

        // Null or blank text is returned unchanged.
        if (StringUtil.isBlank(text)) {
            result = text;
        } else {
            // truncate the text to the maximum allowed
            text = StringUtil.unicodeSafeTruncate(text, maxCharCount);

            // Eliminate extra lines.  There is at least 1 line in the string.  We need to make
            // sure that there are at most maxLineCount lines in the string.  Once we find that any
            // additional line breaks are not wanted, we break out of the loop so we can
            // trim the string to be the correct number of lines.
            int lineBreak = -1;
            // This finds the maxLineCount-th newline. For "a\nb\nc\nd" with 3, the newlines are at
            // 1, 3 and 5, so the text is cut at 5 to "a\nb\nc". With fewer newlines, or
            // maxLineCount 0, lineBreak ends at −1 and the text is kept whole.
            for (int i=0; i<maxLineCount; i++) {
                lineBreak = text.indexOf('\n', lineBreak+1);
                if (lineBreak == -1) {
                    break;
                }
            }

            // if we have a line break (have a remaining extra line), then truncate at that location
            if (lineBreak > -1) {
                text = text.substring(0, lineBreak);
            }

            // Otherwise, we have all the lines we need, so there's no work left to do

            result = text;
        }

        return result;
    }

    public final float calculateMinFontSize(float minFontSize, float height, float lineSpacing, int maxLines) {
        // Divide space available equally between lines
        minFontSize = ((height - (maxLines - 1) * lineSpacing) / (float)maxLines) * minFontSize;
        return Math.min(minFontSize, m_wrapTriggerFontSize);
    }
}
