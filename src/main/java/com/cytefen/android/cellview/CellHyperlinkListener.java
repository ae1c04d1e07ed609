package com.cytefen.android.cellview;

import com.cytefen.android.model.CellHyperlink;

/**
 * Interface for listening on clicked links in sheet cells
 */
public interface CellHyperlinkListener {

    /**
     * Called when a link in a particular cell is clicked
     * @param cellHyperlink - Hyperlink constructed when performing the hit-test
     */
    void onHyperlinkClicked(CellHyperlink cellHyperlink);
}
