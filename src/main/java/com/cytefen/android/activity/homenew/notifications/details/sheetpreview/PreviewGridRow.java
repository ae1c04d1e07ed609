package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.Sheet;

import org.jetbrains.annotations.Nullable;

/**
 * 行的预览
 * A row in a grid
 */
public final class PreviewGridRow extends PreviewRow {
    /////////////// summary attributes
    private final boolean m_isBlank;
    private final long m_id;
    private final int m_name;
    private final boolean m_isLocked;
    private final int m_level;

    @Nullable
    private String m_title;

    public int getName() {
        return m_name;
    }

    @Nullable
    public String getTitle() {
        return m_title;
    }

    /**
     * getRow overwrites reusableRowInfo, so its values are copied into fields here, letting the
     * caller reuse one RowInfo for every row.
     */
    PreviewGridRow(Sheet sheet, int index, RowInfo reusableRowInfo, int rowOffset) {
        super(rowOffset);
        m_isBlank = sheet.isBlankRow(index);

        sheet.getRow(index, reusableRowInfo);
        m_id = reusableRowInfo.rowId;
        m_name = reusableRowInfo.name;
        m_isLocked = reusableRowInfo.isLocked;
        m_level = reusableRowInfo.level;
    }

    @Override
    boolean isBlank() {
        return m_isBlank;
    }

    /**
     * Returns the indentation level of the row.
     */
    @Override
    int getLevel() {
        return m_level;
    }

    /**
     * Check if the primary column cell has an image attached to it.
     */
    public boolean primaryColumnHasImage(int primaryColumnIndex)
    {
        // The cast assumes the cell at this index is a main grid cell; any other cell type throws
        // ClassCastException.
        PreviewMainGridCell cell = (PreviewMainGridCell) getCell(primaryColumnIndex);
        return cell.getImage() != null;
    }

    @Nullable
    public ImageReference getImageReference(int primaryColumnIndex)
    {
        PreviewMainGridCell cell = (PreviewMainGridCell) getCell(primaryColumnIndex);
        return cell.getImage();
    }

    /**
     * Sets the title to the alt text of the image if it exists,
     * otherwise the cell value of the primary column.
     */
    void setTitle(int primaryColumnIndex) {
        String titleValue = null;

        // A negative index means no primary column, and the title ends up null.
        if (primaryColumnIndex >= 0)
        {
            PreviewMainGridCell cell = (PreviewMainGridCell) getCell(primaryColumnIndex);

            // title is the image alt text, if any, otherwise the primary cell value
            if (cell.getImage() != null)
            {
                // Alt text wins whenever an image exists, even when it is null or empty; the cell
                // text is then not used.
                titleValue = cell.getImage().altText;
            }
            else
            {
                titleValue = cell.getText();
            }
        }

        // Empty text becomes null, so callers only need a null check.
        if (titleValue == null || titleValue.isEmpty())
        {
            m_title = null;
        }
        else
        {
            m_title = titleValue;
        }
    }
}
