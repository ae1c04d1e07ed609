/*
 * A rich-text dashboard widget that hands TextWidget a default font size of 10 and a default CSS.
 * It lays text out top-start in normal style and does not override the content's own color and
 * style.
 */
package com.cytefen.android.model.widgets;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class FreeTextWidget extends TextWidget {
    private static final float DEFAULT_FONT_SIZE = 10f;
    /**
     * Paragraphs get no top margin and a 1em bottom margin. The body's 10pt size matches
     * DEFAULT_FONT_SIZE.
     */
    private static final String RICH_TEXT_CSS =
            "p {margin-top:0em; margin-bottom: 1em} body {font-family:arial;font-size:10pt}"; //$NON-NLS-1$

    public FreeTextWidget(StructuredObject jsonRoot, long jsonFreeTextWidget,
            CellFormatter cellFormatter, CellStyleManager styleManager, boolean isEditable)
            throws IOException {
        super(jsonRoot, jsonFreeTextWidget, cellFormatter, styleManager, isEditable,
                DEFAULT_FONT_SIZE, RICH_TEXT_CSS);
    }

    @Override
    public Action getWidgetTrackingAction() {
        return Action.SIGHT_OPENED_RICH_TEXT_WIDGET;
    }

    @Override
    public <V extends Visitor> V accept(V v) {
        v.visit(this);
        return v;
    }

    @Override public int getDefaultTextStyle() {
        return Typeface.NORMAL;
    }

    @Override public int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override public boolean shouldOverrideTextColorAndStyle() {
        return false;
    }

    /**
     * Converts the server font size of 10 to pixels using system resources, and the cast truncates
     * the result to whole pixels.
     */
    @Override public int getDefaultFontSize() {
        return (int) ScaleUtils.pixelsFromServerFontSize(Resources.getSystem(), DEFAULT_FONT_SIZE);
    }
}
