package com.cytefen.android.model.widgets;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.RichTextParser;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * Base for widgets that render contents.htmlContent as styled rich text.
 */
public abstract class TextWidget extends Widget
{
    @Nullable
    public final Spanned m_text;

    /**
     * baseFontSize is in server points; htmlDefaultStyle is passed to the parser as its default
     * style.
     */
    public TextWidget(StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces, float baseFontSize,
        String htmlDefaultStyle)
        throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");
        // m_text is null without a contents object, and empty when the HTML is blank.
        if (contents != 0)
        {
            final String html = JsonUtil.parseStringValue("html content",
                structuredObject, structuredObject.getMapFieldValueToken(contents, "htmlContent"), "");
            if (StringUtil.isBlank(html))
            {
                // HTML consisting only of whitespace is considered empty.
                m_text = new SpannableString("");
            }
            else
            {
                Resources systemResources = Resources.getSystem();
                DisplayMetrics displayMetrics = systemResources.getDisplayMetrics();
                float devicePixelsPerServerPoint = ScaleUtils.getDevicePixelsPerServerPt(systemResources);

                // The base font size is converted from server points to device pixels, then
                // divided by scaledDensity; e.g. 20 × 2.0 / 2.0 = 20.
                RichTextParser parser = new RichTextParser(
                    baseFontSize * devicePixelsPerServerPoint / displayMetrics.scaledDensity);
                parser.setScaling(72.0f * devicePixelsPerServerPoint,
                    displayMetrics.scaledDensity);
                // Scaling and the default style are set before parse so they apply to the whole
                // document.
                parser.setDefaultStyle(htmlDefaultStyle);
                m_text = parser.parse(html);
            }
        }
        else
        {
            m_text = null;
        }
    }

    /**
     * Text widgets carry no hyperlink unless a subclass overrides this.
     */
    @Nullable
    public CellHyperlink getHyperlink()
    {
        return null;
    }

    @Nullable
    public final Spanned getText()
    {
        return m_text;
    }

    /**
     * Returns the default font size for this widget type.
     *
     * @return the default font size in pixels
     */
    public abstract int getDefaultFontSize();

    /**
     * Returns the default text style for this widget type.
     *
     * @return the default text style. One of the values as described in {@link android.graphics.Typeface}
     */
    public abstract int getDefaultTextStyle();

    /**
     * Returns the gravity for this widget type.
     *
     * @return the gravity to use.
     */
    public abstract int getGravity();

    /**
     * Returns whether the text color and style should be overridden with the default text color and style for this
     * widget type. This is useful for widgets such as the title widget which always uses a specific color and style.
     *
     * @return <code>true</code> if text color and style should be overridden, false otherwise
     */
    public abstract boolean shouldOverrideTextColorAndStyle();
}
