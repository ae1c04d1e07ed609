/*
 * Shows a bitmap when one is supplied, and otherwise paints a coloured background with a wrapped,
 * centred text message: either a shared loading text or an error text built from a name. A shared
 * ImageDisplayCache holds the size limits, colours, text paint, padding and a copy of the loading
 * text wrapped once up front. It is set through configureDisplay and must be in place before the
 * other methods read it. setImageInfo picks the bitmap or the message state, and onMeasure wraps
 * the message to the measured size into m_runs. onDraw paints those runs only while there is no
 * bitmap, and records in isTextDrawn whether it did.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

/**
 * An ImageView Implementation that supports setting the image on it asynchronously. It will also draw placeholder
 * message when null or error bitmap is being assigned (rather than applying error drawable to the underlying view).
 *
 */
public class AsyncImageView extends ImageView {

    /**
     * Null means the view shows the message instead; onDraw checks this field to choose.
     */
    public Bitmap m_bitmap;
    public boolean m_error;

    /**
     * Placeholder text, set by setImageInfo only when the bitmap is null and left unchanged
     * otherwise, so the bitmap check in onDraw is what keeps it from being painted over an image.
     */
    public String m_message;
    /**
     * True only if the latest onDraw painted the message; getDrawnMessage reads it.
     */
    public boolean isTextDrawn;
    /**
     * Wrapped lines for m_message, rebuilt in each onMeasure that has a message and consumed by
     * onDraw.
     */
    public WrappedText m_runs;

    public ImageDisplayCache m_imageDisplayCache;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set attachment data after loading attachment.
     *
     * @param bitmap image data.
     * @param error an error was encountered while downloading data.
     * @param name alternative text, to be displayed when image is not available.
     */
    public void setImageInfo(Bitmap bitmap, boolean error, String name) {
        m_bitmap = bitmap;
        m_error = error;
        // With a bitmap the background turns transparent; without one it takes the cache's error
        // or loading colour, so configureDisplay must already have run.
        if (bitmap != null) {
            setImageBitmap(m_bitmap);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setImageBitmap(null);
            setBackgroundColor(m_error ? m_imageDisplayCache.getErrorBackgroundColor()
                    : m_imageDisplayCache.getLoadingBackgroundColor());
            // On error the message is the formatted missing-image string with the name, or with an
            // empty string for a null name; otherwise it is the cache's loading text, which
            // onMeasure recognises so it can reuse the prewrapped runs.
            m_message = m_error ? getContext().getString(R.string.row_missing_image, null == name ? "" : name)
                    : m_imageDisplayCache.getLoadingText();
        }
    }

    public void clearImageInfo() {
        m_error = false;
        m_bitmap = null;
        setImageBitmap(null);
    }

    /**
     * Must run before setImageInfo with a null bitmap, adjustImageSize, onMeasure or onDraw with a
     * message, since they all read m_imageDisplayCache.
     */
    public void configureDisplay(ImageDisplayCache imageDisplayCache) {
        m_imageDisplayCache = imageDisplayCache;
        setMaxWidth(imageDisplayCache.getImageMaxWidth());
        setMaxHeight(imageDisplayCache.getImageMaxHeight());
    }

    public void adjustImageSize(int width, int height) {
        double ratio = (double)height / width;
        int maxWidth = m_imageDisplayCache.getImageMaxWidth();
        int maxHeight = m_imageDisplayCache.getImageMaxHeight();

        // The width is capped at the cache maximum before scaling, and the result is then capped
        // at the maximum height. For example, with limits 400 and 300, an 800x600 image gives
        // ratio 0.75 and 400*0.75 = 300, while 800x1200 gives 600, capped to 300.
        int calculatedHeight = (int)(Math.min(width, maxWidth) * ratio);
        calculatedHeight = calculatedHeight > maxHeight ? maxHeight : calculatedHeight;
        // Setting both the maximum and the minimum height fixes the view height at the computed
        // value.
        setMaxHeight(calculatedHeight);
        setMinimumHeight(calculatedHeight);
    }

    /**
     * Also compute text wrapping for the placeholder message, if there's one
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no message there is nothing to wrap, and m_runs keeps whatever it held before.
        if (!hasMessage()) {
            return;
        }

        // The loading text was wrapped once in the cache constructor against the maximum width and
        // height, so its runs are reused instead of being wrapped again; any other message with
        // the same text also takes this branch.
        if (m_imageDisplayCache.getLoadingText().equals(m_message)) {
            m_runs = m_imageDisplayCache.getLoadingRuns();

        } else {
            final int calculatedWidth = this.getMeasuredWidth();
            final int calculatedHeight = this.getMeasuredHeight();
            // The line count comes from the measured height, and the wrap width is narrowed by
            // padding on both sides; for example, a 400-pixel view with 4-pixel padding wraps to
            // 392.
            int maxlines = m_imageDisplayCache.getMaxLinesAllowed(calculatedHeight);
            m_runs = m_imageDisplayCache.getTextWrapper().wrapText(m_message, maxlines,
                    calculatedWidth - 2 * m_imageDisplayCache.getPadding(), m_imageDisplayCache.plainTextPaint());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every draw, so getDrawnMessage reports only what this pass painted.
        isTextDrawn = false;
        if (null == m_bitmap && hasMessage()) {
            isTextDrawn = true;
            final TextWrapper textWrapper = m_imageDisplayCache.getTextWrapper();
            // Lines are laid out inside the view inset by the padding on every side and centred
            // horizontally and vertically, with the cache also passed as the text style.
            textWrapper.drawLines(canvas, m_runs, Integer.MAX_VALUE,
                    m_imageDisplayCache.getPadding(), m_imageDisplayCache.getPadding(),
                    this.getWidth() - m_imageDisplayCache.getPadding(), this.getHeight() - m_imageDisplayCache.getPadding(),
                    m_imageDisplayCache.getLineSpacing(),
                    HorizontalAlign.CENTER, VerticalAlign.MIDDLE, 1.0f, m_imageDisplayCache);
        }
    }

    public final boolean hasMessage() {
        return null != m_message && !m_message.isEmpty();
    }

    public String getDrawnMessage() {
        // Returns the empty string when the last draw showed a bitmap or had no message.
        return isTextDrawn && hasMessage() ? m_message : "";
    }

    /**
     * Values computed once from a Context and shared by every AsyncImageView configured with it.
     * It also serves as the WrappedTextStyle for drawing, supplying the plain text paint.
     */
    public static final class ImageDisplayCache implements WrappedTextStyle {

