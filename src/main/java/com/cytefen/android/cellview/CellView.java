/*
 * Renders one spreadsheet cell value and turns taps on its links into hyperlink callbacks. The
 * value can be plain or wrapped text, an image with alt text, a status symbol bitmap, a contact
 * list or a list of strings. setData stores the value, the effective style and the font size, then
 * requests layout. onMeasure calls measureContent, which wraps text into m_textLines and sizes the
 * content. onDraw picks a draw routine by ValueType and reuses those lines, or the bitmap fetched
 * from the BitmapCache. onClick hit-tests the same lines. Every pass initializes the shared
 * m_textStyle from paint pools and clears it in a finally block, and setData must run before the
 * first measure, draw or click, because those passes read m_displayData and m_style.
 */
package com.cytefen.android.cellview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.util.DrawUtil;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.android.ux.symbols.SymbolMap;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.VerticalAlign;

import java.util.List;
import java.util.Objects;

/**
 * A View for displaying values in a cell.
 * Cell can be string, image, symbol etc. Text will wrap.
 */
public final class CellView extends View {

    /**
     * Order matters because the init methods read this array by index: 0 textSize, 1 textStyle, 2
     * textColorLink, 3 gravity, 4 lineSpacingExtra, 5 fontFamily. Inserting an entry shifts every
     * one of those reads.
     */
    public static final int[] THEME_ATTRIBUTES = new int[] {
        android.R.attr.textSize,
        android.R.attr.textStyle,
        android.R.attr.textColorLink,
        android.R.attr.gravity,
        android.R.attr.lineSpacingExtra,
        android.R.attr.fontFamily,
    };

    /**
     * Cell value types supported by this CellView
     */
    public static enum ValueType {
        NULL,
        STRING,
        IMAGE,
        SYMBOL,
        CONTACT_LIST,
        MULTI_STRING,
        UNSUPPORTED;

        /**
         * Checks run in this order and match on runtime type. Null maps to NULL, and any other
         * object, such as an Integer, maps to UNSUPPORTED. onDraw draws nothing at all for
         * UNSUPPORTED, while measureContent sizes it like empty text.
         */
        static public ValueType getType(Object value) {
            if (value == null) {
                return NULL;
            }
            if (value instanceof String) {
                return STRING;
            }
            if (value instanceof ImageReference) {
                return IMAGE;
            }

            if (value instanceof DisplayValue.Message) {
                return SYMBOL;
            }

            if (value instanceof Contact[]) {
                return CONTACT_LIST;
            }

            if (value instanceof String[]) {
                return MULTI_STRING;
            }

            return UNSUPPORTED;
        }
    }

    /**
     * m_style is the style every pass actually uses. m_customStyle is built from theme attributes
     * and stays null when neither textSize nor textStyle is set there.
     */
    public CellStyleManager.Style m_style;
    public CellStyleManager.Style m_customStyle;

    /**
     * Pixel line spacing from lineSpacingExtra. drawText and onClick multiply it by m_scale, but
     * measureContent passes it to TextWrapper.getHeight unscaled.
     */
    public int m_lineSpacing;

    /**
     * Zoom factor, starting at 1. It multiplies the font size and the padding in measure, draw and
     * click passes.
     */
    public float m_scale;

    public int m_linkColor;

    /**
     * Unscaled font size produced by mapServerFontSize in setData; each pass multiplies it by
     * m_scale.
     */
    public float m_fontSize;
    public boolean m_scaleUpSmallImage;
    public Object m_value;
    // Cell hyperlink of the receiver
    public CellHyperlink m_cellHyperlink;
    /**
     * Link spans handed to TextWrapper.wrapText when there is no cell hyperlink. onClick indexes
     * this list with the link index returned by findUrlAt.
     */
    public List<Linkifier.LinkSpec> m_textLinks;
    public CellHyperlinkListener m_cellHyperlinkListener;

    /**
     * Pixel size from the CellView_symbolSize attribute; 0 means none was set and the style's font
     * size is used instead.
     */
    public float m_symbolSize;

    public String m_fontFamily;

    /**
     * Wrapped lines built only in the measure pass and read by drawText and onClick. The field is
     * null until measured, and stays null for a null value or an image without alt text.
     */
    public WrappedText m_textLines;

    public CellDisplayContext m_displayData;

    /**
     * Out-parameter shared by every BitmapCache request in this view, for the cell image as well
     * as for token images. clearBitmapResult resets it between uses.
     */
    public final BitmapCache.RequestResult m_reusableRequestResult = new BitmapCache.RequestResult();

    // Reusable objects to avoid constant re-allocation
    public final RectF m_rect = new RectF();
    /**
     * Destination rectangle filled by the CellDrawUtil rect calculations, in the scaled canvas
     * coordinates used for drawBitmap.
     */
    public final RectF m_imageDrawDestRect = new RectF();

