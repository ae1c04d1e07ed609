/*
 * A shortcut widget that adds nothing to ShortcutWidget parsing. Its own accept passes a
 * ShortcutListWidget-typed this, so the compiler picks the most specific visit overload for this
 * class.
 */
package com.cytefen.android.model.widgets;

import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class ShortcutListWidget extends ShortcutWidget
{
    public ShortcutListWidget(StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);
    }

    @Override
    public <V extends Visitor> V accept(V visitor)
    {
        visitor.visit(this);
        return visitor;
    }
}
