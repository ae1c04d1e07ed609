/*
 * Builds the content of a grid's row-header cell from either a sheet row or the trailing action
 * row, plus two mutable flags, unread conversations and selection, that callers set after
 * construction. The style getters fall back to fixed defaults when no custom style was given, so
 * such a cell gets background 0, centered horizontal alignment and middle vertical alignment.
 */
package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

public final class RowIndexCell extends CellViewModel
{
    public final int m_attachmentCount;
    public final int m_commentThreadCount;
    public final String m_text;
    public final boolean m_isActionRow;
    public final boolean m_isRowLocked;
    public final CellStyleManager.Style m_customStyle;
    public final boolean m_rowHasProof;

    public boolean m_hasUnreadConversations;
    public boolean m_isSelected;

    /**
     * Delegates with a null style, so every style getter below returns its default.
     */
    @SuppressWarnings("ConstantConditions")
    public RowIndexCell(GridRow row)
    {
        this(row, null);
    }

    public RowIndexCell(GridRow row, CellStyleManager.Style style)
    {
        m_isActionRow = false;
        // A displayed row number of 0 gives empty text rather than "0"; any other number becomes
        // its decimal string, e.g. 12 becomes "12".
        m_text = row.getDisplayedRowNumber() == 0 ? "" : String.valueOf(row.getDisplayedRowNumber());
        m_attachmentCount = row.getAttachmentCount();
        m_commentThreadCount = row.getCommentCount();
        m_isRowLocked = row.isLocked();
        m_customStyle = style;
        m_rowHasProof = row.rowHasProof();
    }

    public RowIndexCell(ActionRow row)
    {
        // The action row shows "+" and has no attachments, comments, lock, style or proof, so
        // hasExtras() is always false for it.
        m_isActionRow = true;
        m_text = "+";
        m_attachmentCount = 0;
        m_commentThreadCount = 0;
        m_isRowLocked = false;
        m_customStyle = null;
        m_rowHasProof = false;
    }

    @Override
    public Visitor accept(Visitor visitor)
    {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public String getText()
    {
        return m_text;
    }

    public boolean isActionRow()
    {
        return m_isActionRow;
    }

    public boolean hasExtras()
    {
        // True when any indicator applies: 0 attachments with 2 comment threads gives true, and a
        // row with proof but no attachments or comments also gives true.
        return m_attachmentCount > 0 || m_commentThreadCount > 0 || m_rowHasProof;
    }

    public boolean getHasUnreadConversations()
    {
        return m_hasUnreadConversations;
    }

    public boolean setHasUnreadConversations(boolean hasUnreadConversations)
    {
        // Returns the value just assigned, not the previous one.
        return m_hasUnreadConversations = hasUnreadConversations;
    }

    public boolean isLocked()
    {
        return m_isRowLocked;
    }

    public boolean isSelected()
    {
        return m_isSelected;
    }

    public void setSelected(boolean isSelected)
    {
        m_isSelected = isSelected;
    }

    public final int getBackgroundColor()
    {
        // Returns 0 when no custom style was given.
        return m_customStyle != null ? m_customStyle.getBackgroundColor() : 0;
    }

    @Override
    public HorizontalAlign getHorizontalAlignment()
    {
        return m_customStyle != null ? m_customStyle.getHorizontalAlignment() : HorizontalAlign.CENTER;
    }

    public VerticalAlign getVerticalAlignment()
    {
        return m_customStyle != null ? m_customStyle.getVerticalAlignment() : VerticalAlign.MIDDLE;
    }
}
