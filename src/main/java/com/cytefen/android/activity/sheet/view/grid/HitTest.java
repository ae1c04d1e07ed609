/*
 * Routes a hit found in the grid to the callback for the type of cell that was hit. Each HitTester
 * maps grid coordinates to a cell and reports through onHitOutsideContent or onHitCell, and
 * onHitCell uses the cell view model's visitor to pick the matching HitHandler overload. Each
 * overload receives only the arguments that matter for its cell type, and info cells and the info
 * header produce no callback at all.
 */
package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.InfoHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.model.CellHyperlink;

public final class HitTest {

    /**
     * Every callback is an empty default, so a handler overrides only the hits it reacts to.
     */
    public static abstract class HitHandler {
        /**
         * hiddenColumnIndex is -1 when the hit was reported through the short onHitCell form.
         */
        public void onHit(ColumnHeaderCell columnHeaderCell, int columnIndex, int hiddenColumnIndex, boolean insideResizeGrabber) { }
        public void onHitOutsideContent() { }
        public void onHit(MainGridCell mainGridCell, CellHyperlink cellHyperlink, boolean insideExpandCollapseCaret, boolean insideBoolean, int rowIndex, int columnIndex) { }
        public void onHit(RowIndexCell rowIndexCell, int rowIndex) { }
    }

    static abstract class HitTester {
        /**
         * xInGrid and yInGrid are coordinates in the grid's space; the result is delivered through
         * hitHandler rather than returned.
         */
        public abstract void hitTest(int xInGrid, int yInGrid, HitHandler hitHandler);

        void onHitOutsideContent(HitHandler hitHandler) {
            hitHandler.onHitOutsideContent();
        }

        /**
         * Short form for hits with no hyperlink, outside the caret and boolean areas, and
         * hiddenColumnIndex -1, outside the resize grabber.
         */
        void onHitCell(CellViewModel viewModel, int rowIndex, int columnIndex, HitHandler hitHandler) {
            onHitCell(viewModel, null, false, false, rowIndex, columnIndex, -1, false, hitHandler);
        }

        /**
         * Arguments not used by the visited cell type are dropped; for example a RowIndexCell hit
         * at row 5, column 2 calls onHit(rowIndexCell, 5), and the column index, hyperlink and
         * flags are ignored.
         */
        void onHitCell(CellViewModel viewModel, CellHyperlink cellHyperlink, boolean insideExpandCollapseCaret, boolean insideBoolean, int rowIndex, int columnIndex, int hiddenColumnIndex, boolean insideResizeGrabber, HitHandler hitHandler) {
            viewModel.accept(new CellViewModel.Visitor() {
                @Override
                public void visit(ColumnHeaderCell headerCell) {
                    hitHandler.onHit(headerCell, columnIndex, hiddenColumnIndex, insideResizeGrabber);
                }

                @Override
                public void visit(RowIndexCell rowIndexCell) {
                    hitHandler.onHit(rowIndexCell, rowIndex);
                }

                @Override
                public void visit(MainGridCell mainGridCell) {
                    hitHandler.onHit(mainGridCell, cellHyperlink, insideExpandCollapseCaret, insideBoolean, rowIndex, columnIndex);
                }

                // Info cells and their header take no hits.
                @Override
                public void visit(InfoCell infoCell) { }

                @Override
                public void visit(InfoHeaderCell infoHeaderCell) { }
            });
        }
    }
}
