/*
 * Placeholder model for widgets of an unsupported type. It parses only what the Widget constructor
 * reads and reports the unsupported-widget tracking action.
 */
package com.cytefen.android.model.widgets;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * A special {@link Widget} standing in for server-provided widget content of an unsupported type.
 */
public final class UnknownWidget extends Widget
{
    public UnknownWidget(StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);
    }

    @Override
    public Action getWidgetTrackingAction()
    {
        // Lets usage tracking tell openings of unsupported widgets apart from supported ones.
        return Action.SIGHT_OPENED_UNSUPPORTED_WIDGET;
    }

    /**
     * Dispatches with this typed as UnknownWidget, so a visitor can handle unsupported content
     * apart from other widgets.
     */
    @Override
    public <V extends Visitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }
}
