/*
 * Shows one cell value as a custom view: text with embedded links, an image reference, a message
 * symbol, a contact list or an array of token strings. setData (or setText, which converts a
 * widget style and calls it) stores the value, style, links and display context and derives the
 * font size. onMeasure wraps text into m_textLines or sizes the image, and onDraw reads the value
 * type to draw from what the last measure left behind. Images come through the display context's
 * BitmapCache into one shared request result, and onImageLoaded triggers a redraw once a missing
 * bitmap arrives. setData must run before the first measure, draw or tap, because the display
 * context and style stay null until then.
 */
package com.cytefen.android.widgets.celldisplay;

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

import com.cytefen.android.R;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.testing.drawlistener.DashboardDrawListener;
import com.cytefen.android.testing.drawlistener.SheetDrawListenerProvider;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.android.text.WrappedText;
import com.cytefen.android.text.WrappedTextStyle;
import com.cytefen.android.util.CellDrawUtil;
import com.cytefen.android.util.DrawUtil;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.util.SymbolMap;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.FormatDefinitionsBuilder;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.VerticalAlign;

import java.util.List;
import java.util.Objects;

/**
 * View for displaying cell text, images, or symbols.
 */
public final class CellView extends View {
    /**
     * Read back by position, so the indexes used with the TypedArray below are 0 textSize, 1
     * textStyle, 2 textColorLink, 3 gravity, 4 lineSpacingExtra and 5 fontFamily; reordering this
     * array means changing every index.
     */
    private static final int[] THEME_ATTRIBUTES = {
            android.R.attr.textSize,
            android.R.attr.textStyle,
            android.R.attr.textColorLink,
            android.R.attr.gravity,
            android.R.attr.lineSpacingExtra,
            android.R.attr.fontFamily
    };

    /**
     * Tags the stored value's runtime class so that measuring, drawing and the descriptor getters
     * can switch on one value instead of repeating instanceof chains.
     */
    private enum ValueType {
        NULL, STRING, IMAGE, SYMBOL, CONTACT_LIST, MULTI_STRING, UNSUPPORTED;

        /**
         * Checked in a fixed order and null first, so a null value is NULL rather than
         * UNSUPPORTED; any class not listed, such as an Integer, is UNSUPPORTED, which measures as
         * empty text and draws nothing.
         */
        static ValueType getType(Object value) {
            if (value == null)
                return NULL;
            if (value instanceof String)
                return STRING;
            if (value instanceof ImageReference)
                return IMAGE;
            if (value instanceof DisplayValue.Message)
                return SYMBOL;
            if (value instanceof Contact[])
                return CONTACT_LIST;
            if (value instanceof String[])
                return MULTI_STRING;
            return UNSUPPORTED;
        }
    }

    /**
     * Supplies paints, the text wrapper, the bitmap cache and colors; stays null until setData,
     * and onMeasure and onDraw dereference it without a check.
     */
    private CellDisplayContext m_displayData;
    /**
     * Unzoomed font size from the display context's mapping; every use multiplies it by m_scale.
     */
    private float m_fontSize;
    /**
     * Pixel size from the CellView styleable; 0 means symbols use the style's font size like text
     * does.
     */
    private float m_symbolSize;
    /**
     * Style built from the theme's textSize, textStyle and gravity; null when the theme sets
     * neither textSize nor textStyle, in which case the caller's style is used unchanged.
     */
    private CellStyleManager.Style m_customStyle;
    /**
     * Style actually used to draw; either the caller's style or one derived from m_customStyle
     * with the caller's colors.
     */
    private CellStyleManager.Style m_style;
    private String m_fontFamily;
    /**
     * Indicates whether or not small images should be scaled up to fill the container as much as possible.
     */
    private boolean m_scaleUpSmallImage;
    private int m_linkColor;
    private int m_lineSpacing;
    /**
     * Multiplies both the font size and the padding during measuring, drawing and hit testing;
     * starts at 1 and changes only through setZoomScale.
     */
    private float m_scale;  // zooming scale
    /**
     * A CallException passed to setData is replaced here by its localized message, so this field
     * never keeps the exception.
     */
    private Object m_value;
    /**
     * When set, tapping any link in the text reports this hyperlink, and the text is wrapped as a
     * single URL.
     */
    private CellHyperlink m_cellHyperlink;
    private CellHyperlinkListener m_cellHyperlinkListener;
    /**
     * Link spans inside the text; onClick uses the index that findUrlAt returns as a position in
     * this list.
     */
    private List<Linkifier.LinkSpec> m_textLinks;

    /**
     * Reused between the call to onMeasure and onDraw
     */
    private WrappedText m_textLines;

    /**
     * Long edge of the most recently scaled image size; used to determine whether the drawn bitmap is up-to-date.
     */
    private int m_scaledBitmapLongEdge;

    /**
     * Long edge of the last drawn bitmap, or 0 if no bitmap has been drawn for the current scaled size
     */
    private int m_lastBitmapLongEdge;
    /**
     * Indicates whether the longer edge of the image is width
     */
    private boolean m_isWidth;

    /**
     * Reused below on calculating bitmap for draw
     */
    private final BitmapCache.RequestResult m_reusableRequestResult = new BitmapCache.RequestResult();

