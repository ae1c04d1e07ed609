/*
 * Shows a dashboard text widget's rich text at the current zoom and sends taps on its links to a
 * WidgetActionListener. setWidget stores the widget and display data and rebuilds the header and
 * error views. It then either hides the text, when the widget has an overall error, or builds a
 * span template from the widget text and shows it. The template in m_currentTemplate is never
 * shown directly: scaleTextView copies it, resizes its TextAppearanceSpans for the zoom and sets
 * the copy, so each zoom starts from unscaled sizes. Linkification runs on a background thread and
 * swaps in a linked template on the main thread only if the same widget is still bound.
 */
package com.cytefen.android.activity.dashboard.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.widgets.TextWidget;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextWidgetView extends FrameLayout implements WidgetView<TextWidget>
{
    /**
     * Used with matches(), so the whole URL must fit: the custom scheme, then a letters-only
     * object type in group 1 and a decimal id in group 2; for example a path of "/sheet/42" gives
     * type "sheet" and id "42".
     */
    private static final Pattern CYTEFEN_OBJECT_URL = Pattern.compile("smartsheet://([a-zA-Z]+)/(\\d+)");

    private TextWidget m_widget;
    private LinearLayout m_widgetContainer;
    private TextView m_contentView;
    private WidgetHeaderView m_widgetHeaderView;

    /**
     * Unscaled text with spans; replaced by the linked copy once background linkification
     * finishes, and read by tap hit-testing in onClick.
     */
    private Spanned m_currentTemplate;

    /**
     * Last zoom given to scaleTextView; reused when the linked template arrives so it appears at
     * the current zoom.
     */
    private float m_zoomScale;
    /**
     * Font size in sp from the XML textSize attribute, or -1 when absent; it chooses between fixed
     * and widget-default sizing in scaleTextView and scaleSpans.
     */
    private final int m_fontSize;
    private final GestureDetector m_gestureDetector;
    private final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    /**
     * Set by markShrunk; canExpand returns it unchanged, so the expand button shows only while
     * shrunk.
     */
    private boolean m_isShrunk;
    private DisplayData m_displayData;
    private WidgetActionListener m_widgetActionListener;
    private TextView m_errorView;

    public TextWidgetView(Context context)
    {
        this(context, null);
    }

    public TextWidgetView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextWidgetView(final Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // A tap on a link is handled first, otherwise the widget itself gets the click.
                return isSingleTapHandledByChild(e) || onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return onZoomToView(e);
            }

            // Returning true on down is needed for GestureDetector to keep following the gesture,
            // so that single and double taps can be detected.
            @Override
            public boolean onDown(MotionEvent e)
            {
                return true;
            }
        });

        m_fontSize = getFontSize(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch goes to the detector, and its result tells the parent whether this view
        // consumed the event.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(TextWidget widget, DisplayData displayData, boolean skipBorder, boolean disableExpansion)
    {
        m_widget = widget;
        m_displayData = displayData;

        Resources r = getResources();
        int horizontalMargin = r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int verticalMargin = r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);

        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, displayData, horizontalMargin, verticalMargin);

        CallException widgetError = m_widget.getOverallError();
        // Reset on every bind with the same margins as the header, before deciding which content
        // to show.
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, widgetError, m_widgetContainer, 2131821471, m_displayData, horizontalMargin, verticalMargin);
        // With an overall error the text view is hidden, no template is built and disableExpansion
        // is not applied; only the background is set before returning.
        if (widgetError != null)
        {
            hideContentView();
            WidgetViewHelper.setBackground(this, m_widget.getBackgroundColor(), !skipBorder && m_widget.hasBorder());
            return;
        }
        else
        {
            initTextView();

            if (disableExpansion)
            {
                m_expandButton.neverShow();
            }
        }

        // A border is drawn only when the caller does not ask to skip it and the widget has one.
        WidgetViewHelper.setBackground(this, m_widget.getBackgroundColor(), !skipBorder && m_widget.hasBorder());
    }

    @Override
    public TextWidget getWidget()
    {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener widgetActionListener)
    {
        m_widgetActionListener = widgetActionListener;

        // The expand button reports to the same listener as the link spans.
        m_expandButton.setWidgetListener(m_widgetActionListener);
    }

    @Override
    public void setZoomScale(float newZoomScale)
    {
        // Text is scaled first, then the header and expand button with the same display data;
        // requestLayout follows because sizes and margins changed.
        scaleTextView(newZoomScale);

        if (m_widgetHeaderView != null)
        {
            m_widgetHeaderView.setZoomScale(newZoomScale, m_displayData);
        }

        m_expandButton.setZoomScale(newZoomScale, m_displayData);

        // request the parents redo their layouts
        requestLayout();
    }

    @Override
    public void markShrunk(boolean currentlyShrunk)
    {
        m_isShrunk = currentlyShrunk;
        updateExpandButtonState();
    }

    private void updateExpandButtonState()
    {
        if (canExpand())
        {
            m_expandButton.show();
        }
        else
        {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand()
    {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Children are looked up only here, so binding and scaling work after inflation;
        // scaleTextView's null check covers zoom calls made before it.
        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);
        m_expandButton.init();
        m_contentView = findViewById(R.id.content_view);
    }

    /**
     * @return The declared font size (in sp) or -1 if none was set.
     */
    private int getFontSize(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // scaledDensity turns pixels back into sp, including the user's font scale: a 42px
        // textSize with scaledDensity 3.0 gives 14. Without the attribute, hasValue is false and
        // the result is -1.
        final float scale = getResources().getDisplayMetrics().scaledDensity;

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize}, defStyleAttr, 0);
        try
        {
            return a.hasValue(0) ? Math.round(a.getDimensionPixelSize(0, -1) / scale) : -1;
        }
        finally
        {
            // Recycled in finally so the TypedArray is released even if reading it throws.
            a.recycle();
        }
    }

    private void hideContentView()
    {
        if (m_contentView != null)
        {
            m_contentView.setVisibility(GONE);
        }
    }

    private boolean onClick(final float x, final float y)
    {
        Spanned content = m_currentTemplate;
        // With no template or empty text there is nothing to hit, so the tap falls through to
        // onWidgetClicked.
        if (content == null || content.length() == 0)
        {
            return false;
        }
        final TextView contentView = m_contentView;
        Spanned spannedString = m_currentTemplate;

        // Translate the tap position into coordinates relative to the text layout.
        float relX = x - (contentView.getLeft() + contentView.getTotalPaddingLeft());
        // x and y are in this view's coordinates; subtracting the content view's position and
        // total padding gives layout coordinates. A tap at y=120 on a view with top 40 and padding
        // 10 gives relY 70.
        float relY = y - (contentView.getTop() + contentView.getTotalPaddingTop());

        // Taps above the text area can never hit a link.
        if (relY < 0)
        {
            return false;
        }

        // Scroll offsets are added so a scrolled text maps the tap onto the line actually shown.
        relX += contentView.getScrollX();
        relY += contentView.getScrollY();

        Layout layout = contentView.getLayout();
        int line = layout.getLineForVertical((int) relY);

        // getLineForVertical maps a tap below the text onto the last line, so the line-bottom
        // check rejects it.
        if (line < layout.getLineCount() && layout.getLineBottom(line) >= relY)
        {
            int off = layout.getOffsetForHorizontal(line, relX);

            // Spans touching the tapped offset are found, and only the first is clicked, with the
            // standard click sound.
            final ClickableSpan[] link = spannedString.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0)
            {
                playSoundEffect(SoundEffectConstants.CLICK);
                link[0].onClick(contentView);

                return true;
            }
        }

        return false;
    }

    private boolean isSingleTapHandledByChild(MotionEvent e)
    {
        return onClick(e.getX(), e.getY());
    }

    private boolean onZoomToView(MotionEvent e)
    {
        if (m_widgetActionListener == null)
        {
            return false;
        }

        // The tap's y in this view's coordinates, truncated to int, tells the listener where to
        // zoom.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());

        return true;
    }

    private void initTextView()
    {
        // Each bind starts at zoom 1.0; later setZoomScale calls rescale from the template.
        m_zoomScale = 1.0f;

        m_currentTemplate = createInitialSpanTemplate();

        // Started before the text is shown, so the unlinked template appears at once and the
        // linked one replaces it later.
        linkifyAsynchronously();

        m_contentView.setVisibility(VISIBLE);

        // apply the initial scale to the text size, the spans and the margins
        scaleTextView(m_zoomScale);

        m_contentView.setGravity(m_widget.getGravity());

        // Same condition under which createInitialSpanTemplate strips styling spans: the color
        // then contrasts with the background, white on dark and black on light, and the style is
        // reset to normal; otherwise the widget's default style is used.
        if (m_displayData.shouldUseMobileStyle() && m_widget.shouldOverrideTextColorAndStyle())
        {
            boolean isDarkBackground = ColorUtil.isColorDark(m_widget.getBackgroundColor());

            m_contentView.setTextColor(isDarkBackground ? Color.WHITE : Color.BLACK);
            m_contentView.setTypeface(m_contentView.getTypeface(), Typeface.NORMAL);
        }
        else
        {
            int textStyle = m_widget.getDefaultTextStyle();
            m_contentView.setTypeface(Typeface.defaultFromStyle(textStyle), textStyle);
        }
    }

    private void linkifyAsynchronously()
    {
        // Linkify works on a copy so the shown template is not changed from the background thread;
        // the id is captured to detect a rebind.
        final Spannable text = new SpannableString(m_currentTemplate);
        final long widgetId = m_widget.getId();

        Dispatcher.async(new Runnable()
        {
            @Override
            public void run()
            {
                // When detached the work is skipped and the template stays unlinked.
                if (!isAttachedToWindow())
                {
                    return;
                }

                linkify(text);

                Dispatcher.main(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Applied only while attached and still bound to a widget with the same
                        // id; otherwise the result is dropped.
                        if (isAttachedToWindow() && widgetId == m_widget.getId())
                        {
                            m_currentTemplate = text;
                            scaleTextView(m_zoomScale);
                        }
                    }
                });
            }
        });
    }

    private void scaleTextView(float zoomScale)
    {
        // The zoom is stored even on the early return, so a later scale or the linked template
        // uses it.
        m_zoomScale = zoomScale;
        if (m_contentView == null || m_currentTemplate == null)
        {
            return;
        }
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_contentView.getLayoutParams();

        if (hasFixedFontSize())
        {
            // Fixed size: the XML size is mapped by the display data, then zoomed and rounded to
            // pixels; if the mapping gives 28, zoom 1.5 yields 42px.
            int fontSize = Math.round(m_displayData.mapServerFontSize(m_fontSize) * zoomScale);
            m_contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        else
        {
            // Otherwise the ratio taken from the theme's small text appearance, times the zoom,
            // multiplies the widget's default font size.
            float textSize = FontUtil.getDeviceToServerFontRatio(getContext().getTheme(), getResources(), android.R.attr.textAppearanceSmall) * zoomScale;

            m_contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_widget.getDefaultFontSize() * textSize);
        }

        // A copy is scaled so the template keeps unscaled sizes; scaling it in place would
        // compound on each zoom change.
        SpannableString spannableString = new SpannableString(m_currentTemplate);
        scaleSpans(spannableString, zoomScale);
        m_contentView.setText(spannableString, TextView.BufferType.SPANNABLE);

        Resources r = getResources();
        // Margins shrink or grow with the zoom and are truncated: 16px at zoom 0.5 gives 8.
        int horizontalMargin = (int) (r.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * zoomScale);
        int verticalMargin = (int) (r.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * zoomScale);

        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        m_contentView.setLayoutParams(layoutParams);
    }

    /**
     * Any app relative font sizes in the spannable object are scaled. Other styles like links are not touched.
     *
     * @param spannable {@link Spannable} to scale.
     * @param zoomScale Scale of the content.
     */
    private void scaleSpans(Spannable spannable, float zoomScale)
    {
        // Only the size changes; family, style and colors are copied into each new span. With a
        // fixed font size every span gets the same size, ignoring its own; otherwise each is
        // multiplied by the device-to-server ratio and zoom and truncated, so 20 at ratio 1.5 and
        // zoom 0.5 gives 15.
        final int length = spannable.length();

        TextAppearanceSpan[] textAppearanceSpans = spannable.getSpans(0, length, TextAppearanceSpan.class);

        if (hasFixedFontSize())
        {
            int fontSize = Math.round(m_displayData.mapServerFontSize(m_fontSize) * zoomScale);

            for (int i = 0; i < textAppearanceSpans.length; i++)
            {
                TextAppearanceSpan span = textAppearanceSpans[i];
                StringUtil.replaceSpan(spannable, span,
                        new TextAppearanceSpan(
                                span.getFamily(),
                                span.getTextStyle(),
                                fontSize,
                                span.getTextColor(),
                                span.getLinkTextColor()));
            }
        }
        else
        {
            for (int i = 0; i < textAppearanceSpans.length; i++)
            {
                TextAppearanceSpan span = textAppearanceSpans[i];
                int textSize = (int) (span.getTextSize() * m_displayData.getDeviceToServerFontSizeRatio() * zoomScale);

                StringUtil.replaceSpan(spannable, span,
                        new TextAppearanceSpan(
                                span.getFamily(),
                                span.getTextStyle(),
                                textSize,
                                span.getTextColor(),
                                span.getLinkTextColor()));
            }
        }

        // Run after all replacements so the spans end up ordered by start offset.
        StringUtil.orderSpansByStartOffset(spannable);
    }

    private Spanned createInitialSpanTemplate()
    {
        Spannable spannable;

        // A widget with no text shows a resource string in its place.
        if (m_widget.getText() == null)
        {
            spannable = new SpannableString(getResources().getString(2131821471));
        }
        else
        {
            spannable = new SpannableString(m_widget.getText());
        }

        // For the mobile style, drop the text styling spans and center any aligned text.
        if (m_displayData.shouldUseMobileStyle() && m_widget.shouldOverrideTextColorAndStyle())
        {
            // Only the four styling span types are removed and alignment spans become centered;
            // other spans such as URL spans stay.
            Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
            for (int i = 0; i < spans.length; ++i)
            {
                if (spans[i] instanceof TextAppearanceSpan || spans[i] instanceof ForegroundColorSpan
                        || spans[i] instanceof StrikethroughSpan || spans[i] instanceof UnderlineSpan)
                {
                    spannable.removeSpan(spans[i]);
                }
                else if (spans[i] instanceof AlignmentSpan)
                {
                    StringUtil.replaceSpan(spannable, spans[i], new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
                }
            }
        }

        // transform any custom URLSpans
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Matching URLs become object link spans and others generic ones; both are ClickableSpans,
        // so onClick can hit them and Linkify's removal of URLSpans leaves them alone.
        for (URLSpan urlSpan : urlSpans)
        {
            StringUtil.replaceSpan(spannable, urlSpan, transformUrlSpan(urlSpan));
        }

        return spannable;
    }

    /**
     * Adds all the URLSpans we find (our notion of links)
     */
    private void linkify(Spannable spannable)
    {
        // Phone numbers, web URLs and email addresses are detected; the template's links are no
        // longer URLSpans by now.
        final int LINKIFY_FLAGS = Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;

        // add all the links we find using Android's Linkify
        Linkify.addLinks(spannable, LINKIFY_FLAGS);

        // replace the URLSpans with our own ClickableSpans where they don't conflict with existing ones
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans)
        {
            StringUtil.replaceSpanIfNoConflict(spannable, urlSpan, ClickableSpan.class, new GenericUrlSpan(urlSpan.getURL()));
        }
    }

    private boolean hasFixedFontSize()
    {
        return m_fontSize != -1;
    }

    /**
     * For an object URL the type and id are passed on as strings; any other URL, including a
     * partial match, becomes a generic link.
     */
    private Object transformUrlSpan(URLSpan urlSpan)
    {
        String url = urlSpan.getURL();

        final Matcher matcher = CYTEFEN_OBJECT_URL.matcher(url);
        if (matcher.matches())
        {
            return new CytefenObjectLinkSpan(matcher.group(1), matcher.group(2));
        }

        return new GenericUrlSpan(url);
    }

    /**
     * @return true if the widget needs to intercept a click; text widgets never do.
     */
    @Override
    public boolean onWidgetClicked()
    {
        // Returning false lets a single tap that missed every link go unhandled.
        return false;
    }

    /**
     * The listener field is read at click time, so a listener set after linking is used; with no
     * listener the click does nothing.
     */
    private final class GenericUrlSpan extends ClickableSpan
    {
        private final String m_url;

        GenericUrlSpan(String url)
        {
            super();

            m_url = url;
        }

        @Override
        public void onClick(View widget)
        {
            if (m_widgetActionListener != null)
            {
                m_widgetActionListener.onUrlClicked(m_url);
            }
        }
    }

    private final class CytefenObjectLinkSpan extends ClickableSpan
    {
        private final String m_type;
        private final String m_id;

        CytefenObjectLinkSpan(String type, String id)
        {
            super();

            m_type = type;
            m_id = id;
        }

        @Override
        public void onClick(View view)
        {
            try
            {
                // The pattern allows only digits, but too many digits overflow a long, and the
                // NumberFormatException that parseLong throws is an IllegalArgumentException
                // caught below.
                long id = Long.parseLong(m_id);

                CellHyperlink cellHyperlink = CellHyperlinkFactory.newCellHyperlink(m_type, id);
                // Nothing happens when the factory gives no link for this type or no listener is
                // set.
                if (m_widgetActionListener != null && (cellHyperlink != null))
                {
                    m_widgetActionListener.onHyperlinkClicked(cellHyperlink);
                }
            }
            catch (IllegalArgumentException e)
            {
                if (m_widgetActionListener != null)
                {
                    m_widgetActionListener.onFailToResolveCytefenLink("");
                }
            }
        }
    }
}
