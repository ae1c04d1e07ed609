/*
 * One callback per cell drawn in a sheet change preview, with its grid position, pixel bounds and
 * text.
 */
package com.cytefen.android.testing.drawlistener;

public interface SheetChangePreviewDrawListener
{
    void onDrawCell(int row, int column, int left, int top, int right, int bottom, String text);
}