    /**
     * Reused in onMeasure/onDraw
     */
    private final RectF m_rect = new RectF();
    /**
     * Output rectangle filled by calculateSymbolRect or calculateImageRect, in the canvas's scaled
     * coordinates.
     */
    private final RectF m_imageDrawDestRect = new RectF();

    /**
     * Paint for token pills, used when this cell's value is a string array.
     */
    private Paint m_tokenPillPaint;

    /**
     * Test hook taken from the provider; may be null, so every call through it is guarded.
     */
    private DashboardDrawListener m_drawingListener;

    public CellView(Context context) {
        this(context, null);
    }

    public CellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, null);
    }

    /**
     * Constructor which accepts a custom style for grid formatting of cells.
     */
    public CellView(Context context,
                    AttributeSet attrs,
                    int defStyle,
                    CellStyleManager.Style.Builder customStyle) {
        super(context, attrs, defStyle);
        // The builder passed here is reset and then filled from the theme, so the caller's builder
        // is changed.
        init(context, attrs, defStyle, customStyle);
    }

    /**
     * Sets the zoom before reading attributes; the remaining fields stay at their defaults until
     * setData runs.
     */
    private void init(Context context,
                      AttributeSet attrs,
                      int defStyle,
                      CellStyleManager.Style.Builder customStyleBuilder) {
        m_scale = 1.0f;

        m_drawingListener = SheetDrawListenerProvider.getDashboardDrawListener();
        initTextStyle(context, attrs, defStyle, customStyleBuilder);
        initSymbolSize(context, attrs, defStyle);

        // Anti-aliased fill for the pill behind each token, handed out only through
        // m_textStyle.tokenPaint for String[] values.
        m_tokenPillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tokenPillPaint.setColor(context.getColor(R.color.unselected_token_color));
    }

    @SuppressLint("ResourceType") // Using same technique to access this attribute as RadioButton
    private void initTextStyle(Context context,
                               AttributeSet attrs,
                               int defStyle,
                               CellStyleManager.Style.Builder customStyleBuilder) {
        // Passing defStyle lets a style supplied by the caller provide any attribute that the XML
        // does not set.
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRIBUTES, defStyle, 0);
        try {
            // Falls back to blue for link text and to no extra line spacing; a missing fontFamily
            // leaves m_fontFamily null, which selects the paint pools keyed by style alone.
            m_linkColor = a.getColor(2, Color.BLUE);
            m_lineSpacing = a.getDimensionPixelSize(4, 0);
            m_fontFamily = a.getString(5);

            initCustomStyle(customStyleBuilder, a);

        } finally {
            // Recycled in finally so that the TypedArray is returned even if building the style
            // throws.
            a.recycle();
        }
    }

    @SuppressLint("ResourceType") // Using same technique to access this attribute as RadioButton
    private void initCustomStyle(CellStyleManager.Style.Builder customStyleBuilder, TypedArray a) {
        // Only an explicit textSize or textStyle creates a custom style; gravity by itself is
        // ignored.
        if (a.hasValue(0) || a.hasValue(1)) {
            // The default is the model's default font size converted to pixels; for instance, a
            // default of 12 at scaledDensity 2 gives 24 px.
            int fontSize = a.getDimensionPixelSize(0,
                    Math.round(FormatDefinitionsBuilder.getDefaultFontSize() * getResources().getDisplayMetrics().scaledDensity));
            int style = a.getInt(1, 0);

            CellStyleManager.Style.Builder styleBuilder;
            if (customStyleBuilder == null)
                styleBuilder = new CellStyleManager.Style.Builder();
            else {
                // Reset first so that values set earlier on a reused builder do not carry over
                // into this style.
                customStyleBuilder.reset();
                styleBuilder = customStyleBuilder;
            }

            // Typeface.BOLD is 1 and ITALIC is 2, so each masked bit is compared with its own
            // value; underline and strikethrough are off and word wrap is on.
            styleBuilder.setTextStyle(
                    (style & Typeface.BOLD) == 1,
                    (style & Typeface.ITALIC) == 2,
                    false, false, true);

            // Converts pixels back to scale-independent units, the same unit as the server font
            // size; 24 px at scaledDensity 2 gives 12.
            styleBuilder.setFontSize(fontSize / getResources().getDisplayMetrics().scaledDensity);

            HorizontalAlign horizontalAlign = HorizontalAlign.UNSPECIFIED;
            VerticalAlign verticalAlign = VerticalAlign.UNSPECIFIED;

            // With no gravity attribute, both alignments stay UNSPECIFIED for the style to
            // resolve.
            if (a.hasValue(3)) {
                int gravity = a.getInt(3, Gravity.CENTER);

                // A full bit mask test keeps center and right from counting as left; "top|left"
                // gives LEFT and TOP, and "center" gives CENTER and MIDDLE.
                horizontalAlign =
                        (gravity & Gravity.LEFT) == Gravity.LEFT ? HorizontalAlign.LEFT :
                                (gravity & Gravity.RIGHT) == Gravity.RIGHT ? HorizontalAlign.RIGHT : HorizontalAlign.CENTER;

                verticalAlign =
                        (gravity & Gravity.TOP) == Gravity.TOP ? VerticalAlign.TOP :
                                (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? VerticalAlign.BOTTOM : VerticalAlign.MIDDLE;
            }

            styleBuilder.setTextAlignment(horizontalAlign, verticalAlign);

            m_customStyle = styleBuilder.build();
        } else {
            m_customStyle = null;
        }
    }

    private void initSymbolSize(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellView, defStyle, 0);
        try {
            m_symbolSize = a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * @param text - The text (including style and embedded links) which will be displayed.
     * @param displayData - Context information which impacts how the text is displayed.
     */
    public void setText(Widget.StyledText text, CellDisplayContext displayData) {
        // The widget's style comes from the other CellStyleManager; its typeface id means nothing
        // here, so the default typeface stays and the rest is carried over.
        com.cytefen.android.ux.celldraw.CellStyleManager.Style source = text.style;
        // Copies every field except the typeface into this package's Style; bold and italic are
        // tested as nonzero bits of the font style.
        CellStyleManager.Style style = new CellStyleManager.Style.Builder()
                .setTextAlignment(source.getHorizontalAlignment(), source.getVerticalAlignment())
                .setTextColor(source.getTextColor())
                .setBackgroundColor(source.getBackgroundColor())
                .setMaxLines(source.getMaxLines())
                .setTextStyle((source.getFontStyle() & Typeface.BOLD) != 0, (source.getFontStyle() & Typeface.ITALIC) != 0,
                        source.isUnderlineText(), source.isStrikethroughText(), source.isWordWrap())
                .setFontSize(source.getServerFontSize())
                .build();
        // A widget's text has no cell-wide hyperlink and never scales up small images; links come
        // only from the styled text.
        setData(text.text, style, null, text.links, displayData, false);
    }

    public void setData(Object value,
                        CellStyleManager.Style style,
                        CellHyperlink cellHyperlink,
                        List<Linkifier.LinkSpec> textLinks,
                        CellDisplayContext displayData,
                        boolean scaleUpSmallImage) {
        // Stored before anything else because the style and font size below both depend on it;
        // displayData must not be null.
        m_displayData = displayData;

        // Decided from the raw incoming value and style before any conversion; style must not be
        // null because equals is called on it.
        boolean requestLayout = !Objects.equals(value, m_value)
                || !style.equals(m_style);

        m_value = value;
        // Shows a failed call as its localized error text so that the value measures and draws as
        // a STRING.
        if (m_value instanceof CallException) {
            m_value = ErrorUtil.getLocalizedMessage(getContext(), (CallException) m_value);
            // Falls back to a fixed string resource when no localized message is available.
            if (m_value == null)
                m_value = getResources().getString(2131821471);
        }

        // In mobile style, the theme's font and alignment apply, but the text and background
        // colors still come from the caller's style.
        if (displayData.shouldUseMobileStyle() && (m_customStyle != null)) {
            m_style = displayData.obtainStyle(
                    m_customStyle,
                    style.getTextColor(),
                    style.getBackgroundColor());
        } else {
            m_style = style;
        }

        m_cellHyperlink = cellHyperlink;
        m_textLinks = textLinks;

        // Typed after the CallException conversion, so an error message is typed as STRING.
        ValueType type = ValueType.getType(m_value);
        // Symbols take the dedicated symbol size when one is configured, converted from pixels the
        // same way as the theme font size.
        if (type == ValueType.SYMBOL && m_symbolSize > 0) {
            m_fontSize =
                    m_displayData.mapServerFontSize(m_symbolSize / getResources().getDisplayMetrics().scaledDensity);
        } else {
            m_fontSize = m_displayData.mapServerFontSize(m_style.getServerFontSize());
        }

        m_scaleUpSmallImage = scaleUpSmallImage;

        // Skipping layout when nothing changed avoids re-measuring, but the font size above is
        // recomputed either way.
        if (requestLayout)
            requestLayout();
    }

    /**
     * Thread safety: assumed to be called on UI thread.
     */
    public void setZoomScale(float zoomScale) {
        // Always requests layout, because wrapping, image size and padding all depend on the
        // scale.
        m_scale = zoomScale;
        requestLayout();
    }

    public void setCellHyperlinkListener(CellHyperlinkListener listener) {
        m_cellHyperlinkListener = listener;
    }

    public CellStyleManager.Style.Builder createStyleBuilder() {
        // Starts from the current drawing style, so it must not be called before setData.
        return new CellStyleManager.Style.Builder(m_style);
    }

    public void setStyle(CellStyleManager.Style style) {
        // Compares references, not equals, and unlike setData it leaves m_fontSize unchanged.
        if (m_style != style) {
            m_style = style;
            requestLayout();
        }
    }

    /**
     * Invalidates for repaint if the loaded image is shown by this cell.
     * Thread safety: assumed to be called on UI thread.
     *
     * @param imageId - image identifier. This method will do nothing if it matches neither the cell's image
     *                nor an image in the cell's contact list, or if the cell's image is already drawn at its
     *                scaled size.
     */
    public void onImageLoaded(String imageId) {
        // The image id is matched case-insensitively, and nothing is redrawn when the bitmap
        // already drawn is within 2 pixels of the current scaled size.
        if (m_value instanceof ImageReference) {
            if (((ImageReference) m_value).imageId.equalsIgnoreCase(imageId) && !hasScaledBitmap())
                invalidate();
        } else if (m_value instanceof Contact[]) {
            // For contacts, only the avatars in the lines wrapped during the last measure are
            // checked.
            if (m_textLines != null && TextWrapper.containsImage(m_textLines, imageId)) {
                invalidate();
            }
        }
    }

    public boolean onSingleTap(float x, float y) {
        // Returns true only when a link was hit and the listener was notified.
        return onClick(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are handled separately, since each axis may be EXACTLY, AT_MOST or
        // UNSPECIFIED.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        float fontSize = m_fontSize * m_scale;
        // With no theme font family, the pools are keyed by style alone; otherwise the family is
        // part of the key.
        ObjectPool<SizedTextPaint> textPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        ObjectPool<SizedTextPaint> avatarPaintPool = m_displayData.getCellAvatarPaintPool();

        try {
            // The text and link paints share the zoomed font size; clear in finally pairs with
            // this init even when measuring throws.
            m_textStyle.init(fontSize, textPaintPool, linkPaintPool, fontSize, true, avatarPaintPool);
            m_textLines = null;

            // An UNSPECIFIED width wraps against Integer.MAX_VALUE, so text breaks only at
            // explicit line breaks; height is capped only when the spec gives a size.
            measureContent(widthMode != MeasureSpec.EXACTLY && widthMode != MeasureSpec.AT_MOST ? Integer.MAX_VALUE : desiredWidth,
                    heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST ? desiredHeight : Integer.MAX_VALUE,
                    m_textStyle,
                    m_rect);

            // EXACTLY takes the spec size; AT_MOST and UNSPECIFIED take the content size rounded
            // up, already limited to the spec by measureContent.
            setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? desiredWidth : (int) Math.ceil(m_rect.width()),
                    heightMode == MeasureSpec.EXACTLY ? desiredHeight : (int) Math.ceil(m_rect.height()));
        } finally {
            m_textStyle.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw draws nothing of the cell; everything below is the cell's own content.
        super.onDraw(canvas);

        if (m_drawingListener != null) {
            m_drawingListener.onDrawCell(getId(), hashCode());
        }

        float fontSize = m_fontSize * m_scale;

        // Padding is scaled by the zoom while the view size is not, so the content rectangle
        // matches the one measureContent used.
        m_rect.left = getPaddingLeft() * m_scale;
        m_rect.right = getWidth() - getPaddingRight() * m_scale;
        m_rect.top = getPaddingTop() * m_scale;
        m_rect.bottom = getHeight() - getPaddingBottom() * m_scale;

        // A view collapsed by its padding draws nothing, not even its background.
        if (m_rect.width() <= 0 || m_rect.height() <= 0)
            return;

        ObjectPool<SizedTextPaint> textPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        ObjectPool<SizedTextPaint> avatarPaintPool = m_displayData.getCellAvatarPaintPool();
        try {
            m_textStyle.init(fontSize, textPaintPool, linkPaintPool, fontSize, true, avatarPaintPool);

            // The draw helpers clip and scale the canvas; restore undoes both so that later
            // drawing is unaffected.
            canvas.save();

            // Drawing reuses m_textLines from the most recent onMeasure; text is not wrapped again
            // here.
            switch (ValueType.getType(m_value)) {
                case IMAGE:
                    drawImage(canvas, m_textStyle, m_rect);
                    break;
                case SYMBOL:
                    drawSymbol(canvas, m_rect);
                    break;
                case STRING:
                // NULL has no lines, so drawText fills the background only.
                case NULL:
                case MULTI_STRING:
                case CONTACT_LIST:
                    drawText(canvas, m_textStyle, m_rect);
                    break;
                // UNSUPPORTED values draw nothing, not even the background.
                default:
                    break;
            }

            canvas.restore();
        } finally {
            m_textStyle.clear();
        }
    }

    private void requestScaledImage(ImageReference image) {
        // Nothing is requested when fetching is off or when the scaled size is zero in either
        // axis; the request result then keeps whatever it held, which after clearBitmapResult
        // means no bitmap and no error.
        if (m_displayData.canFetchImage() && image.scaledHeight > 0 && image.scaledWidth > 0) {
            BitmapCache bitmapCache = m_displayData.getBitmapCache();

            // The request runs inside a request set, and endRequestSet runs in finally even when
            // request throws.
            bitmapCache.startRequestSet();
            try {
                bitmapCache.request(
                        image.imageId,
                        image.scaledWidth,
                        image.scaledHeight,
                        image.originalWidth,
                        image.originalHeight,
                        true,
                        ScaleType.Simple,
                        m_reusableRequestResult);
            } finally {
                bitmapCache.endRequestSet();
            }
        }
    }

    private void measureContent(int maxWidth,
                                int maxHeight,
                                WrappedTextStyle style,
                                RectF rect) {
        // The rect is an output: left and top are zeroed, and right and bottom end as the content
        // size plus padding.
        rect.left = rect.top = 0;

        m_textLines = null;

        // Padding is zoomed here as well, so measured and drawn content areas agree.
        float paddingWidth = (getPaddingLeft() + getPaddingRight()) * m_scale;
        float paddingHeight = (getPaddingTop() + getPaddingBottom()) * m_scale;
        // When padding alone fills the limit, the size is the limit itself and m_textLines stays
        // null.
        if (paddingWidth >= maxWidth || paddingHeight >= maxHeight) {
            rect.right = maxWidth;
            rect.bottom = maxHeight;
            return;
        }

        // Compound assignment truncates toward zero; maxWidth 100 minus padding 7.5 leaves 92.
        maxWidth -= paddingWidth;
        maxHeight -= paddingHeight;

        float width;
        float height;

        switch (ValueType.getType(m_value)) {
            case IMAGE:
                ImageReference image = (ImageReference) m_value;
                // The display context caps image height regardless of the space offered.
                if (maxHeight > m_displayData.getImageMaxHeight())
                    maxHeight = m_displayData.getImageMaxHeight();

                // The image's scaledWidth and scaledHeight are read after this call and passed to
                // the bitmap request.
                CellDrawUtil.calculateImageScaledSize(image, maxWidth, maxHeight);

                // At least one text line tall; the width keeps the image's aspect ratio.
                height = (int) Math.ceil(DrawUtil.getTextHeight(style.plainTextPaint().getFontMetrics()));
                // At least one text line tall, with the width stretched to keep the ratio; if the
                // text line is 20 and the image is 40 by 10, the height is 20 and the width is
                // ceil(40 * 2) = 80.
                height = Math.max(height, image.scaledHeight);
                width = (int) Math.ceil(image.scaledWidth * ((double) height / image.scaledHeight));

                requestScaledImage(image);
                // Drops any bitmap from the measure-time request so that onDraw starts from a
                // clean result.
                clearBitmapResult();
                // Tracks the scaled size so that onImageLoaded and getImageDescriptor can tell
                // whether the drawn bitmap is current.
                recordScaledWidth(image.scaledWidth, image.scaledHeight);

                // The alt text is wrapped now so that drawImage can show it if the image request
                // fails; it does not affect the measured size.
                String text = getTextValue();
                if (text != null && !text.isEmpty()) {
                    breakLines(m_displayData.getTextWrapper(), text, maxWidth, style);
                }

                break;

            case CONTACT_LIST:
                // Unlimited lines at wrap time, with avatar paint for contact pictures; maxLines
                // applies only when the lines are drawn.
                m_textLines = m_displayData.getTextWrapper().wrapContacts(
                        (Contact[]) m_value, Integer.MAX_VALUE, maxWidth, true, style.plainTextPaint(), style.avatarTextPaint(), true);
                width = TextWrapper.getMaxWidth(m_textLines);
                height = TextWrapper.getHeight(m_textLines, m_lineSpacing, style);
                break;

            case MULTI_STRING:
                // Token strings wrap with no line limit and plain paint only; the style's maxLines
                // is applied at draw time.
                m_textLines = m_displayData.getTextWrapper().wrapMultiFreeText(
                        (String[]) m_value, null, Integer.MAX_VALUE, maxWidth, true, style.plainTextPaint());
                width = TextWrapper.getMaxWidth(m_textLines);
                height = TextWrapper.getHeight(m_textLines, m_lineSpacing, style);
                break;

            case SYMBOL:
                // A symbol gets a square cell, one text line tall and equally wide.
                height = width = DrawUtil.getTextHeight(style.plainTextPaint().getFontMetrics());
                break;

            case STRING:
            default:
                String value = getTextValue();
                if (value != null && !value.isEmpty()) {
                    breakLines(m_displayData.getTextWrapper(), value, maxWidth, style);
                    width = TextWrapper.getMaxWidth(m_textLines);
                    height = TextWrapper.getHeight(m_textLines, m_lineSpacing, style);
                } else {
                    // Empty or null text still reserves a square one line high plus line spacing,
                    // so empty cells keep a row height.
                    float minHeight = style.getDefaultDescent() - style.getDefaultAscent();
                    height = minHeight + m_lineSpacing;
                    width = height;
                }
                break;
        }

        // Content larger than the available space is clipped to it; padding is always added back.
        rect.right = paddingWidth + Math.min(width, maxWidth);
        rect.bottom = paddingHeight + Math.min(height, maxHeight);
    }

    private void breakLines(TextWrapper textWrapper,
                            CharSequence text,
                            float textWidth,
                            WrappedTextStyle style) {
        // Wrapping stops at the style's line limit.
        int maxLines = m_style.getMaxLines();

        // With a cell hyperlink, the whole text is one URL drawn in link paint and the link specs
        // are ignored.
        m_textLines = m_cellHyperlink != null
                ? textWrapper.wrapUrl(text, maxLines, textWidth, style.linkTextPaint())
                : textWrapper.wrapText(
                text, m_textLinks, maxLines, textWidth, style.plainTextPaint(), style.linkTextPaint());
    }

    private void drawSymbol(Canvas canvas, RectF bounds) {
        // Null only if called without a SYMBOL value; onDraw reaches this only for SYMBOL.
        Object o = m_value;
        if (o == null) {
            return;
        }

        DisplayValue.Message symbol = (DisplayValue.Message) o;
        // The symbol is replaced by its effective message before the bitmap lookup, so the drawn
        // bitmap and listener see the replacement.
        symbol = CellDrawUtil.getEffectiveMessage(symbol, false);

        // Without a bitmap for the symbol, nothing is drawn, not even the background.
        Bitmap symbolBitmap = m_displayData.getMessageBitmap(symbol);
        if (symbolBitmap == null)
            return;

        float l = bounds.left;
        float t = bounds.top;
        float r = bounds.right;
        float b = bounds.bottom;

        // Background fill is limited to the content rectangle, leaving the padding area undrawn.
        canvas.clipRect(l, t, r, b, Region.Op.INTERSECT);
        if (m_drawingListener != null)
            m_drawingListener.onCellFilledWithColor(m_style.getBackgroundColor());
        canvas.drawColor(m_style.getBackgroundColor());

        // The zoom scale applies only when the bitmap already matches the bounds; otherwise it
        // fits the bounds, so 100 by 50 bounds with a 40 by 40 bitmap give min(2.5, 1.25) = 1.25.
        float scale = m_scale * 1.0F;
        if (symbolBitmap.getWidth() != bounds.width() ||
                symbolBitmap.getHeight() != bounds.height()) {
            scale = Math.min((float) ((double) bounds.width() / symbolBitmap.getWidth()),
                    (float) ((double) bounds.height() / symbolBitmap.getHeight()));
        }
        // The canvas is scaled, so the bounds passed below are divided by the same factor to stay
        // in place.
        canvas.scale(scale, scale);

        CellDrawUtil.calculateSymbolRect(
                symbolBitmap,
                symbolBitmap.getHeight(),
                l / scale,
                t / scale,
                r / scale,
                b / scale,
                m_style.getHorizontalAlignment(),
                m_style.getVerticalAlignment(),
                m_imageDrawDestRect);

        if (m_drawingListener != null)
            m_drawingListener.onDrawSymbol(symbol);
        // A null source draws the whole bitmap into the aligned destination rectangle.
        canvas.drawBitmap(symbolBitmap, null, m_imageDrawDestRect, null);
    }

    private void drawText(Canvas canvas, WrappedTextStyle textStyle, RectF bounds) {
        float l = bounds.left;
        float r = bounds.right;
        float t = bounds.top;
        float b = bounds.bottom;

        // Clip and background come first so that an empty cell still shows its background color.
        canvas.clipRect(l, t, r, b, Region.Op.INTERSECT);
        if (m_drawingListener != null)
            m_drawingListener.onCellFilledWithColor(m_style.getBackgroundColor());
        canvas.drawColor(m_style.getBackgroundColor());

        // Lines come from the last measure; null means the value had no text or the padding filled
        // the view.
        boolean hasNoLines = m_textLines == null || m_textLines.isEmpty();
        if (hasNoLines)
            return;

        int maxLines = m_style.getMaxLines();

        // Line spacing is zoomed here, while the font is already zoomed through the paints, so
        // drawLines gets a scale of 1.
        float lineSpacing = m_lineSpacing * m_scale;

        // Contact lists and token lists are drawn full width.
        boolean isFullWidth = ValueType.getType(m_value) == ValueType.CONTACT_LIST
                || ValueType.getType(m_value) == ValueType.MULTI_STRING;

        m_displayData.getTextWrapper().drawLines(
                canvas,
                m_textLines,
                maxLines,
                l, t, r, b,
                lineSpacing,
                m_style.getHorizontalAlignment(),
                m_style.getVerticalAlignment(),
                1f,
                textStyle,
                m_drawingListener,
                isFullWidth);
    }

    private void drawImage(Canvas canvas, WrappedTextStyle textStyle, RectF bounds) {
        ImageReference image = (ImageReference) m_value;

        // Recomputes the scaled size for the actual drawn bounds, which may differ from the
        // measured ones.
        CellDrawUtil.calculateImageScaledSize(image, bounds.left, bounds.top, bounds.right, bounds.bottom);

        // Fills m_reusableRequestResult with a bitmap, no bitmap yet, or an error.
        requestScaledImage(image);

        canvas.clipRect(bounds);

        // if the image request failed, draw text instead of the image
        if (m_reusableRequestResult.error) {
            if (m_drawingListener != null) {
                m_drawingListener.onCellFilledWithColor(m_displayData.getImageErrorBackgroundColor());
            }
            canvas.drawColor(m_displayData.getImageErrorBackgroundColor());
            drawText(canvas, textStyle, bounds);
        } else {
            if (m_drawingListener != null)
                m_drawingListener.onCellFilledWithColor(m_style.getBackgroundColor());
            canvas.drawColor(m_style.getBackgroundColor());

            float scale = 1.0F;
            // May be a cached bitmap of a different size from the one requested.
            Bitmap bitmap = m_reusableRequestResult.bitmap;
            if (bitmap != null) {
                // request pixel dimensions are calculated based on the requested image.scaledWidth
                // the difference is that we are given a bitmap which has a previously cached size
                // which might be different than the size that we are asking for.
                // make it so we scale the image to fill the bounding rectangle up to the pixels that we were
                // originally asked for (image.scaledWidth), even when the resulting bitmap might be larger/smaller.
                if (bitmap.getWidth() != image.scaledWidth || bitmap.getHeight() != image.scaledHeight) {
                    // Fits the cached bitmap to the requested size; a 200 by 100 bitmap for a 100
                    // by 50 request gives min(0.5, 0.5) = 0.5.
                    scale = Math.min((float) ((double) image.scaledWidth / bitmap.getWidth()),
                            (float) ((double) image.scaledHeight / bitmap.getHeight()));
                } else if (shouldScaleUpSmallImage(bounds, image)) {
                    // scale factors used to fill the available space
                    float scaleFactorX = calculateRatioToScaleUpSmallImage(bounds.width(), bitmap.getWidth());
                    float scaleFactorY = calculateRatioToScaleUpSmallImage(bounds.height(), bitmap.getHeight());

                    // The square roots grow small images only partway; in 400 by 100 bounds, a 100
                    // by 50 bitmap gives sqrt(4) = 2 and sqrt(2) ≈ 1.41, so the scale is 1.41.
                    scale = Math.min(scaleFactorX, scaleFactorY);
                }
            }

            // The coordinates below are divided by the same scale so that the destination
            // rectangle lands inside the unscaled bounds.
            canvas.scale(scale, scale);

            // determine the draw rect based on the scale
            CellDrawUtil.calculateImageRect(
                    image,
                    scale,
                    bounds.left / scale,
                    bounds.top / scale,
                    bounds.right / scale,
                    bounds.bottom / scale,
                    m_style.getHorizontalAlignment(),
                    m_style.getVerticalAlignment(),
                    m_imageDrawDestRect);

            // Branches on whether a bitmap came back; an error result never reaches here.
            if (bitmap != null) {
                if (m_drawingListener != null)
                    m_drawingListener.onDrawImage(
                            m_imageDrawDestRect.left,
                            m_imageDrawDestRect.top,
                            m_imageDrawDestRect.right,
                            m_imageDrawDestRect.bottom,
                            0);
                canvas.drawBitmap(bitmap, null, m_imageDrawDestRect, null);
                // The bitmap edge is recorded on the axis chosen in recordScaledWidth, so
                // hasScaledBitmap can compare it with the scaled long edge.
                m_lastBitmapLongEdge = m_isWidth ? bitmap.getWidth() : bitmap.getHeight();
            } else {
                // Until the bitmap arrives, only the image's own rectangle is filled with the
                // loading color.
                canvas.clipRect(m_imageDrawDestRect);
                if (m_drawingListener != null)
                    m_drawingListener.onDrawImage(
                            m_imageDrawDestRect.left,
                            m_imageDrawDestRect.top,
                            m_imageDrawDestRect.right,
                            m_imageDrawDestRect.bottom,
                            m_displayData.getImageLoadingBackgroundColor());
                canvas.drawColor(m_displayData.getImageLoadingBackgroundColor());
                // Zero marks the image as not yet drawn, so onImageLoaded will invalidate when it
                // arrives.
                m_lastBitmapLongEdge = 0;
            }
        }

        // drop the bitmap reference held by the shared request result
        clearBitmapResult();
    }

    /**
     * Square root of the space to size ratio; 400 of space for a 100 size gives 2, not 4.
     */
    private float calculateRatioToScaleUpSmallImage(float availableSpace, int requestedSize) {
        return (float) Math.sqrt(availableSpace * 1.0d / requestedSize);
    }

    /**
     * Determines if the image is considered small enough to be scaled up to fill the bounding rectangle as much as
     * possible.
     *
     * @param bounds the bounding rectangle
     * @param image  the image
     * @return true if the image should be scaled up to fill the bounding rectangle; otherwise, returns false
     */
    private boolean shouldScaleUpSmallImage(RectF bounds, ImageReference image) {
        // Both scaled edges must be strictly smaller than the bounds, and only when setData
        // enabled the option.
        return m_scaleUpSmallImage
                && image.scaledWidth < (bounds.width() * 1.0d)
                && image.scaledHeight < (bounds.height() * 1.0d);
    }

    /**
     * Sets the bitmap reference to null and flip the error flag to false.
     */
    private void clearBitmapResult() {
        // Also clears the error flag, so a failure does not carry over into the next request or
        // into getTokenImage results.
        m_reusableRequestResult.bitmap = null;
        m_reusableRequestResult.error = false;
    }

    /**
     * Records the long edge of the scaled image size the first time, and afterwards whenever the edge on the
     * same axis changes by more than 2 pixels; either way the last drawn bitmap long edge is reset.
     *
     * @param scaledWidth  the scaled width
     * @param scaledHeight the scaled height
     */
    private void recordScaledWidth(int scaledWidth, int scaledHeight) {
        // The first recorded size fixes which axis counts as the long edge; later calls compare on
        // that same axis.
        if (m_scaledBitmapLongEdge == 0) {
            // Ties count as width; 300 by 200 records 300 on the width axis.
            m_isWidth = scaledWidth >= scaledHeight;
            m_scaledBitmapLongEdge = m_isWidth ? scaledWidth : scaledHeight;
            m_lastBitmapLongEdge = 0;
        } else {
            // change in dimensions of candidate vs the current is larger than 2 pixels
            int dimensionDelta = Math.abs(
                    m_scaledBitmapLongEdge - (m_isWidth ? scaledWidth : scaledHeight));
            // Jitter of up to 2 pixels is ignored; after recording 300, a new width of 302 changes
            // nothing, while 310 is recorded and marks the bitmap as not drawn.
            if (dimensionDelta > 2) {
                m_scaledBitmapLongEdge = m_isWidth ? scaledWidth : scaledHeight;
                m_lastBitmapLongEdge = 0;
            }
        }
    }

    private boolean hasScaledBitmap() {
        // Tolerates a 1 pixel difference: a drawn 299 against a scaled 300 counts as current, and
        // 298 does not.
        return m_lastBitmapLongEdge > 0
                && Math.abs(m_lastBitmapLongEdge - m_scaledBitmapLongEdge) < 2;
    }

    private boolean onClick(float touchX, float touchY) {
        // Nothing is hit-tested without a listener, a display context, lines from measure, or some
        // link to report.
        if (m_cellHyperlinkListener == null ||
                m_displayData == null ||
                m_textLines == null ||
                m_cellHyperlink == null && (m_textLinks == null || m_textLinks.isEmpty()))
            return false;

        // Rebuilds the same bounds, zoomed font and spacing as onDraw, so a touch maps onto the
        // lines as drawn.
        float fontSize = m_fontSize * m_scale;
        float l = getPaddingLeft() * m_scale;
        float r = getWidth() - getPaddingRight() * m_scale;
        float t = getPaddingTop() * m_scale;
        float b = getHeight() - getPaddingBottom() * m_scale;

        int maxLines = m_style.getMaxLines();

        float lineSpacing = m_lineSpacing * m_scale;

        ObjectPool<SizedTextPaint> textPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellTextPaintPool(m_style)
                : m_displayData.getCellTextPaintPool(m_fontFamily, m_style);
        ObjectPool<SizedTextPaint> linkPaintPool = (m_fontFamily == null)
                ? m_displayData.getCellLinkPaintPool(m_style, m_linkColor)
                : m_displayData.getCellLinkPaintPool(m_fontFamily, m_style, m_linkColor);
        try {
            // Only the text and link paints matter for hit testing, so no avatar pool is given;
            // clear in finally releases them.
            m_textStyle.init(fontSize, textPaintPool, linkPaintPool, fontSize, true, null);
            int urlIndex = m_displayData.getTextWrapper().findUrlAt(
                    touchX,
                    touchY,
                    m_textLines,
                    maxLines,
                    l, t, r, b,
                    lineSpacing,
                    m_style.getHorizontalAlignment(),
                    m_style.getVerticalAlignment(),
                    1.0f,
                    m_textStyle);

            // A negative index means the touch hit no link.
            if (urlIndex < 0)
                return false;

            // A cell hyperlink takes priority, and the index is ignored, since the whole text is
            // one URL.
            if (m_cellHyperlink != null) {
                m_cellHyperlinkListener.onHyperlinkClicked(m_cellHyperlink);
            } else {
                // Relies on the index from findUrlAt following the order of m_textLinks.
                final Linkifier.LinkSpec link = m_textLinks.get(urlIndex);

                m_cellHyperlinkListener.onHyperlinkClicked(CellHyperlinkFactory.newStringHyperlink(link.url));
            }

            // Click sound and accessibility event are sent only after the listener has handled the
            // link.
            playSoundEffect(SoundEffectConstants.CLICK);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        } finally {
            m_textStyle.clear();
        }
    }

    private String getTextValue() {
        // Images return their alt text, so measureContent can wrap it as a fallback.
        switch (ValueType.getType(m_value)) {
            case STRING:
                return (String) m_value;
            case IMAGE:
                // May be null or empty, in which case no fallback lines are wrapped.
                return ((ImageReference) m_value).altText;
            default:
                return null;
        }
    }

    public String getStringDescriptor() {
        switch (ValueType.getType(m_value)) {
            case STRING:
                return (String) m_value;
            default:
                return null;
        }
    }

    public String getImageDescriptor() {
        switch (ValueType.getType(m_value)) {
            case IMAGE:
                // Alt text is reported only while a bitmap at the current scaled size has been
                // drawn.
                return hasScaledBitmap() ? ((ImageReference) m_value).altText : null;
            default:
                return null;
        }
    }

    public String getSymbolValue() {
        switch (ValueType.getType(m_value)) {
            case SYMBOL:
                DisplayValue.Message msg = (DisplayValue.Message) m_value;
                // Reports the symbol's text from SymbolMap, not the bitmap that is drawn.
                return SymbolMap.getInstance().getSymbolInfo(msg).text;
            default:
                return null;
        }
    }

    public String[] getMultiStringValues() {
        switch (ValueType.getType(m_value)) {
            case MULTI_STRING:
                return (String[]) m_value;
            default:
                return null;
        }
    }

    /**
     * Specialization of {@link WrappedTextStyle}
     */
    private final PooledWrappedTextStyle m_textStyle = new PooledWrappedTextStyle() {
        @Override
        public Paint tokenPaint() {
            // Pills are drawn only behind tokens of a String[] value; other values get null and no
            // pill.
            if (m_value instanceof String[]) {
                return m_tokenPillPaint;
            }
            return null;
        }

        @Override
        public FallibleResult<Bitmap> getTokenImage(String imageId, int destinationWidth, int destinationHeight, boolean isDrawing) {
            // The profile image original size is passed as both source dimensions, so the cache
            // treats every token image as square at that size.
            int targetSize = m_displayData.getProfileImageOriginalSize();

            BitmapCache imageCache = m_displayData.getBitmapCache();
            // Shares m_reusableRequestResult with the cell's own image requests, so the returned
            // result is overwritten by the next request from this view.
            imageCache.startRequestSet();
            try {
                // BitmapCache handles scaling, preserving the aspect ratio
                imageCache.request(imageId, destinationWidth, destinationHeight, targetSize, targetSize,
                        isDrawing, ScaleType.PreserveAspect, m_reusableRequestResult);
            } finally {
                imageCache.endRequestSet();
            }
            // Returns the shared result object itself, which the caller must read before the next
            // request from this view.
            return m_reusableRequestResult;
        }
    };
}
