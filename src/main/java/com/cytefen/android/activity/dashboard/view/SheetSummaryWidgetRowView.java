/*
 * Builds and shows one row of a summary widget: an optional styled label, then a value drawn
 * according to its runtime type (linked text, message bitmap, image alt text, contact or free-list
 * token pills, or an error message). setData assembles a SpannableStringBuilder and keeps the
 * spans it made in fields. setZoomScale later rescales those spans and reapplies the text, and
 * onImageLoaded uses the token spans to decide when to redraw. Taps arrive through onSingleTap,
 * which hit-tests the layout for a ClickableSpan, and CellHyperlinkSpan forwards link clicks to
 * the listener. setData must run before setZoomScale, which dereferences the label span without a
 * null check.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.celldisplay.CellImageSpan;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.celldisplay.CellStyleSpan;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.cellimage.BitmapCache;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TokenSpan;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CellDrawUtil;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.widgets.celldisplay.CellDisplayContext;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Linkifier;

/**
 * Text view showing one labelled row of a sheet summary widget; its spans can be scaled
 * by a floating point zoom factor.
 */
@SuppressLint("AppCompatCustomView")
final public class SheetSummaryWidgetRowView extends TextView
{
    /**
     * When null, onClick skips span hit-testing entirely and CellHyperlinkSpan clicks do nothing.
     */
    private WidgetActionListener m_widgetActionListener;
    /**
     * Created on every setData even when the label text is empty, so setZoomScale can scale it
     * unconditionally.
     */
    private CellStyleSpan m_labelSpan;
    /**
     * Created on every setData, but attached to the text only by the text, message, image and
     * error branches; list values use token spans instead.
     */
    private CellStyleSpan m_valueSpan;
    /**
     * Non-null only after a contact or free-list value, with one span per list element in list
     * order; clear() resets it before each rebuild.
     */
    private TokenSpan[] m_tokenSpans;
    /**
     * Context from the last setData, which supplies the bitmap cache, paint pools and font size
     * ratio.
     */
    private CellDisplayContext m_displayData;
    private Object m_value;
    /**
     * Unzoomed device text size, kept so each zoom change scales from the base size rather than
     * compounding.
     */
    private float m_textSize;
    /**
     * Set only by the list branches, and used by initWrappedTextStyle to pick the paint pools.
     */
    private CellStyleManager.Style m_valueStyle;

    private Paint m_tokenPillPaint;



    /**
     * One result object reused for every image request, so each getTokenImage call overwrites and
     * returns the same instance; a caller must read it before the next request.
     */
    final private BitmapCache.RequestResult m_reusableRequestResult = new BitmapCache.RequestResult();

    /**
     * Shared by every token span of this row, so re-initializing it on zoom resizes all tokens at
     * once.
     */
    final private PooledWrappedTextStyle m_textStyle = new PooledWrappedTextStyle()
    {
        @Override
        public FallibleResult<Bitmap> getTokenImage(String url, int width, int height, boolean circleCrop)
        {
            // The avatar size is passed below as both the original width and height.
            int avatarSize = m_displayData.getProfileImageOriginalSize();

            BitmapCache cache = m_displayData.getBitmapCache();

            // The finally block closes the request set even if request throws.
            cache.startRequestSet();
            try
            {
                cache.request(url,
                        width,
                        height,
                        avatarSize,
                        avatarSize,
                        circleCrop,
                        ScaleType.PreserveAspect,
                        m_reusableRequestResult);
            } finally
            {
                cache.endRequestSet();
            }
            return m_reusableRequestResult;
        }

        /**
         * Paint used to draw token pills.
         *
         * @return the pill paint when the value is a free list, otherwise null
         */
        @Override
        public Paint tokenPaint()
        {
            // Only free lists (String[]) get pill backgrounds; contact lists receive null here.
            if (m_value instanceof String[])
            {
                return m_tokenPillPaint;
            }
            return null;
        }
    };

    public SheetSummaryWidgetRowView(Context context)
    {
        // Delegates with the row style attribute as the default style.
        this(context, null, R.attr.summaryWidgetRowStyle);
        init(context);
    }

    public SheetSummaryWidgetRowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.summaryWidgetRowStyle);
        init(context);
    }

    public SheetSummaryWidgetRowView(Context context, AttributeSet attrs, int defStyle)
    {
        // All three constructors end up here; init runs after super so the context's resources are
        // ready.
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        m_tokenPillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tokenPillPaint.setColor(context.getColor(R.color.unselected_token_color));
    }

    /**
     * Returns true when the tap was consumed by a link or by a regular click.
     */
    public boolean onSingleTap(float x, float y)
    {
        return onClick(x, y);
    }

    public void onImageLoaded(String url)
    {
        // Rows without list values have no token images to wait for.
        if (m_tokenSpans == null)
        {
            return;
        }
        for (TokenSpan tokenSpan : m_tokenSpans)
        {
            // If several tokens reference the same url, invalidate runs once per match.
            if (tokenSpan.containsImage(url))
            {
                invalidate();
            }
        }
    }

    void setWidgetActionListener(WidgetActionListener listener)
    {
        m_widgetActionListener = listener;
    }

    void setZoomScale(float zoomScale)
    {
        // Assumes setData has run, since the label span is never null after it.
        m_labelSpan.setScale(zoomScale);
        if (m_valueSpan != null)
        {
            m_valueSpan.setScale(zoomScale);
        }
        if (m_tokenSpans != null)
        {
            Assume.notNull(m_displayData);
            // The token style is rebuilt from the unzoomed size, e.g. m_textSize 14 at zoom 1.5
            // gives 21 for both text sizes.
            initWrappedTextStyle(m_displayData, getLinkTextColors().getDefaultColor(), m_textSize, zoomScale);
        }
        // Setting the same text again makes the layout remeasure with the new span metrics.
        setText(getText(), BufferType.SPANNABLE);
    }

    void setData(CellLinkWidget.DataItem item, CellDisplayContext displayData)
    {
        m_displayData = displayData;
        // Drops spans from the previous data so stale token spans are neither rescaled nor checked
        // for images.
        clear();

        // Converts the value style's server font size to a device size using the context's ratio.
        m_textSize = FontUtil.mapServerFontSize(getResources(), item.getValueStyle().getServerFontSize(),
                displayData.getDeviceToServerFontSizeRatio());

        int linkColor = getLinkTextColors().getDefaultColor();

        // We build the widget row text incrementally, so we track the current text position
        int textPosition = 0;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Start with a direction mark matching the layout direction
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)
        {
            // Right-to-left mark, so bidirectional text resolves to the view's direction.
            builder.append('\u200f');
        }
        else
        {
            // '\u200e' LEFT-TO-RIGHT MARK
            builder.append('\u200e');
        }

        // Populate the header label
        Widget.StyledText label = item.getLabel();
        m_labelSpan = new CellStyleSpan(getContext(),
                label.style,
                linkColor,
                displayData.getDeviceToServerFontSizeRatio());
        if (!label.text.isEmpty())
        {
            // Append the formatted label
            builder.append(String.format(getResources().getString(2131822222),
                    label.text));

            // Append a nonbreaking space after the label
            builder.append('\u00a0');
            // The label span starts at 0 and so includes the direction mark and the trailing
            // non-breaking space.
            builder.setSpan(m_labelSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textPosition = builder.length();
        }

        // A value of any type not matched below appends nothing, leaving only the label.
        m_value = item.getObject();
        m_valueSpan = new CellStyleSpan(getContext(),
                item.getValueStyle(),
                linkColor,
                displayData.getDeviceToServerFontSizeRatio());

        // A null value is handled as empty text.
        if (m_value == null || (m_value instanceof String))
        {
            buildSpanForText(item, builder, m_valueSpan, textPosition, m_value);
        }
        else if (m_value instanceof DisplayValue.Message)
        {
            buildSpanForMessage(displayData, builder, m_valueSpan, textPosition, (DisplayValue.Message) m_value);
        }
        else if (m_value instanceof ImageReference)
        {
            buildSpanForImage(builder, m_valueSpan, textPosition, (ImageReference) m_value);
        }
        else if (m_value instanceof Contact[])
        {
            buildSpanForContactList(item, displayData, linkColor, builder, m_textSize, textPosition,
                    (Contact[]) m_value);
        }
        else if (m_value instanceof String[])
        {
            buildSpanForFreeList(item, displayData, linkColor, builder, m_textSize, textPosition,
                    (String[]) m_value);
        }
        else if (m_value instanceof CallException)
        {
            buildSpanForError(builder, m_valueSpan, textPosition, (CallException) m_value);
        }

        setText(builder, BufferType.SPANNABLE);
    }

    private void clear()
    {
        m_labelSpan = null;
        m_valueSpan = null;
        m_tokenSpans = null;
    }

    private void buildSpanForText(CellLinkWidget.DataItem item, SpannableStringBuilder builder, CellStyleSpan cellSpan,
            int spanStart, Object value)
    {
        String text = (String) value;
        // Empty or null text becomes a non-breaking space so the value span and any hyperlink
        // still have a character to cover.
        if (text == null || text.isEmpty())
        {
            builder.append('\u00a0');
        }
        else
        {
            builder.append(text);
        }
        builder.setSpan(cellSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A whole-cell hyperlink takes precedence; detected text links are used only without one.
        CellHyperlink hyperlink = item.getHyperlink();
        if (hyperlink != null)
        {
            // Covers the same range as the value span, so empty text links its non-breaking space.
            builder.setSpan(new CellHyperlinkSpan(hyperlink),
                    spanStart,
                    builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            for (Linkifier.LinkSpec linkSpec : item.getTextLinks())
            {
                CellHyperlinkSpan linkSpan = new CellHyperlinkSpan(linkSpec.url);
                // Link offsets are relative to the value text and are shifted by spanStart, e.g.
                // spanStart 8 with a link at 0–5 gives 8–13.
                builder.setSpan(linkSpan,
                        spanStart + linkSpec.start,
                        spanStart + linkSpec.end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void buildSpanForMessage(CellDisplayContext displayData, SpannableStringBuilder builder, CellStyleSpan cellSpan,
            int spanStart, DisplayValue.Message message)
    {
        // Without a bitmap for the message nothing is appended and no span is set.
        final Bitmap bitmap = displayData.getMessageBitmap(CellDrawUtil.getEffectiveMessage(message, false));
        if (bitmap != null)
        {
            // The image span sits on a single non-breaking space placeholder that it draws over.
            CellImageSpan imageSpan = new CellImageSpan(cellSpan, bitmap);
            builder.append('\u00a0');
            builder.setSpan(cellSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(imageSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void buildSpanForImage(SpannableStringBuilder builder, CellStyleSpan cellSpan, int spanStart,
            ImageReference imageValue)
    {
        // Image values are shown only as their alt text within this row.
        builder.append(imageValue.altText);
        builder.setSpan(cellSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void buildSpanForContactList(CellLinkWidget.DataItem item, CellDisplayContext displayData, int linkColor,
            SpannableStringBuilder builder, float textSize, int spanStart, Contact[] contactListValue)
    {
        // An empty array appends nothing and leaves an empty token span array, which is still
        // non-null.
        m_tokenSpans = new TokenSpan[contactListValue.length];
        m_valueStyle = item.getValueStyle();
        initWrappedTextStyle(displayData, linkColor, textSize, 1.0f);
        for (int i = 0; i < contactListValue.length; ++i)
        {
            builder.append(contactListValue[i].createExternalFormat(0));
            TokenSpan tokenSpan = new TokenSpan(contactListValue[i], m_textStyle);
            // Each token span covers only its own characters because spanStart advances after each
            // one, e.g. contacts of length 5 and 7 from 10 span 10–15 and 15–22.
            builder.setSpan(tokenSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStart = builder.length();
            m_tokenSpans[i] = tokenSpan;
        }
    }

    private void buildSpanForFreeList(CellLinkWidget.DataItem item, CellDisplayContext displayData, int linkColor,
            SpannableStringBuilder builder, float textSize, int spanStart, String[] freeListValue)
    {
        // Same layout as contact lists, but each token is the plain string, which also makes
        // tokenPaint return the pill paint.
        m_tokenSpans = new TokenSpan[freeListValue.length];
        m_valueStyle = item.getValueStyle();
        initWrappedTextStyle(displayData, linkColor, textSize, 1.0f);
        for (int i = 0; i < freeListValue.length; ++i)
        {
            builder.append(freeListValue[i]);
            TokenSpan tokenSpan = new TokenSpan(freeListValue[i], m_textStyle);
            builder.setSpan(tokenSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStart = builder.length();
            m_tokenSpans[i] = tokenSpan;
        }
    }

    private void buildSpanForError(SpannableStringBuilder builder, CellStyleSpan cellSpan, int spanStart, CallException errorValue)
    {
        String text = ErrorUtil.getLocalizedMessage(getContext(), errorValue);
        if (text == null)
        {
            // Falls back to a string resource when the error has no localized message.
            text = getResources().getString(2131821471);
        }
        builder.append(text);
        builder.setSpan(cellSpan, spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private void initWrappedTextStyle(CellDisplayContext displayData, int linkColor, float textSize, float zoomScale)
    {
        // Text and link paint pools are chosen by the current value style, and the link pool also
        // by the link color.
        ObjectPool<SizedTextPaint> textPaintPool = displayData.getCellTextPaintPool(m_valueStyle);
        ObjectPool<SizedTextPaint> linkPaintPool = displayData.getCellLinkPaintPool(m_valueStyle, linkColor);
        ObjectPool<SizedTextPaint> avatarTextPaintPool = displayData.getCellAvatarPaintPool();
        // Both size arguments receive the zoomed size.
        m_textStyle.init(textSize * zoomScale, textPaintPool, linkPaintPool, textSize * zoomScale,
                true, avatarTextPaintPool);
    }

    private boolean onClick(float x, float y)
    {
        // Without a listener, links cannot be handled, so only a regular click is attempted.
        if (m_widgetActionListener == null)
        {
            return isClickable() && performClick();
        }
        if (getText() instanceof Spanned)
        {
            // check if it's a link
            Spanned spannedText = (Spanned) getText();
            Layout layout = getLayout();
            // Finds the tapped line from the tap's y, then the character offset on it from x.
            int yLine = layout.getLineForVertical(Math.round(y));
            // Outside the line's text, getOffsetForHorizontal would clamp to its first or last
            // character and could hit a link there. Such taps count as plain clicks.
            if (x < layout.getLineLeft(yLine) || x > layout.getLineRight(yLine))
            {
                return isClickable() && performClick();
            }
            int offset = layout.getOffsetForHorizontal(yLine, x);
            // A zero-length range returns spans that contain the tapped offset.
            ClickableSpan[] clickable = spannedText.getSpans(offset, offset, ClickableSpan.class);
            if (clickable == null || clickable.length == 0)
            {
                return isClickable() && performClick();
            }
            playSoundEffect(SoundEffectConstants.CLICK);
            // Only the first span is used when several overlap the offset.
            clickable[0].onClick(this);
            // Reports the click to accessibility the way a regular click would.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        }
        // Plain text without spans can only receive a regular click.
        return isClickable() && performClick();
    }

    /**
     * ClickableSpan which sends its hyperlink to the widget action listener.
     */
    private final class CellHyperlinkSpan extends ClickableSpan
    {
        /**
         * The link passed to the listener on click.
         */
        private final CellHyperlink m_hyperlink;

        CellHyperlinkSpan(String hyperlink)
        {
            // Wraps a URL detected in the text as a string hyperlink.
            m_hyperlink = CellHyperlinkFactory.newStringHyperlink(hyperlink);
        }

        CellHyperlinkSpan(CellHyperlink hyperlink)
        {
            m_hyperlink = hyperlink;
        }

        @Override
        public void onClick(View widget)
        {
            // The outer listener is read at click time, so a listener set after setData still
            // receives clicks.
            if (m_widgetActionListener != null)
            {
                m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            }
        }
    }
}
