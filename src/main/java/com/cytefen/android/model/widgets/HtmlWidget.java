/*
 * Base model for widgets whose content is an HTML string. After the Widget constructor runs, it
 * reads contents.htmlContent into m_html and makes the background colour default to transparent.
 */
package com.cytefen.android.model.widgets;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public abstract class HtmlWidget extends Widget
{
    @Nullable
    public final String m_html;

    public HtmlWidget(@NonNull StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");

        // m_html is null only when the widget has no contents node; otherwise "" is passed as the
        // fallback for htmlContent.
        if (contents != 0)
        {
            m_html = JsonUtil.parseStringValue("html content",
                structuredObject, structuredObject.getMapFieldValueToken(contents, "htmlContent"), "");
        }
        else
        {
            m_html = null;
        }
    }

    @Nullable
    public String getHtml()
    {
        return m_html;
    }

    @Override
    public Integer getBackgroundColor()
    {
        // A null colour from the base class becomes Color.TRANSPARENT, so this method never
        // returns null.
        Integer backgroundColor = super.getBackgroundColor();
        return backgroundColor != null ? backgroundColor : Color.TRANSPARENT;
    }
}
