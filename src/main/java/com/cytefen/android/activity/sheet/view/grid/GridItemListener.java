package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;

/**
 * Callbacks from the grid view to its host for load progress, row detail, column resizing, popup
 * dismissal and row drag-and-drop.
 */
public interface GridItemListener
{
    void onShowLoadProgress();

    void onClearLoadProgress();

    // indicates the row has some content but content could not be parsed
    void onParseIssue();

    // indicate the row does not exist on the server
    void onRowNotFound();

    boolean onRowDetailRequested(RowViewModel row);

    void columnResized(Integer viewID, float percentage);

    boolean dismissActivePopupWindow();

    void dismissActionMode();

    void updateDropTarget(int targetIndex, boolean isChildDrop);

    void onColumnResizeStarted();

    void startRowDrag(int rowIndex);

    boolean dropRow();

    void cancelRowDrag();
}
