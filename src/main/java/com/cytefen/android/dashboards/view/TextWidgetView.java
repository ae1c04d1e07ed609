/*
 * Renders a TextWidget's spanned text inside a FrameLayout, turning links into clickable spans and
 * resizing text and margins to the dashboard zoom. setWidget resets the header, error view and
 * background; when there is no overall error, initTextView builds a span template from the widget
 * text, starts a background linkify pass and applies the current scale. The template
 * m_currentTemplate is the shared state: each scaleTextView call copies it and rescales only the
 * copy, and the linkify pass swaps in a new template on the main thread. Touches go through a
 * GestureDetector, where a confirmed single tap first tries a clickable span under the finger,
 * then the widget's own hyperlink, and a double tap asks the listener to zoom. onFinishInflate
 * must run before setWidget, because it looks up the container and content view.
 */
package com.cytefen.android.dashboards.view;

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
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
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

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.widgets.TextWidget;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.FontUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View which implements the {@link TextWidget} class.
 */
public class TextWidgetView extends FrameLayout implements WidgetView<TextWidget> {
    /**
     * Whole-URL match: group 1 is a run of letters used as the object type and group 2 a run of
     * digits used as the object id.
     */
    public static final Pattern CYTEFEN_OBJECT_URL = Pattern.compile("smartsheet://([a-zA-Z]+)/(\\d+)");

    public TextWidget m_widget;
    public DisplayData m_displayData;
    public LinearLayout m_widgetContainer;
    public TextView m_contentView;
    /**
     * Last scale passed to scaleTextView, stored even when the text is not ready yet, so a later
     * linkify completion can reapply it.
     */
    public float m_zoomScale;
    /**
     * Set only by markShrunk; canExpand returns it directly.
     */
    public boolean m_isShrunk;
    /**
     * Style textSize converted back to scaled units, or -1 when the attribute is absent; -1 makes
     * scaleTextView and scaleSpans use the widget's default size instead.
     */
    public final int m_fontSize;
    /**
     * Unscaled text with its spans, the source each scaleTextView pass copies from; replaced by
     * the linkified copy when the async pass finishes.
     */
    public Spanned m_currentTemplate;
    public final WidgetViewHelper.ExpandButton m_expandButton = new WidgetViewHelper.ExpandButton(this);
    public WidgetActionListener m_widgetActionListener;
    public WidgetHeaderView m_widgetHeaderView;
    public final GestureDetector m_gestureDetector;
    public TextView m_errorView;

    public TextWidgetView(Context context) {
        this(context, null);
    }

