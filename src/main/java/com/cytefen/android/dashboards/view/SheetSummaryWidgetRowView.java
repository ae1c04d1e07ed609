/*
 * Renders a summary widget item as one spannable text: a direction mark, an optional formatted
 * label, then the value, each styled by its own CellStyleSpan. setData picks a builder by the
 * value's runtime type: plain text with hyperlinks, a message bitmap, image alt text, contact or
 * free-list tokens drawn through the shared PooledWrappedTextStyle, or a localized error message.
 * The token builders keep the TokenSpans and value style. That state lets setZoomScale
 * re-initialise the text style and lets onImageLoaded redraw when a token's image arrives. A tap
 * is matched to the ClickableSpan under the point, whose click reports its hyperlink to the widget
 * action listener; otherwise the normal view click runs.
 */
package com.cytefen.android.dashboards.view;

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

import com.cytefen.android.cellview.CellDisplayContext;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.framework.util.ErrorUtil;
import com.cytefen.android.framework.util.ScaleType;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.widgets.CellLinkWidget;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.text.PooledWrappedTextStyle;
import com.cytefen.android.text.TokenSpan;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.FallibleResult;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.ObjectPool;
import com.cytefen.android.util.SizedTextPaint;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.ux.celldraw.CellImageSpan;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.CellStyleSpan;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Linkifier;

/**
 * A view that displays a single summary widget row, consisting of a label and a value.
 * The label and/or value may have formatting information, including a link- single-tap the text to invoke an action.
 * The value may also be a cell with varying content (image/contacts/etc).  If the content resulted in an error,
 * the error message is displayed as the value.  Even if a label or value is not present, the
 * class will maintain the expected spacing for a row.
 */
@SuppressLint("AppCompatCustomView")
public final class SheetSummaryWidgetRowView extends TextView
{
    /**
     * Set on each setData. getTokenImage and setZoomScale read it, so both rely on setData having
     * run.
     */
    public CellDisplayContext m_displayData;

    /**
     * The raw item value. Its type selects the builder in setData and decides whether tokens get a
     * pill background.
     */
    public Object             m_value;
    public CellStyleSpan      m_labelSpan;
    public CellStyleSpan      m_valueSpan;
    /**
     * Value style of the last contact or free-list item. initWrappedTextStyle reads it to pick its
     * paint pools, so it must be set before that call.
     */
    public CellStyleManager.Style m_valueStyle;
    /**
     * Value font size in pixels, mapped from the server size. It is kept unscaled so zooming
     * always scales from the base size.
     */
    public float              m_textSize;
    /**
     * Non-null only for contact and free-list values. It is used to match loaded images and to
     * decide whether zooming must re-initialise the text style.
     */
    public TokenSpan[]        m_tokenSpans;
    public Paint              m_tokenPillPaint;

    public WidgetActionListener m_widgetActionListener;

    /**
     * Reused for every token image request and returned by getTokenImage itself, so each result is
     * valid only until the next request.
     */
    public final BitmapCache.RequestResult m_reusableRequestResult = new BitmapCache.RequestResult();
    /**
     * Shared by all TokenSpans of this row. Token images come from the display context's bitmap
     * cache.
     */
    public final PooledWrappedTextStyle m_textStyle = new PooledWrappedTextStyle()
    {
        @Override
        public FallibleResult<Bitmap> getTokenImage(String objectValue, int maxWidth, int maxHeight, boolean requestOnDemand)
        {
            final int requestSize = m_displayData.getProfileImageOriginalSize();
            final BitmapCache cellImageCache = m_displayData.getBitmapCache();
            // The request is bracketed by start/endRequestSet, and the end call sits in finally so
            // a throwing request still closes the set.
            cellImageCache.startRequestSet();
            try
            {
                cellImageCache.request(objectValue, maxWidth, maxHeight,
                        requestSize, requestSize, requestOnDemand, ScaleType.PreserveAspect, m_reusableRequestResult);
            }
            finally
            {
                cellImageCache.endRequestSet();
            }

            return m_reusableRequestResult;
        }

        @Override
        public Paint tokenPaint()
        {
            // Contact tokens get a null paint and no pill; only free-list strings get the
            // background.
            return m_value instanceof String[] ? m_tokenPillPaint : null;
        }
    };