        public final int m_imageMaxWidth;
        public final int m_imageMinHeight;
        public final int m_imageMaxHeight;

        public final SizedTextPaint m_textPaint;
        public final Paint.FontMetrics m_fontMetrics;

        public final int m_loadingBackgroundColor;
        public final int m_errorBackgroundColor;

        public final TextWrapper m_textWrapper;

        public final float m_lineSpacing;
        public final float m_padding;

        public final String m_loadingText;
        public final WrappedText m_loadingRuns;

        public ImageDisplayCache(Context context, int minHeight, int maxHeight) {
            m_loadingBackgroundColor = ContextCompat.getColor(context, R.color.image_loading_color);
            m_errorBackgroundColor = ContextCompat.getColor(context, R.color.sm_lightergray);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);

            // The width limit is 40% of the shorter screen side, so it stays the same in either
            // orientation; for example, 1080x2340 pixels gives 432.
            int minDeviceSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            m_imageMaxWidth = (int)(minDeviceSize * 0.4);
            m_imageMinHeight = minHeight;
            m_imageMaxHeight = maxHeight;

            // Font metrics, padding and line spacing are all set before the loading text is
            // wrapped at the end, because getMaxLinesAllowed and the wrap width read them.
            m_textPaint = createTextPaint(context);
            m_fontMetrics = new Paint.FontMetrics();
            m_textPaint.getFontMetrics(m_fontMetrics);

            m_textWrapper = new TextWrapper();
            m_lineSpacing = ScaleUtils.pixelsFromDips(context, 2);
            m_padding = ScaleUtils.pixelsFromDips(context, 2);

            m_loadingText = context.getString(R.string.loading_image);
            m_loadingRuns = m_textWrapper.wrapText(m_loadingText, getMaxLinesAllowed(maxHeight),
                     m_imageMaxWidth - 2 * m_padding, m_textPaint);
        }

        @Override
        public SizedTextPaint plainTextPaint() {
            return m_textPaint;
        }

        public int getImageMaxWidth() {
            return m_imageMaxWidth;
        }

        public int getImageMaxHeight() {
            return m_imageMaxHeight;
        }

        public final int getLoadingBackgroundColor() {
            return m_loadingBackgroundColor;
        }

        public final int getErrorBackgroundColor() {
            return m_errorBackgroundColor;
        }

        public final TextWrapper getTextWrapper() {
            return m_textWrapper;
        }

        /**
         * Each line takes the font height plus the spacing, and the last line needs no trailing
         * spacing, so the spacing is added back to the usable height; both sides are truncated to
         * int before dividing. For example, height 200, padding 4, spacing 4 and a font height of
         * 40 give (200-8+4)/44 = 196/44 = 4 lines.
         */
        public final int getMaxLinesAllowed(int imageHeight) {
            return (int)(imageHeight - 2 * m_padding + m_lineSpacing) / (int)(m_fontMetrics.bottom - m_fontMetrics.top + m_lineSpacing);
        }

        public final float getLineSpacing() {
            return m_lineSpacing;
        }

        public final float getPadding() {
            return m_padding;
        }

        public final String getLoadingText() {
            return m_loadingText;
        }

        public final WrappedText getLoadingRuns() {
            return m_loadingRuns;
        }

        public final SizedTextPaint createTextPaint(Context context) {
            final SizedTextPaint textPaint = new SizedTextPaint(Paint.ANTI_ALIAS_FLAG |
                    Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

            textPaint.setColor(ContextCompat.getColor(context, R.color.regular));
            textPaint.setStyle(Paint.Style.FILL);

            // Text size comes from the textSize attribute of the row value style, falling back to
            // the pixel size of the default font size; the finally block recycles the TypedArray
            // even if reading throws.
            TypedArray typedArray = null;
            try {
                int[] attrs = { android.R.attr.textSize };
                typedArray = context.getTheme().obtainStyledAttributes(R.style.row_view_text_value, attrs);
                textPaint.setTextSize(typedArray.getDimension(/*index*/ 0,
                        ScaleUtils.pixelsFromServerFontSize(context, FormatDefinitionsBuilder.getDefaultFontSize())));
            } finally {
                if (null != typedArray) {
                    typedArray.recycle();
                }
            }
            return textPaint;
        }
    }

}