    public TextWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Per documentation, the gesture is not recognized if this is false
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A span under the tap wins; otherwise the tap goes to the widget as a whole.
                return isSingleTapHandledByChild(e) || onWidgetClicked();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onZoomToView(e);
            }

        });

        // Read once at construction; later style changes are not picked up.
        m_fontSize = getFontSize(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, and its result tells the parent whether this view
        // consumed the event.
        return m_gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setWidget(TextWidget widget, DisplayData data, boolean hasTransparentOrOpaqueColorScheme, boolean forceMinimized, int widgetCount) {
        m_widget = widget;
        m_displayData = data;

        Resources resources = getResources();
        int marginHorizontal = resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin);
        int marginVertical = resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin);
        m_widgetHeaderView = WidgetViewHelper.resetTitleView(m_widgetHeaderView, m_widgetContainer, m_widget, m_displayData, marginHorizontal, marginVertical);
        m_expandButton.calculateColorOnBackground(getContext(), m_widget, widgetCount, m_displayData.shouldUseMobileStyle());

        // Both colors are computed before the error view is reset because resetErrorView needs
        // them.
        int textColor = WidgetDisplayUtilKt.getWidgetTextColor(getContext(), m_widget, widgetCount);
        int backgroundColor = WidgetDisplayUtilKt.calculateBackgroundColor(getContext(), m_widget, widgetCount, m_displayData.shouldUseMobileStyle(), true);
        CallException overallError = m_widget.getOverallError();
        m_errorView = WidgetViewHelper.resetErrorView(m_errorView, overallError, m_widgetContainer, R.string.missing_widget_item_data, m_displayData, marginHorizontal, marginVertical, textColor, backgroundColor);
        // When the widget has an overall error, only the error view is shown. The early return
        // also skips text setup and the neverShow call.
        if (overallError != null) {
            hideContentView();
            WidgetViewHelper.setBackground(this, widget, !hasTransparentOrOpaqueColorScheme && m_widget.hasBorder(), widgetCount);
            return;
        }
        // Only reached without an overall error, so m_contentView and the template are only set up
        // for widgets that have text to show.
        initTextView();

        if (forceMinimized) {
            // On the error path this call is skipped, so a minimized widget with an error keeps
            // the button's earlier state.
            m_expandButton.neverShow();
        }

        WidgetViewHelper.setBackground(this, widget, !hasTransparentOrOpaqueColorScheme && m_widget.hasBorder(), widgetCount);
    }

    @Override
    public TextWidget getWidget() {
        return m_widget;
    }

    @Override
    public void setWidgetActionListener(WidgetActionListener listener) {
        m_widgetActionListener = listener;
        m_expandButton.setWidgetListener(listener);
    }

    @Override
    public void setZoomScale(float scale) {
        // Rescales text and margins first; header and expand button scale separately, then one
        // layout pass covers all of them.
        scaleTextView(scale);
        if (m_widgetHeaderView != null) {
            m_widgetHeaderView.setZoomScale(scale, m_displayData);
        }
        m_expandButton.setZoomScale(scale, m_displayData);
        requestLayout();
    }

    @Override
    public void markShrunk(boolean isShrunk) {
        m_isShrunk = isShrunk;
        if (canExpand()) {
            m_expandButton.show();
        } else {
            m_expandButton.hide();
        }
    }

    @Override
    public boolean canExpand() {
        return m_isShrunk;
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        return m_widget.canHandleUnspecifiedHeight();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        m_widgetContainer = (LinearLayout) findViewById(R.id.widget_container);
        m_expandButton.init();

        m_contentView = (TextView) findViewById(R.id.content);
    }

    /**
     * Converts the textSize attribute from pixels back to scaled units. Example: 42 px at a
     * scaledDensity of 3.0 gives 14. Returns -1 when the attribute is absent; the TypedArray is
     * recycled even if reading throws.
     */
    public final int getFontSize(Context context, AttributeSet attrs, int defStyleAttr) {
        int usesFixedFontSize = -1;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textSize }, defStyleAttr, 0);
        try {
            if (a.hasValue(0)) {
                int fontSize = a.getDimensionPixelSize(0, -1);
                usesFixedFontSize = Math.round(fontSize / getResources().getDisplayMetrics().scaledDensity);
            }
        } finally {
            a.recycle();
        }

        return usesFixedFontSize;
    }

    private void hideContentView() {
        if (m_contentView != null) {
            m_contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles clicks on {@link ClickableSpan ClickableSpans}.
     *
     * @param x
     *         the x-coordinate of the click relative to the left edge of this TextWidgetView
     * @param y
     *         the y-coordinate of the click relative to the top edge of this TextWidgetView
     *
     * @return True if this method handled the click event, false otherwise.
     */
    public final boolean onClick(float x, float y) {
        // With no template there is nothing clickable, so the tap falls through to
        // onWidgetClicked.
        if (m_currentTemplate == null || m_currentTemplate.length() == 0) {
            return false;
        }

        TextView contentView = m_contentView;
        Spanned spanned = m_currentTemplate;

        // Shifts the tap from this view's coordinates into the text area by subtracting the
        // content view's offset and its total padding.
        x -= contentView.getTotalPaddingLeft() + contentView.getLeft();
        y -= contentView.getTotalPaddingTop() + contentView.getTop();

        // Ignore the click if we are above the content
        if (y < 0) {
            return false;
        }

        // Adding the scroll offsets makes the point match the layout's coordinates when the text
        // is scrolled.
        x += contentView.getScrollX();
        y += contentView.getScrollY();
        Layout layout = contentView.getLayout();
        // getLineForVertical returns the last line for points below the text, so the bottom check
        // below is what rejects those taps.
        int line = layout.getLineForVertical((int)y);
        int off;

        if (line >= layout.getLineCount() || layout.getLineBottom(line) < y) {
                // Ignore the click if we are below the last line
                return false;
        } else {
            off = layout.getOffsetForHorizontal(line, x);
        }

        // Only spans covering the tapped character count, and only the first of them is clicked,
        // even when several overlap.
        ClickableSpan[] links = spanned.getSpans(off, off, ClickableSpan.class);
        if (links.length != 0) {
            playSoundEffect(SoundEffectConstants.CLICK);
            links[0].onClick(contentView);
            return true;
        }

        return false;
    }

    /**
     * Checks whether or not {@link #onClick(float, float)} handles touch events on a single tap.
     *
     * @param e
     *         a single tap event.
     *
     * @return the return value of {@link #onClick(float, float)}.
     */
    private boolean isSingleTapHandledByChild(MotionEvent e) {
        return onClick(e.getX(), e.getY());
    }

    @Override
    public boolean onWidgetClicked() {
        // Without a listener the tap is not consumed.
        if (m_widgetActionListener == null) {
            return false;
        }

        CellHyperlink link = m_widget.getHyperlink();
        if (link != null) {
            m_widgetActionListener.onHyperlinkClicked(link);
        }

        // Returns true whenever a listener exists, even if the widget has no hyperlink, so the tap
        // is still consumed.
        return true;
    }

    private boolean onZoomToView(MotionEvent e) {
        if (m_widgetActionListener == null) {
            return false;
        }

        // Passes the tap's y position, truncated to int, so the listener can zoom toward that
        // point.
        m_widgetActionListener.onZoomToView(this, getWidget(), (int) e.getY());
        return true;
    }

    public final void initTextView() {
        // A new widget always starts unscaled.
        m_zoomScale = 1.0f;

        // The template is built synchronously so text shows at once; links found by Linkify arrive
        // later.
        m_currentTemplate = createInitialSpanTemplate();
        linkifyAsynchronously();

        m_contentView.setVisibility(View.VISIBLE);
        scaleTextView(m_zoomScale);
        m_contentView.setGravity(m_widget.getGravity());

        // In mobile style with the override, text color follows the background (white on dark,
        // black otherwise) and the style is forced to normal, matching the StyleSpan removal in
        // createInitialSpanTemplate.
        if (m_displayData.shouldUseMobileStyle() && m_widget.shouldOverrideTextColorAndStyle()) {
            boolean isDarkBackground = ColorUtil.isColorDark(m_widget.getBackgroundColor());
            m_contentView.setTextColor(isDarkBackground ? Color.WHITE : Color.BLACK);
            m_contentView.setTypeface(m_contentView.getTypeface(), Typeface.NORMAL);
        } else {
            int typefaceStyle = m_widget.getDefaultTextStyle();
            Typeface typeface = Typeface.defaultFromStyle(typefaceStyle);
            m_contentView.setTypeface(typeface, typefaceStyle);
        }
    }

    public final void linkifyAsynchronously() {
        // The copy is taken on the calling thread, so the background pass edits its own Spannable
        // rather than the template being displayed.
        final Spannable spannable = new SpannableString(m_currentTemplate);
        // Captured to detect, after the background work, that this view was given a different
        // widget in the meantime.
        final long targetWidgetId = m_widget.getId();
        Dispatcher.async(() -> {
            if (!isAttachedToWindow()) {
                return;
            }

            linkify(spannable);

            Dispatcher.main(() -> {
                // Discards the result if the view was detached or rebound to another widget while
                // linkify ran.
                if (!isAttachedToWindow() || targetWidgetId != m_widget.getId()) {
                    return;
                }

                m_currentTemplate = spannable;
                // Redisplays the new template at the current zoom rather than at 1.0.
                scaleTextView(m_zoomScale);
            });
        });
    }

    public final void scaleTextView(float scale) {
        m_zoomScale = scale;
        // The scale is already stored above, so calling this before inflation or before a template
        // exists still records the zoom.
        if (m_contentView == null || m_currentTemplate == null) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) m_contentView.getLayoutParams();

        // Fixed size path. Example: with m_fontSize 14, if mapServerFontSize returns 20 and scale
        // is 1.5, the text size is 30 px.
        if (hasFixedFontSize()) {
            float untruncatedSize = m_displayData.mapServerFontSize(m_fontSize);
            int scaledSize = Math.round(untruncatedSize * scale);
            m_contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
        } else {
            // Default size path: the device-to-server ratio for textAppearanceSmall, times the
            // scale, multiplies the widget's default font size.
            float currentToOldScaleRatio = FontUtil.getDeviceToServerFontRatio(getContext().getTheme(), getResources(), android.R.attr.textAppearanceSmall) * scale;
            m_contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_widget.getDefaultFontSize() * currentToOldScaleRatio);
        }

        // Scaling a fresh copy keeps the template unscaled, so repeated zooms do not compound.
        SpannableString spanString = new SpannableString(m_currentTemplate);
        scaleSpans(spanString, scale);
        m_contentView.setText(spanString, TextView.BufferType.SPANNABLE);

        Resources resources = getResources();
        // Margins are scaled from the resource values each time and truncated toward zero.
        int marginHorizontal = (int) (resources.getDimensionPixelSize(R.dimen.widget_item_horizontal_margin) * scale);
        int marginVertical = (int) (resources.getDimensionPixelSize(R.dimen.widget_item_vertical_margin) * scale);
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        m_contentView.setLayoutParams(layoutParams);
    }

    public final void scaleSpans(Spannable spannable, float scale) {
        // The spans are fetched once before any replacement, so the loops visit only the original
        // TextAppearanceSpans.
        TextAppearanceSpan[] spans = spannable.getSpans(0, spannable.length(), TextAppearanceSpan.class);

        // With a fixed font size every TextAppearanceSpan gets the same size, dropping per-span
        // sizes but keeping family, style and colors.
        if (hasFixedFontSize()) {
            float untruncatedSize = m_displayData.mapServerFontSize(m_fontSize);
            int scaledSize = Math.round(untruncatedSize * scale);

            for (TextAppearanceSpan span : spans) {
                TextAppearanceSpan replacementSpan = new TextAppearanceSpan(
                    span.getFamily(),
                    span.getTextStyle(),
                    scaledSize,
                    span.getTextColor(),
                    span.getLinkTextColor());

                StringUtil.replaceSpan(spannable, span, replacementSpan);
            }
        } else {
            for (TextAppearanceSpan span : spans) {
                // Per-span size. Example: 20 px times a ratio of 0.8 times a scale of 1.5 gives
                // 24, truncated toward zero.
                int scaledSize = (int) (span.getTextSize() * m_displayData.getDeviceToServerFontSizeRatio() * scale);

                TextAppearanceSpan replacementSpan = new TextAppearanceSpan(
                    span.getFamily(),
                    span.getTextStyle(),
                    scaledSize,
                    span.getTextColor(),
                    span.getLinkTextColor());

                StringUtil.replaceSpan(spannable, span, replacementSpan);
            }
        }

        // Reorders spans by start offset after the replacements above.
        StringUtil.orderSpansByStartOffset(spannable);
    }

    public final Spanned createInitialSpanTemplate() {
        SpannableString spanned;
        // A widget with no text shows the missing-data string instead.
        if (m_widget.getText() == null) {
            spanned = new SpannableString(getResources().getString(R.string.missing_widget_item_data));
        } else {
            spanned = new SpannableString(m_widget.getText());
        }

        // In mobile style with the override, bold, italic and font-family spans are removed and
        // every alignment span becomes centered.
        if (m_displayData.shouldUseMobileStyle() && m_widget.shouldOverrideTextColorAndStyle()) {
            Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
            for (int i = 0; i < spans.length; i++) {
                Object span = spans[i];

                if (span instanceof StyleSpan || span instanceof TypefaceSpan) {
                    spanned.removeSpan(span);
                } else if (span instanceof AlignmentSpan) {
                    AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                    StringUtil.replaceSpan(spanned, span, alignmentSpan);
                }
            }
        }

        // Replace old spans with new, smart spans
        URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            URLSpan span = spans[i];
            StringUtil.replaceSpan(spanned, span, transformUrlSpan(span));
        }
        return spanned;
    }

    public final void linkify(Spannable spannable) {
        // Look for generic links that get turned into ClickableSpans as well as other UrlSpans
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            URLSpan span = spans[i];
            GenericUrlSpan replacementSpan = new GenericUrlSpan(span.getURL());
            // Each URLSpan goes to StringUtil.replaceSpanIfNoConflict with ClickableSpan as the
            // conflict type, replacing it with a GenericUrlSpan that reports through the listener.
            StringUtil.replaceSpanIfNoConflict(spannable, span, ClickableSpan.class, replacementSpan);
        }
    }

    public final boolean hasFixedFontSize() {
        // -1 is the marker set by getFontSize when no textSize attribute is present.
        return m_fontSize != -1;
    }

    public final Object transformUrlSpan(URLSpan span) {
        String url = span.getURL();

        Matcher matcher = CYTEFEN_OBJECT_URL.matcher(url);
        // matches() needs the whole URL to fit the pattern; a URL with anything before or after
        // becomes a GenericUrlSpan.
        if (matcher.matches()) {
            String type = matcher.group(1);
            String id = matcher.group(2);
            return new CytefenObjectLinkSpan(type, id);
        }

        return new GenericUrlSpan(url);
    }

    /**
     * Reads the listener at click time, so a listener set after the text was built still receives
     * the URL.
     */
    public final class GenericUrlSpan extends ClickableSpan {
        public final String m_url;

        public GenericUrlSpan(String m_url) {
            this.m_url = m_url;
        }

        @Override
        public void onClick(View view) {
            if (m_widgetActionListener != null) {
                m_widgetActionListener.onUrlClicked(m_url);
            }
        }
    }

    /**
     * Holds the type and id from CYTEFEN_OBJECT_URL and resolves them into a CellHyperlink only
     * when clicked.
     */
    public final class CytefenObjectLinkSpan extends ClickableSpan {
        public final String m_type;
        public final String m_id;

        public CytefenObjectLinkSpan(String type, String id) {
            m_type = type;
            m_id = id;
        }

        @Override
        public void onClick(View view) {
            try {
                // An id too long for a long throws NumberFormatException, an
                // IllegalArgumentException, so the catch below reports it as a failed link.
                long objectId = Long.parseLong(m_id);
                CellHyperlink link = CellHyperlinkFactory.newCellHyperlink(m_type, objectId);
                // A null link from the factory is ignored without notifying the listener.
                if (m_widgetActionListener != null && link != null) {
                    m_widgetActionListener.onHyperlinkClicked(link);
                }
            } catch (IllegalArgumentException ignored) {
                if (m_widgetActionListener != null) {
                    // Any IllegalArgumentException from parsing or the factory is reported to the
                    // listener as an unresolved link.
                    m_widgetActionListener.onFailToResolveCytefenLink("");
                }
            }
        }
    }
}
