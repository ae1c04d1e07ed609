/*
 * A hyperlink held by a cell, of one of four kinds dispatched through a visitor, each of which
 * gives a Uri.
 */
package com.cytefen.android.model;

import android.net.Uri;

public interface CellHyperlink
{
    interface Visitor
    {
        void visit(ReportHyperlink reportLink);

        void visit(SheetHyperlink sheetLink);

        void visit(StringHyperlink stringLink);

        void visit(DashboardHyperlink dashboardHyperlink);
    }

    <T extends Visitor> T accept(T visitor);

    Uri getUri();
}
