/*
 * Builds the title widget model. TextWidget parses the HTML with TITLE_DEFAULT_FONT_SIZE as the
 * base size and a bold Arial 20pt default stylesheet, then this class reads an optional hyperlink
 * from contents. It fixes the default text style to bold and the gravity to start, vertically
 * centred. It also tells renderers to override the text colour and style. Equality adds the
 * hyperlink to the base comparison.
 */
package com.cytefen.android.model.widgets;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Objects;

public final class TitleWidget extends TextWidget
{
    @Nullable
    public final CellHyperlink m_hyperlink;

    /**
     * Matches the font-size in TITLE_DEFAULT_STYLE. It is used both as the parser's base size and
     * by getDefaultFontSize.
     */
    private static final float TITLE_DEFAULT_FONT_SIZE =  20.0f;

    private static final String TITLE_DEFAULT_STYLE = "body {font-family:arial;"
        +  "font-size:20pt;font-weight:bold}";

    public TitleWidget(StructuredObject structuredObject, long token, CellFormatter cellFormatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, cellFormatter, cellStyleManager,
            eliminateTrailingWhitespaces, TITLE_DEFAULT_FONT_SIZE, TITLE_DEFAULT_STYLE);

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");
        final long hyperlinkToken = structuredObject.getMapFieldValueToken(contents, "hyperlink");
        if (hyperlinkToken != 0)
        {
            // The Hyperlink is closed as soon as the CellHyperlink has been built from it.
            try (Hyperlink hyperlink = new Hyperlink())
            {
                hyperlink.setFromJson(structuredObject, hyperlinkToken);
                m_hyperlink = CellHyperlinkFactory.newCellHyperlink(hyperlink);
            }
        }
        else
        {
            m_hyperlink = null;
        }
    }

    @Override
    public Action getWidgetTrackingAction()
    {
        return Action.SIGHT_OPENED_TITLE_WIDGET;
    }

    @Override
    public <V extends Visitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public int getDefaultFontSize()
    {
        // The int cast truncates the converted pixel size toward zero, so 26.7 becomes 26.
        return (int)ScaleUtils.pixelsFromServerFontSize(Resources.getSystem(), TITLE_DEFAULT_FONT_SIZE);
    }

    @Nullable
    public CellHyperlink getHyperlink()
    {
        return m_hyperlink;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass rather than using instanceof means a TitleWidget only equals another
        // TitleWidget, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }
        final TitleWidget that = (TitleWidget)o;
        // Two titles equal by the base comparison still differ when only one has a hyperlink.
        return Objects.equals(m_hyperlink, that.m_hyperlink);
    }

    @Override
    public int hashCode()
    {
        // Combines the base hash with the hyperlink, so objects that are equal by equals share a
        // hash code.
        return Objects.hash(super.hashCode(), m_hyperlink);
    }

    @Override
    public int getDefaultTextStyle()
    {
        return Typeface.BOLD;
    }

    @Override
    public int getGravity()
    {
        return Gravity.START | Gravity.CENTER_VERTICAL;
    }

    @Override
    public boolean shouldOverrideTextColorAndStyle()
    {
        return true;
    }
}
