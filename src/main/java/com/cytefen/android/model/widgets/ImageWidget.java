/*
 * Builds the model for an image widget from a parsed structured object. After the Widget
 * constructor runs, it reads an optional hyperlink from contents. It then reads an image reference
 * made of the private id, the widget title, the width and the height. Last, it runs the contents
 * format string through the shared CellFormatter and hands the resulting display value to
 * CellStyleManager to get a style. All three fields are null when the base constructor reports an
 * overall error.
 */
package com.cytefen.android.model.widgets;

import androidx.annotation.Nullable;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class ImageWidget extends Widget
{
    @Nullable
    public final CellHyperlink m_hyperlink;

    @Nullable
    public final ImageReference m_image;

    @Nullable
    public final CellStyleManager.Style m_style;

    public ImageWidget(StructuredObject structuredObject, long token, final CellFormatter formatter,
        final CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);

        // Skips all parsing on an overall error, but each final field must still be assigned
        // exactly once before returning.
        if (super.getOverallError() != null)
        {
            m_hyperlink = null;
            m_image = null;
            m_style = null;
            return;
        }

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");
        // One Hyperlink is opened whether or not a hyperlink field exists. It is closed once the
        // CellHyperlink has been built from it.
        try (Hyperlink hyperlink = new Hyperlink())
        {
            final long hyperlinkToken = structuredObject.getMapFieldValueToken(contents, "hyperlink");
            if (hyperlinkToken != 0)
            {
                hyperlink.setFromJson(structuredObject, hyperlinkToken);
                m_hyperlink = CellHyperlinkFactory.newCellHyperlink(hyperlink);
            }
            else
            {
                m_hyperlink = null;
            }
        }

        // The last arguments are the fallbacks handed to the parser: null for the id, and 0 for
        // width and height.
        final String privateId = JsonUtil.parseStringValue("image id",
            structuredObject, structuredObject.getMapFieldValueToken(contents, "privateId"), null);
        final int width = JsonUtil.parseIntValue("width",
            structuredObject, structuredObject.getMapFieldValueToken(contents, "width"), 0);
        final int height = JsonUtil.parseIntValue("height",
            structuredObject, structuredObject.getMapFieldValueToken(contents, "height"), 0);
        // getTitle is called twice, so the null check guards the dereference of the second call's
        // result.
        final String imageTitle = (getTitle() == null) ? null : getTitle().text;
        m_image = new ImageReference(privateId, imageTitle, width, height);
        String format = JsonUtil.parseStringValue("format",
            structuredObject,
            structuredObject.getMapFieldValueToken(contents, "format"));
        // The empty value is formatted only so that the formatter computes a display value for
        // this format. Its text style, text colour and background colour then pick the style from
        // cellStyleManager. getDisplayValue reads the result of this call, so the two must stay in
        // this order.
        formatter.format("", format, null);

        DisplayValue displayValue = formatter.getDisplayValue();
        m_style = cellStyleManager.obtainStyle(displayValue.textStyle, displayValue.textColor,
            displayValue.backgroundColor);
    }

    @Nullable
    public CellHyperlink getHyperlink()
    {
        return m_hyperlink;
    }

    @Nullable
    public ImageReference getImage()
    {
        return m_image;
    }

    @Nullable
    public CellStyleManager.Style getStyle()
    {
        return m_style;
    }

    @Override
    public Action getWidgetTrackingAction()
    {
        return Action.SIGHT_OPENED_IMAGE_WIDGET;
    }

    @Override
    public boolean shouldScaleUniformly()
    {
        return true;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        return false;
    }

    @Override
    public <V extends Visitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }
}
