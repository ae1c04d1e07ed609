/*
 * Builds the model for a widget whose content is HTML plus an optional link, from a parsed
 * structured object. The HtmlWidget constructor first reads the shared widget fields and the HTML
 * text. This class then converts contents.hyperlink into a CellHyperlink, which callers read
 * through getHyperlink.
 */
package com.cytefen.android.model.widgets;

import androidx.annotation.Nullable;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class GridGanttWidget extends HtmlWidget
{
    public final CellHyperlink m_hyperlink;

    public GridGanttWidget(StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);

        // When the base constructor recorded an overall error, the contents are not read and the
        // hyperlink stays null.
        if (super.getOverallError() != null)
        {
            m_hyperlink = null;
            return;
        }

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");
        final long hyperlinkToken = structuredObject.getMapFieldValueToken(contents, "hyperlink");
        if (hyperlinkToken != 0)
        {
            // Try-with-resources closes the Hyperlink after newCellHyperlink has converted it, so
            // only the converted CellHyperlink outlives the constructor.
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
        return Action.SIGHT_OPENED_REPORT_WIDGET;
    }

    /**
     * Returns the same visitor it was given, so callers can read its results directly.
     */
    @Override
    public <V extends Visitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Nullable
    public CellHyperlink getHyperlink()
    {
        return m_hyperlink;
    }

    @Override
    public boolean canHandleUnspecifiedHeight()
    {
        return false;
    }
}
