/*
 * Receives the CellHyperlink of a hyperlink clicked in a cell.
 */
package com.cytefen.android.widgets.celldisplay;

import com.cytefen.android.model.CellHyperlink;

public interface CellHyperlinkListener {
    void onHyperlinkClicked(CellHyperlink cellHyperlink);
}