    public SheetSummaryWidgetRowView(Context context)
    {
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
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The pill colour is read from resources, which needs the Context and so cannot be done in a
     * field initializer.
     */
    public final void init(Context context)
    {
        m_tokenPillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_tokenPillPaint.setColor(context.getColor(R.color.cellview_unselected_token_color));
    }

    public boolean onSingleTap(float x, float y)
    {
        // check for clicks on the displayed hyperlink
        return onClick(x, y);
    }

    /**
     * Redraws when any token references the loaded image key; rows without tokens ignore the
     * event.
     */
    public void onImageLoaded(String imageKey)
    {
        if (m_tokenSpans == null)
        {
            return;
        }

        for (TokenSpan tokenSpan : m_tokenSpans)
        {
            if (tokenSpan.containsImage(imageKey))
            {
                invalidate();
            }
        }
    }

    public void setWidgetActionListener(WidgetActionListener widgetListener)
    {
        m_widgetActionListener = widgetListener;
    }

    /**
     * Must follow setData, because m_labelSpan is always created there. The text is set again at
     * the end so the layout is measured again with the rescaled spans.
     */
    public void setZoomScale(float scale)
    {
        m_labelSpan.setScale(scale);

        if (m_valueSpan != null)
        {
            m_valueSpan.setScale(scale);
        }

        if (m_tokenSpans != null)
        {
            // Token sizes come from m_textStyle rather than the spans, so it is re-initialised
            // with the base size times the new scale.
            initWrappedTextStyle(Assume.notNull(m_displayData), getLinkTextColors().getDefaultColor(), m_textSize, scale);
        }

        setText(getText(), BufferType.SPANNABLE);
    }

    public void setData(CellLinkWidget.DataItem itemData, CellDisplayContext displayData)
    {
        m_displayData = displayData;
        // Resets spans from the previous item so that a non-token value does not keep stale token
        // spans for zoom or image events.
        clear();
        m_textSize = FontUtil.mapServerFontSize(getResources(), itemData.getValueStyle().getServerFontSize(), m_displayData.getDeviceToServerFontSizeRatio());

        final int defaultForegroundColor = getLinkTextColors().getDefaultColor();
        final SpannableStringBuilder spannable = new SpannableStringBuilder();
        // A leading direction mark fixes the paragraph direction to the view's, so text of the
        // opposite direction at the start of the label or value does not flip the row.
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)
        {
            spannable.append("\u200F"); // right-to-left mark
        }
        else
        {
            spannable.append("\u200E"); // left-to-right mark
        }
        // append label
        final Widget.StyledText itemLabel = itemData.getLabel();
        m_labelSpan = new CellStyleSpan(getContext(), itemLabel.style, defaultForegroundColor, m_displayData.getDeviceToServerFontSizeRatio());
        // start marks where the value begins. With an empty label it is 0, so the value span also
        // covers the direction mark.
        final int start;
        if (!itemLabel.text.isEmpty())
        {
            spannable.append(String.format(getResources().getString(R.string.summary_widget_label_format), itemLabel.text));
            spannable.append("\u00A0"); // non-breaking space
            // The label span starts at 0, so it covers the direction mark and the trailing
            // non-breaking space as well as the label text.
            spannable.setSpan(m_labelSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
        }
        else
        {
            start = 0;
        }

        // append value
        m_value = itemData.getObject();
        m_valueSpan = new CellStyleSpan(getContext(), itemData.getValueStyle(), defaultForegroundColor, m_displayData.getDeviceToServerFontSizeRatio());
        // Any value type not matched below adds nothing after the label.
        if (m_value == null || m_value instanceof String)
        {
            buildSpanForText(itemData, spannable, m_valueSpan, start, m_value);
        }
        else if (m_value instanceof DisplayValue.Message)
        {
            buildSpanForMessage(displayData, spannable, m_valueSpan, start, (DisplayValue.Message)m_value);
        }
        else if (m_value instanceof ImageReference)
        {
            buildSpanForImage(spannable, m_valueSpan, start, (ImageReference)m_value);
        }
        else if (m_value instanceof Contact[])
        {
            buildSpanForContactList(itemData, displayData, defaultForegroundColor, spannable, m_textSize, start, (Contact[])m_value);
        }
        else if (m_value instanceof String[])
        {
            buildSpanForFreeList(itemData, displayData, defaultForegroundColor, spannable, m_textSize, start, (String[])m_value);
        }
        else if (m_value instanceof CallException)
        {
            buildSpanForError(spannable, m_valueSpan, start, (CallException)m_value);
        }

        setText(spannable, BufferType.SPANNABLE);
        // the content description describes the value only
        setContentDescription(ContentDescriptionUtil.createStringForContentDescription(m_value));
    }

    public final void clear()
    {
        m_labelSpan = null;
        m_valueSpan = null;
        m_tokenSpans = null;
    }

    public final void buildSpanForText(CellLinkWidget.DataItem itemData, SpannableStringBuilder spannable, CellStyleSpan valueSpan, int start, Object value)
    {
        // Null or empty text becomes a non-breaking space, so the value span always covers at
        // least one character and the row keeps its line height.
        if (value == null || ((String)value).isEmpty())
        {
            spannable.append("\u00A0");
        }
        else
        {
            spannable.append((String)value);
        }
        spannable.setSpan(valueSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Add any hyperlinks
        final CellHyperlink cellHyperlink = itemData.getHyperlink();
        if (cellHyperlink != null)
        {
            // A cell hyperlink covers the whole value, or its non-breaking space when empty, and
            // takes the place of any links found in the text.
            spannable.setSpan(new CellHyperlinkSpan(cellHyperlink), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            // Link offsets are relative to the value string, so they are shifted by start; for
            // example, with start 7 a link at 0..5 covers 7..12.
            for (final Linkifier.LinkSpec link : itemData.getTextLinks())
            {
                spannable.setSpan(new CellHyperlinkSpan(link.url), start + link.start, start + link.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public final void buildSpanForMessage(CellDisplayContext displayData,
                                     SpannableStringBuilder spannable,
                                     CellStyleSpan valueSpan,
                                     int start,
                                     DisplayValue.Message messageValue)
    {
        // When no bitmap exists for the message, nothing is appended and the value area stays
        // empty.
        Bitmap message = displayData.getMessageBitmap(CellDrawUtil.getEffectiveMessage(messageValue, false));
        if (message != null)
        {
            // The image span draws the bitmap in place of the single non-breaking space appended
            // next.
            final CellImageSpan imageSpan = new CellImageSpan(valueSpan, message);
            spannable.append("\u00A0");
            spannable.setSpan(valueSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(imageSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public final void buildSpanForImage(SpannableStringBuilder spannable, CellStyleSpan valueSpan, int start, ImageReference imageValue)
    {
        // Images are shown only by their alt text here.
        spannable.append(imageValue.altText);
        spannable.setSpan(valueSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public final void buildSpanForContactList(CellLinkWidget.DataItem itemData,
                                         CellDisplayContext displayData,
                                         int foregroundColor, SpannableStringBuilder spannable,
                                         float defaultFontSize, int start, Contact[] contactsValue)
    {
        // One TokenSpan per contact, kept so image loads and zooming can find them.
        m_tokenSpans = new TokenSpan[contactsValue.length];
        m_valueStyle = itemData.getValueStyle();
        // Scale 1 because setData always builds at the base size; setZoomScale later
        // re-initialises with the zoom.
        initWrappedTextStyle(displayData, foregroundColor, defaultFontSize, 1F);
        for (int i = 0; i < contactsValue.length; ++i)
        {
            spannable.append(contactsValue[i].createExternalFormat(0));
            final TokenSpan tokenSpan = new TokenSpan(contactsValue[i], m_textStyle);
            spannable.setSpan(tokenSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // start advances after each token, so spans sit side by side without overlap; for
            // example, tokens of 5 and 3 characters from start 7 cover 7..12 and 12..15.
            start = spannable.length();
            m_tokenSpans[i] = tokenSpan;
        }
    }

    public final void buildSpanForFreeList(CellLinkWidget.DataItem itemData,
                                      CellDisplayContext displayData,
                                      int foregroundColor,
                                      SpannableStringBuilder spannable, float defaultFontSize, int start,
                                      String[] freeListValue)
    {
        // Same layout as the contact list, but each plain string is a token, and these tokens also
        // get the pill paint through tokenPaint.
        m_tokenSpans = new TokenSpan[freeListValue.length];
        m_valueStyle = itemData.getValueStyle();
        initWrappedTextStyle(displayData, foregroundColor, defaultFontSize, 1F);
        for (int i = 0; i < freeListValue.length; ++i)
        {
            spannable.append(freeListValue[i]);
            final TokenSpan tokenSpan = new TokenSpan(freeListValue[i], m_textStyle);
            spannable.setSpan(tokenSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = spannable.length();
            m_tokenSpans[i] = tokenSpan;
        }
    }

    public final void buildSpanForError(SpannableStringBuilder spannable, CellStyleSpan valueSpan, int start, CallException errorValue)
    {
        // Falls back to the generic missing-data string when the error has no localized message.
        String message = ErrorUtil.getLocalizedMessage(getContext(), errorValue);
        if (message == null)
        {
            message = getResources().getString(R.string.missing_widget_item_data);
        }
        spannable.append(message);
        spannable.setSpan(valueSpan, start, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Both the text and link fonts are sized to defaultFontSize times overrideScale; for example,
     * 14px at scale 2 gives 28px.
     */
    public final void initWrappedTextStyle(CellDisplayContext displayData, int foregroundColor, float defaultFontSize, float overrideScale)
    {
        // Set common fields based on valueStyle
        final ObjectPool<SizedTextPaint> cellTextPaintProvider = displayData.getCellTextPaintPool(m_valueStyle);
        final ObjectPool<SizedTextPaint> linkPaintProvider = displayData.getCellLinkPaintPool(m_valueStyle, foregroundColor);
        final ObjectPool<SizedTextPaint> avatarPaintProvider = displayData.getCellAvatarPaintPool();
        m_textStyle.init(overrideScale * defaultFontSize, cellTextPaintProvider, linkPaintProvider, overrideScale * defaultFontSize, true, avatarPaintProvider);
    }

    /**
     * Declared as an inner class so a click uses the row's listener as it is at click time, not
     * when the span was built.
     */
    public final class CellHyperlinkSpan extends ClickableSpan
    {
        public final CellHyperlink m_hyperlink;

        /**
         * Used for URLs found by the linkifier inside plain text.
         */
        public CellHyperlinkSpan(String url)
        {
            m_hyperlink = CellHyperlinkFactory.newStringHyperlink(url);
        }

        public CellHyperlinkSpan(CellHyperlink hyperlink)
        {
            m_hyperlink = hyperlink;
        }

        @Override
        public void onClick(View widget)
        {
            // surface click event through widgetActionListener
            if (m_widgetActionListener != null)
            {
                m_widgetActionListener.onHyperlinkClicked(m_hyperlink);
            }
        }
    }

    /**
     * Returns true when a link handled the tap or when the fallback performClick ran on a
     * clickable view.
     */
    public final boolean onClick(float x, float y)
    {
        // surface the event only if it's on valid text clicked via widgetActionListener
        if (m_widgetActionListener == null)
        {
            return isClickable() && performClick(); // otherwise fall back to parent behavior
        }

        if (!(getText() instanceof Spanned))
        {
            return isClickable() && performClick();
        }

        final Spanned text = (Spanned)getText();
        final Layout layout = getLayout();
        // The y coordinate is rounded to pick the line; x is then checked against that line's text
        // edges.
        final int line = layout.getLineForVertical(Math.round(y));
        // Outside a line's text, getOffsetForHorizontal would return the line's first or last
        // offset and could hit a span that starts or ends there.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) // early exit if x outside of text region
        {
            return isClickable() && performClick();
        }

        final int off = layout.getOffsetForHorizontal(line, x);
        // A zero-length range at the offset returns every clickable span covering it; if several
        // overlap, only the first is used.
        final ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

        if (link == null || link.length == 0)
        {
            return isClickable() && performClick();
        }

        // Mirrors a normal click with the click sound and an accessibility click event around the
        // span's action.
        playSoundEffect(SoundEffectConstants.CLICK);
        link[0].onClick(this);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

        return true;
    }
}