    /**
     * Long edge of the image size wanted for the current layout, as recorded by recordScaledWidth.
     */
    public int m_scaledBitmapLongEdge;
    /**
     * Long edge of the bitmap last drawn, or 0 while loading or after the wanted size changed.
     */
    public int m_lastBitmapLongEdge;
    /**
     * Whether the long edge is measured on the width; the first call to recordScaledWidth fixes
     * it.
     */
    public boolean m_isWidth;

    /**
     * Paint for the pill behind each token; m_textStyle.tokenPaint hands it out only for String[]
     * values.
     */
    public Paint m_tokenPillPaint;

    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors chain to this one or to the builder variant, and both run init with the
     * same arguments.
     */
    public CellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, null);
    }

    /**
     * Callers are able to pass a style builder used to initialize the custom style.
     */
    public CellView(Context context, AttributeSet attrs, int defStyle, CellStyleManager.Style.Builder customStyleBuilder) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, customStyleBuilder);
    }

    /**
     * The scale is set before styles are read. The symbol size comes from this view's own
     * styleable, separately from the theme attributes.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle, CellStyleManager.Style.Builder customStyleBuilder) {
        m_scale = 1.f;

        initTextStyle(context, attrs, defStyle, customStyleBuilder);
        initSymbolSize(context, attrs, defStyle);
        m_tokenPillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tokenPillPaint.setColor(context.getColor(R.color.cellview_unselected_token_color));
    }

    @SuppressLint("ResourceType")
    public final void initTextStyle(Context context, AttributeSet attrs, int defStyle, CellStyleManager.Style.Builder customStyleBuilder) {
        // Resolves the THEME_ATTRIBUTES from the XML attributes and defStyle. The try/finally
        // recycles the TypedArray even if building the custom style throws.
        final TypedArray appearance = context.obtainStyledAttributes(attrs, THEME_ATTRIBUTES, defStyle, 0);
        try {
            // The literal is the link color used when textColorLink is absent. Line spacing falls
            // back to 0, and a missing fontFamily leaves null, which makes every pass choose the
            // paint pools that take no family.
            m_linkColor = appearance.getColor(2, 0xff0000ff);
            m_lineSpacing = appearance.getDimensionPixelSize(4, 0);
            m_fontFamily = appearance.getString(5);
            initCustomStyle(customStyleBuilder, appearance);
        } finally {
            appearance.recycle();
        }
    }

    @SuppressLint("ResourceType")
    public final void initCustomStyle(CellStyleManager.Style.Builder customStyleBuilder, TypedArray appearance) {
        // A gravity or link color alone does not create a custom style; only textSize or textStyle
        // does.
        if (!appearance.hasValue(0) && !appearance.hasValue(1)) {
            m_customStyle = null;
            return;
        }
        // If no font size defined, use default font size
        int fontSize = appearance.getDimensionPixelSize(0, Math.round(FormatDefinitionsBuilder.getDefaultFontSize() * getResources().getDisplayMetrics().scaledDensity));
        int style = appearance.getInt(1, Typeface.NORMAL);

        CellStyleManager.Style.Builder builder;
        // A caller's builder is reset first, so settings from its earlier use do not leak into
        // this style.
        if (customStyleBuilder == null) {
            builder = new CellStyleManager.Style.Builder();
        } else{
            builder = customStyleBuilder;
            builder.reset();
        }
        // textStyle is a bit set: NORMAL 0 clears both flags, BOLD 1 sets bold, ITALIC 2 sets
        // italic, BOLD_ITALIC 3 sets both.
        builder.setTextStyle((style & Typeface.BOLD) != 0, (style & Typeface.ITALIC) != 0, false, false, true);
        // Set font size in sp
        builder.setFontSize(fontSize / getResources().getDisplayMetrics().scaledDensity);
        // Use unspecified alignment as default
        HorizontalAlign horizontalAlign = HorizontalAlign.UNSPECIFIED;
        VerticalAlign verticalAlign = VerticalAlign.UNSPECIFIED;
        // Without a gravity attribute both alignments stay UNSPECIFIED.
        if (appearance.hasValue(3)) {
            // Put X alignment and Y alignment together
            int gravity = appearance.getInt(3, Gravity.CENTER);
            // Horizontal alignment
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                horizontalAlign = HorizontalAlign.LEFT;
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                horizontalAlign = HorizontalAlign.RIGHT;
            } else {
                horizontalAlign = HorizontalAlign.CENTER;
            }
            // Vertical alignment
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                verticalAlign = VerticalAlign.TOP;
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                verticalAlign = VerticalAlign.BOTTOM;
            } else {
                verticalAlign = VerticalAlign.MIDDLE;
            }
        }
        // Set style's alignment
        builder.setTextAlignment(horizontalAlign, verticalAlign);
        // Build the Style and set it to the member variable
        m_customStyle = builder.build();
    }

    public final void initSymbolSize(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.CellView, defStyle, 0);

        try {
            // Reads the size as an integer pixel value.
            m_symbolSize = array.getDimensionPixelSize(R.styleable.CellView_symbolSize, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Set font family style.
     */
    public void setFontFamily(String fontFamily) {
        this.m_fontFamily = fontFamily;
    }

    /**
     * Sets the text to display in this view.
     */
    public void setText(Widget.StyledText text, CellDisplayContext context) {
        // Styled widget text never carries a cell hyperlink and never scales images up.
        setData(text.text, text.style, null, text.links, context, false);
    }

    /**
     * Set content data properly
     */
    public void setData(Object value, CellStyleManager.Style style, CellHyperlink hyperlink, List<Linkifier.LinkSpec> links,
            CellDisplayContext context, boolean scaleUpSmallImage) {
        // The context is stored first because the font size mapping below reads it. Layout is
        // requested only when the value or style differs by equals. The new value is compared to
        // the stored one, which for an exception is the converted message, so passing the same
        // CallException again still counts as changed. A change of hyperlink, links, context or
        // scaleUpSmallImage alone does not request layout. The style argument must be non-null.
        m_displayData = context;
        boolean valueChanged = !Objects.equals(value, m_value);
        boolean styleChanged = !style.equals(m_style);
        boolean layoutRequested = valueChanged || styleChanged;
        m_value = value;
        // A CallException is replaced by its localized message, or by the missing-data string when
        // there is none, so it then classifies and draws as STRING.
        if (m_value instanceof CallException) {
            m_value = ErrorUtil.getLocalizedMessage(getContext(), (CallException) m_value);
            if (m_value == null) {
                m_value = getResources().getString(R.string.cellview_missing_data);
            }
        }

        // If the context should use mobile style as well as there is a custom style set up for
        // the view, use the custom style instead of the given style.
        if (context.shouldUseMobileStyle() && m_customStyle != null) {
            m_style = context.obtainStyle(m_customStyle, style.getTextColor(), style.getBackgroundColor());
        } else {
            m_style = style;
        }

        m_cellHyperlink = hyperlink;

        m_textLinks = links;

        // Symbols use the configured symbol size when one is set
        if (ValueType.getType(m_value) == ValueType.SYMBOL && m_symbolSize > 0.0f) {
            float convertedFontSize = m_displayData
                    .mapServerFontSize(m_symbolSize / getResources().getDisplayMetrics().scaledDensity);
            m_fontSize = convertedFontSize;
        } else {
            m_fontSize = m_displayData.mapServerFontSize(m_style.getServerFontSize());
        }

        m_scaleUpSmallImage = scaleUpSmallImage;

        // Request layout if needed
        if (layoutRequested) {
            requestLayout();
        }
    }

    /**
     * Set the zoom scale.  This is not the android resource density scale.
     */
    public void setZoomScale(float scale) {
        // Requests layout even when the scale is unchanged, because measurement depends on it.
        m_scale = scale;
        requestLayout();
    }

    /**
     * Set cell hyperlink listener
     */
    public void setCellHyperlinkListener(CellHyperlinkListener cellHyperlinkListener) {
        m_cellHyperlinkListener = cellHyperlinkListener;
    }

    /**
     * Create a new style builder from the current style
     */
    public CellStyleManager.Style.Builder createStyleBuilder() {
        return new CellStyleManager.Style.Builder(m_style);
    }

    /**
     * Set style of this cell view.
     */
    public void setStyle(CellStyleManager.Style style) {
        // Compares by reference, unlike setData, so an equal but distinct style still triggers
        // layout.
        if (m_style != style) {
            m_style = style;
            requestLayout();
        }
    }

    /**
     * Called when an image finished loading
     */
    public void onImageLoaded(String imageId) {
        // For images, the id match ignores case, and the view skips invalidation when the wanted
        // scaled bitmap is already on screen. For contact lists it redraws only if the wrapped
        // lines reference the loaded image.
        if (m_value instanceof ImageReference) {
            if (((ImageReference) m_value).imageId.equalsIgnoreCase(imageId) && !hasScaledBitmap()) {
                invalidate();
            }
        } else if ((m_value instanceof Contact[]) && (m_textLines != null)
                && TextWrapper.containsImage(m_textLines, imageId)) {
            invalidate();
        }
    }

    public boolean onSingleTap(float x, float y) {
        return onClick(x, y);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        float fontSize = m_fontSize * m_scale;
        // Pools are keyed by style and, when set, font family; the link pool also by link color.
        ObjectPool<SizedTextPaint> textPool = m_fontFamily == null
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPool = m_fontFamily == null
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        ObjectPool<SizedTextPaint> avatarPool = m_displayData.getCellAvatarPaintPool();
        try {
            // m_textStyle is shared by all passes, so it is initialized here and cleared in
            // finally whatever happens. m_textLines is reset so no stale lines survive a failed
            // measure.
            m_textStyle.init(fontSize, textPool, linkPool, fontSize, true, avatarPool);
            m_textLines = null;
            int measuredWidth;

            // UNSPECIFIED gives Integer.MAX_VALUE, so text wraps only at explicit breaks and the
            // content size decides.
            if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = widthSize;
            } else {
                measuredWidth = Integer.MAX_VALUE;
            }

            int measuredHeight;
            if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = heightSize;
            } else {
                measuredHeight = Integer.MAX_VALUE;
            }

            measureContent(measuredWidth, measuredHeight, m_textStyle, m_rect);

            // Only EXACTLY keeps the given size. AT_MOST takes the content size rounded up, which
            // measureContent already capped; with AT_MOST 300 and content 120.4 the view is 121
            // wide.
            if (widthMode != MeasureSpec.EXACTLY) {
                measuredWidth = (int) Math.ceil(m_rect.width());
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                measuredHeight = (int) Math.ceil(m_rect.height());
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        } finally {
            m_textStyle.clear();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Scale all input values
        final float fontSize = m_fontSize * m_scale;

        // Padding is scaled by m_scale but the view size is not: width 200 with paddings of 8 at
        // scale 1.5 gives left 12 and right 188.
        m_rect.left = getPaddingLeft() * m_scale;
        m_rect.right = getWidth() - (getPaddingRight() * m_scale);
        m_rect.top = getPaddingTop() * m_scale;
        m_rect.bottom = getHeight() - (getPaddingBottom() * m_scale);

        if (m_rect.width() <= 0 || m_rect.height() <= 0) {
            return;
        }

        ObjectPool<SizedTextPaint> textPool = m_fontFamily == null
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPool = m_fontFamily == null
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        ObjectPool<SizedTextPaint> avatarTextPool = m_displayData.getCellAvatarPaintPool();
        try {
            m_textStyle.init(fontSize, textPool, linkPool, fontSize, true, avatarTextPool);
            // The draw routines clip and scale the canvas; restore undoes that before the style is
            // cleared.
            canvas.save();

            switch (ValueType.getType(m_value)) {
                // NULL reaches drawText with no wrapped lines, so only the background is painted.
                case NULL:
                case MULTI_STRING:
                case STRING:
                case CONTACT_LIST: // both string and multi value rely on the prebuilt text lines
                    drawText(canvas, m_textStyle, m_rect);
                    break;
                case IMAGE:
                    drawImage(canvas, m_textStyle, m_rect);
                    break;
                case SYMBOL:
                    drawSymbol(canvas, m_rect);
                    break;
                default:
                    break;
            }

            canvas.restore();
        } finally {
            m_textStyle.clear();
        }
    }

    /**
     * Request scales image from <code>m_displayData</code>'s bitmap cache.
     */
    public final void requestScaledImage(ImageReference iref) {
        // The request is skipped when fetching is disabled or no positive scaled size has been
        // computed, leaving m_reusableRequestResult as it was.
        if (!m_displayData.canFetchImage() || iref.scaledHeight <= 0 || iref.scaledWidth <= 0) {
            return;
        }

        BitmapCache cache = m_displayData.getBitmapCache();
        // One request is bracketed as its own request set, and endRequestSet runs even if the
        // request throws.
        cache.startRequestSet();
        try {
            cache.request(iref.imageId, iref.scaledWidth, iref.scaledHeight,
                    iref.originalWidth, iref.originalHeight, true, ScaleType.Simple, m_reusableRequestResult);
        } finally {
            cache.endRequestSet();
        }
    }

    /**
     * Measure the content based on the value type
     */
    public final void measureContent(int maxWidth, int maxHeight, WrappedTextStyle textStyle, RectF out) {
        // Only right and bottom carry the size; top and left are always 0.
        out.top = 0;
        out.left = 0;

        // Reset the cached text lines; they are rebuilt below for the current value
        m_textLines = null;

        float width, height;
        final float totalHorizontalPadding = (getPaddingLeft() + getPaddingRight()) * m_scale;
        final float totalVerticalPadding = (getPaddingTop() + getPaddingBottom()) * m_scale;

        // When padding fills the whole space, the full maximum box is returned and no lines are
        // built.
        if(totalHorizontalPadding >= maxWidth || totalVerticalPadding>= maxHeight) {
            out.right = maxWidth;
            out.bottom = maxHeight;
            return;
        }

        // The cast truncates, so 99.6 px left becomes 99.
        int remainWidth = (int) (maxWidth - totalHorizontalPadding);
        int remainHeight = (int) (maxHeight - totalVerticalPadding);

        if (ValueType.getType(m_value) == ValueType.IMAGE) {
            ImageReference iref = (ImageReference) m_value;

            // Cap max height
            if (remainHeight > m_displayData.getImageMaxHeight()) {
                remainHeight = m_displayData.getImageMaxHeight();
            }

            // Calculate scaled size to constraints
            CellDrawUtil.calculateImageScaledSize(iref, remainWidth, remainHeight);

            // Update width & height with scaled size
            height = Math.max((int) Math.ceil(DrawUtil.getTextHeight(textStyle.plainTextPaint().getFontMetrics())),
                    iref.scaledHeight);
            width = (int) Math.ceil(iref.scaledWidth * ((double) height / iref.scaledHeight));

            // Requesting during measure starts the fetch early. The result is then cleared because
            // drawImage makes its own request, and the wanted long edge is recorded for
            // hasScaledBitmap.
            requestScaledImage(iref);
            clearBitmapResult();
            recordScaledWidth(iref.scaledWidth, iref.scaledHeight);

            // Alt text is wrapped so drawImage has lines to draw if the image fails.
            String text = getTextValue();
            if (text != null && !text.isEmpty()) {
                breakLines(m_displayData.getTextWrapper(), text, remainWidth, textStyle);
            }
        } else if(ValueType.getType(m_value) == ValueType.CONTACT_LIST) {
            TextWrapper textWrapper = m_displayData.getTextWrapper();
            final boolean supportRTL = true;
            final boolean useOffset = true;
            // Contacts wrap with no line limit, unlike plain text, which obeys the style's max
            // lines.
            m_textLines = textWrapper.wrapContacts(
                    (Contact[]) m_value, Integer.MAX_VALUE, remainWidth, supportRTL,
                    textStyle.plainTextPaint(), textStyle.avatarTextPaint(), useOffset);
            width = TextWrapper.getMaxWidth(m_textLines);
            height = TextWrapper.getHeight(m_textLines, m_lineSpacing, textStyle);
        } else if (ValueType.getType(m_value) == ValueType.MULTI_STRING) {
            String[] values = (String[]) m_value;
            TextWrapper textWrapper = m_displayData.getTextWrapper();
            m_textLines = textWrapper.wrapMultiFreeText(values, null , Integer.MAX_VALUE,
                    remainWidth, true, textStyle.plainTextPaint());
            width = TextWrapper.getMaxWidth(m_textLines);
            height = TextWrapper.getHeight(m_textLines, m_lineSpacing, textStyle);
        } else if (ValueType.getType(m_value) == ValueType.SYMBOL) {
            // A symbol occupies a square one text line high.
            height = DrawUtil.getTextHeight(textStyle.plainTextPaint().getFontMetrics());
            width = height;
        } else {
            String text = getTextValue();

            if (text != null && !text.isEmpty()) {
                breakLines(m_displayData.getTextWrapper(), text, remainWidth, textStyle);
                width = TextWrapper.getMaxWidth(m_textLines);
                height = TextWrapper.getHeight(m_textLines, m_lineSpacing, textStyle);
            } else {
                // Empty or unsupported content takes a square of one line height plus the unscaled
                // spacing.
                height = DrawUtil.getTextHeight(textStyle.plainTextPaint().getFontMetrics()) + m_lineSpacing;

                width = height;
            }
        }

        // Content is clamped to the remaining space and the padding added back: 140 wide content
        // with 100 remaining and 10 padding gives 110.
        out.right = Math.min(width, remainWidth) + totalHorizontalPadding;
        out.bottom = Math.min(height, remainHeight) + totalVerticalPadding;
    }

    /**
     * The line limit comes from the style for both branches. With a cell hyperlink, the whole text
     * is wrapped as one link in the link paint, and m_textLinks is ignored.
     */
    public final void breakLines(TextWrapper wrapper, CharSequence text, float width, WrappedTextStyle textStyle) {
        // There are two possible scenarios:
        // 1) CellHyperlink is not null, then it contains one hyperlink and we just need to wrap the label of non link text
        // 2) CellHyperlink is null, then it needs to parse whole text and wrap all possible lines.
        m_textLines = m_cellHyperlink != null
                ? wrapper.wrapUrl(text, m_style.getMaxLines(), width, textStyle.linkTextPaint())
                : wrapper.wrapText(text, m_textLinks, m_style.getMaxLines(), width, textStyle.plainTextPaint(),
                    textStyle.linkTextPaint());
    }

    public final void drawSymbol(Canvas canvas, RectF rect) {
        if (m_value == null) {
            return;
        }
        // Resolves the message to the one actually displayed before looking up its bitmap; a
        // missing bitmap draws nothing, not even the background.
        DisplayValue.Message msg = CellDrawUtil.getEffectiveMessage((DisplayValue.Message) m_value, false);
        Bitmap bitmap = m_displayData.getMessageBitmap(msg);
        if (bitmap == null) {
            return;
        }

        canvas.clipRect(rect.left, rect.top, rect.right, rect.bottom, Region.Op.INTERSECT);
        // White backgrounds are not painted, in drawText and drawImage as well as here.
        if (m_style.getBackgroundColor() != Color.WHITE) {
            canvas.drawColor(m_style.getBackgroundColor());
        }

        // Scale symbols
        float scale = 1.0f * m_scale;

        // Fits the bitmap inside the rectangle keeping its aspect ratio: 32x32 in 64x48 gives
        // min(2, 1.5) = 1.5. The bounds are then divided by the scale because the canvas itself is
        // scaled.
        if (bitmap.getWidth() != rect.width() || bitmap.getHeight() != rect.height()) {
            scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        }

        canvas.scale(scale, scale);
        CellDrawUtil.calculateSymbolRect(bitmap, bitmap.getHeight(), rect.left / scale, rect.top / scale,
                rect.right / scale, rect.bottom / scale, m_style.getHorizontalAlignment(),
                m_style.getVerticalAlignment(), m_imageDrawDestRect);

        canvas.drawBitmap(bitmap, null, m_imageDrawDestRect, null);

    }

    /**
     * The rect is already the padded content area. Clipping and the background happen even when
     * there are no lines.
     */
    public final void drawText(Canvas canvas, WrappedTextStyle textStyle, RectF rect) {
        float paddingLeft = rect.left;
        float paddingRight = rect.right;
        float paddingTop = rect.top;
        float paddingBottom = rect.bottom;

        canvas.clipRect(paddingLeft, paddingTop, paddingRight, paddingBottom, Region.Op.INTERSECT);
        if (m_style.getBackgroundColor() != Color.WHITE) {
            canvas.drawColor(m_style.getBackgroundColor());
        }

        if (m_textLines == null) {
            return;
        }

        // Lines are already wrapped in measure pass
        WrappedText text = m_textLines;
        if (text.isEmpty()) {
            return;
        }

        // Lines are drawn at scale 1 because the paints already use the zoomed font size; the
        // spacing is zoomed here.
        final int maxLines = m_style.getMaxLines();
        final float lineSpacing = m_lineSpacing * m_scale;
        final float scale = 1.0f;

        // Only contact and string-list values are drawn as tokens.
        final boolean isMultiValue = ValueType.getType(m_value) == ValueType.CONTACT_LIST
                || ValueType.getType(m_value) == ValueType.MULTI_STRING;
        final boolean renderToken = isMultiValue;

        m_displayData.getTextWrapper().drawLines(canvas, text, maxLines, paddingLeft, paddingTop,
                paddingRight, paddingBottom, lineSpacing, m_style.getHorizontalAlignment(),
                m_style.getVerticalAlignment(), scale, textStyle, renderToken);
    }

    public final void drawImage(Canvas canvas, WrappedTextStyle textStyle, RectF rect) {
        ImageReference iref = (ImageReference) m_value;
        // Fits the image to the actual draw rect and requests it again, filling
        // m_reusableRequestResult with a bitmap or an error.
        CellDrawUtil.calculateImageScaledSize(iref, rect.left, rect.top, rect.right, rect.bottom);
        requestScaledImage(iref);

        canvas.clipRect(rect);

        // On a failed download, the error background is drawn and the alt-text lines from measure
        // are shown over it.
        if (m_reusableRequestResult.error == true) {
            // Image failed to download, display the error background and fall back to text
            canvas.drawColor(m_displayData.getImageErrorBackgroundColor());
            drawText(canvas, textStyle, rect);
        } else {
            if (m_style.getBackgroundColor() != Color.WHITE) {
                canvas.drawColor(m_style.getBackgroundColor());
            }

            Bitmap bitmap = m_reusableRequestResult.bitmap;
            float scale = 1.f;

            if (bitmap != null) {
                // Scale the bitmap from cache to the scaled size of the image
                if (bitmap.getWidth() != iref.scaledWidth || bitmap.getHeight() != iref.scaledHeight) {
                    scale = (float) Math.min(iref.scaledWidth * 1.0 / bitmap.getWidth(), iref.scaledHeight * 1.0 / bitmap.getHeight());
                } else if (shouldScaleUpSmallImage(rect, iref)) {
                    // Growth is damped by a square root: a 100x100 bitmap in a 400x300 rect gives
                    // min(2, 1.73) = 1.73.
                    scale = Math.min(calculateRatioToScaleUpSmallImage(rect.width(), bitmap.getWidth()), calculateRatioToScaleUpSmallImage(rect.height(), bitmap.getHeight()));
                }
            }


            canvas.scale(scale, scale);

            CellDrawUtil.calculateImageRect(iref, scale, rect.left / scale, rect.top / scale, rect.right / scale,
                    rect.bottom / scale, m_style.getHorizontalAlignment(), m_style.getVerticalAlignment(),
                    m_imageDrawDestRect);

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, m_imageDrawDestRect, null);
                // Records the drawn long edge on the axis fixed by recordScaledWidth; while
                // loading it is 0, so hasScaledBitmap stays false and onImageLoaded will redraw.
                m_lastBitmapLongEdge = m_isWidth ? bitmap.getWidth() : bitmap.getHeight();
            } else {
                // Display the loading background color while the image is still loading
                canvas.clipRect(m_imageDrawDestRect);
                canvas.drawColor(m_displayData.getImageLoadingBackgroundColor());
                m_lastBitmapLongEdge = 0;
            }
        }

        // Cleared so the next request, including token image requests, starts from an empty
        // result.
        clearBitmapResult();
    }

    public final float calculateRatioToScaleUpSmallImage(float canvasSize, int bitmapSize) {
        // Square root of the ratio between canvas size and bitmap size
        return (float) Math.sqrt(canvasSize * 1.0 / bitmapSize);
    }

    public final boolean shouldScaleUpSmallImage(RectF rect, ImageReference iref) {
        // True only when enabled and the scaled image is strictly smaller than the rect in both
        // directions.
        return m_scaleUpSmallImage && iref.scaledWidth < rect.width() * 1.0d && iref.scaledHeight < rect.height() * 1.0d;
    }

    /**
     * Clear the current bitmap result, this prepares for the next one.
     */
    public final void clearBitmapResult() {
        m_reusableRequestResult.bitmap = null;
        m_reusableRequestResult.error = false;
    }

    /**
     * Records a scaled image and its resolution of scaled one.
     * <p>The method is used to prevent this image loading twice when it is scrolling vertically. But b/c of reusing cell view,
     * when a cell is reused and the data in it is changed, the image will not be changed. Thus, additionally, it checks whether the
     * long edge(width or height) of the current scaled image is same as the recorded one.
     */
    public final void recordScaledWidth(int width, int height) {
        // The first call fixes the axis and the wanted long edge. Later calls replace the edge
        // only when it moves by more than 2 px, and then mark nothing as drawn: with 120 recorded,
        // 121 is kept and 125 replaces it.
        if (m_scaledBitmapLongEdge == 0) {
            m_isWidth = width >= height;
            m_scaledBitmapLongEdge = m_isWidth ? width : height;
            m_lastBitmapLongEdge = 0;
        } else if (Math.abs(m_scaledBitmapLongEdge - (m_isWidth ? width : height)) > 2) {
            m_scaledBitmapLongEdge = m_isWidth ? width : height;
            m_lastBitmapLongEdge = 0;
        }
    }

    /**
     * Returns true if scaled bitmap is displayed.
     */
    public final boolean hasScaledBitmap() {
        // True when a drawn bitmap's long edge is within 1 px of the wanted one: 120 against 121
        // passes, 120 against 122 fails.
        return m_lastBitmapLongEdge > 0 && Math.abs(m_lastBitmapLongEdge - m_scaledBitmapLongEdge) < 2;
    }

    /**
     * Handles click event inside the cell
     */
    public final boolean onClick(float x, float y) {
        // A click is handled only with a listener, a context, wrapped lines, and either a cell
        // hyperlink or at least one text link.
        if (m_cellHyperlinkListener == null
                || m_displayData == null
                || m_textLines == null
                || (m_cellHyperlink == null && (m_textLinks == null || m_textLinks.isEmpty()))) {
            return false;
        }

        // Scale all input values
        float fontSize = m_fontSize * m_scale;

        float paddingLeft = getPaddingLeft() * m_scale;
        float paddingRight = getWidth() - (getPaddingRight() * m_scale);
        float paddingTop = getPaddingTop() * m_scale;
        float paddingBottom = getHeight() - (getPaddingBottom() * m_scale);
        int maxLines = m_style.getMaxLines();
        float lineSpacing = m_lineSpacing * m_scale;


        ObjectPool<SizedTextPaint> textPool = m_fontFamily == null
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPool = m_fontFamily == null
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        try {
            // No avatar pool is needed because only link positions are tested.
            m_textStyle.init(fontSize, textPool, linkPool, fontSize, true, null);
            final float scale = 1.0f;
            // Uses the same bounds, spacing, alignment and scale as drawText, so hits line up with
            // what was drawn; a negative index means no link was hit.
            int linkIndex = m_displayData.getTextWrapper().findUrlAt(x, y, m_textLines, maxLines, paddingLeft, paddingTop, paddingRight,
                    paddingBottom, lineSpacing, m_style.getHorizontalAlignment(), m_style.getVerticalAlignment(),
                    scale, m_textStyle);

            if (linkIndex < 0) {
                return false;
            }

            // With a cell hyperlink, any link hit fires that one hyperlink; otherwise the index
            // selects the matching text link and its URL is wrapped as a string hyperlink.
            if (m_cellHyperlink != null) {
                m_cellHyperlinkListener.onHyperlinkClicked(m_cellHyperlink);
            } else {
                final Linkifier.LinkSpec link = m_textLinks.get(linkIndex);
                m_cellHyperlinkListener.onHyperlinkClicked(CellHyperlinkFactory.newStringHyperlink(link.url));
            }
            // Gives the same sound and accessibility feedback as a normal view click.
            playSoundEffect(SoundEffectConstants.CLICK);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        } finally {
            m_textStyle.clear();
        }
    }

    /**
     * @return text value of the cell which String is directly holding. May be null.
     */
    private String getTextValue() {
        // Images yield their alt text, which may be null; other types give null.
        switch (ValueType.getType(m_value)) {
        case STRING:
            return (String) m_value;
        case IMAGE:
            ImageReference iref = (ImageReference) m_value;
            return iref.altText;
        default:
            return null;
        }
    }

    /**
     * Returns a descriptive string for the item this cell displays (assuming it is a string)
     */
    public String getStringDescriptor() {
        if (ValueType.getType(m_value) == ValueType.STRING) {
            return (String) m_value;
        }
        return null;
    }

    /**
     * Returns a descriptive string for the item this cell displays (assuming it is an image)
     */
    public String getImageDescriptor() {
        // The alt text is offered only once the scaled bitmap is actually on screen.
        if (ValueType.getType(m_value) == ValueType.IMAGE && hasScaledBitmap()) {
            ImageReference iref = (ImageReference) m_value;
            return iref.altText;
        }
        return null;
    }

    /**
     * Returns a descriptive string for the item this cell displays (assuming it is a symbol)
     */
    public String getSymbolValue() {
        if (ValueType.getType(m_value) == ValueType.SYMBOL) {
            DisplayValue.Message msg = (DisplayValue.Message) m_value;
            // The symbol text comes from the shared SymbolMap entry for the message.
            return SymbolMap.getInstance().getSymbolInfo(msg).text;
        }
        return null;
    }

    /**
     * Returns a descriptive string for the item this cell displays (assuming it is a contact)
     */
    public Contact[] getContactListValues() {
        if (ValueType.getType(m_value) == ValueType.CONTACT_LIST) {
            return (Contact[])m_value;
        }
        return null;
    }

    /**
     * Returns a description for the item this cell displays (assuming it is a multi-value cell)
     */
    public String[] getMultiStringValues() {
        if (ValueType.getType(m_value) == ValueType.MULTI_STRING) {
            return (String[])m_value;
        }
        return null;
    }

    /**
     * Single style instance reused by every pass; init and clear bracket each use. Token images go
     * through the same m_reusableRequestResult as the cell image, and the same object is returned,
     * so its contents hold only until the next request.
     */
    public final PooledWrappedTextStyle m_textStyle = new PooledWrappedTextStyle() {

        @Override
        public FallibleResult<Bitmap> getTokenImage(
                String imageId,
                int requestedWidth,
                int requestedHeight,
                boolean useRound) {
            // The profile image's original size is passed as both original dimensions, and
            // aspect-preserving scaling is used.
            final int imageSize = m_displayData.getProfileImageOriginalSize();
            BitmapCache cache = m_displayData.getBitmapCache();
            cache.startRequestSet();
            try {
                cache.request(
                        imageId,
                        requestedWidth,
                        requestedHeight,
                        imageSize,
                        imageSize,
                        useRound,
                        ScaleType.PreserveAspect,
                        m_reusableRequestResult);
            } finally {
                cache.endRequestSet();
            }

            return m_reusableRequestResult;
        }

        @Override
        public Paint tokenPaint() {
            // Only string-list values get a pill paint; contact lists and other values get null.
            if (m_value instanceof String[]) {
                return m_tokenPillPaint;
            }
            return null;
        }
    };

}
