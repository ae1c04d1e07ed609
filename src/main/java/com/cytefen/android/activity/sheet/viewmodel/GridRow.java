/*
 * Per-row view model for the sheet grid, holding row identity, hierarchy state (level, parent
 * index, leaf, expand/collapse, filter), permissions, attachment and comment counts, proof, title
 * text and measured height. Two constructors read everything fresh, from a SheetEngineWrapper plus
 * Grid or from a Sheet with counts and editability passed in. The third starts from a previous
 * GridRow and re-reads only the hierarchy-related values, so the rest carries over. After
 * construction, view code changes the mutable fields through setters, for example setTitle,
 * setExpanded and setParentRowIndex.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.grid.DrawScale;
import com.cytefen.android.activity.sheet.viewmodel.gantt.Task;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.sheetengine.engine.SheetEngineWrapper;
import com.cytefen.android.model.Grid;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Proof;
import com.cytefen.android.model.Row;
import com.cytefen.android.model.Row.Editability;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.Color;
import com.cytefen.smsheet.RowInfo;
import com.cytefen.smsheet.Sheet;

/**
 * View model for a grid row
 */
public final class GridRow extends RowViewModel
{

    public final long                               m_id;
    /**
     * Set to the engine row index plus one in all three constructors, and changed later only
     * through setViewModelIndex.
     */
    public int                                      m_viewModelIdx;
    /**
     * An int rather than text; getContextMenuTitle formats it into the fallback title.
     */
    public int                                      m_name;
    public int                                      m_displayedRowNumber;
    /**
     * No constructor assigns this, so it starts false until setHasUnreadConversations is called.
     */
    public boolean                                  m_hasUnreadConversations;
    /**
     * Only the copy constructor sets this (from prevRow); the other two constructors leave it null
     * until setTask.
     */
    public Task                                     m_task;
    public final Color                              m_taskColor;
    public final Editability                        m_editability;
    public final AccessLevel                        m_accessLevel;
    public final int                                m_attachmentCount;
    public final int                                m_commentThreadCount;
    public final int                                m_commentCount;
    public int m_level;
    public final boolean m_rowHasProof;
    public final boolean m_isGroupHeading;
    public final boolean m_isLocked;
    public boolean m_allowExpand;
    public final boolean m_isBlank;
    public final boolean m_isEditable;
    public final boolean m_isCommentable;
    public final boolean m_isMovable;
    public final boolean m_isDeletable;
    public boolean m_isHiddenByFilter;
    public final long m_sourceId;
    public final boolean m_areImagesEnabled;
    public final Proof m_proof;
    /**
     * Null after the second and third constructors until setText or setTitle runs.
     */
    public String                                   m_text;
    public String                                   m_contextMenuTitle;

    /**
     * Unscaled height; getScaledHeight multiplies it by the grid scale on each call.
     */
    public float m_measuredHeight;
    public boolean m_isExpanded;
    /**
     * Only the copy constructor and the setter assign this; otherwise it is false.
     */
    public boolean m_isChildOfCollapsedParent;
    public int m_parentRowIndex;
    public boolean m_isLeaf;

    /**
     * Rebuilds a row after the sheet changes. Level, task color, lock flag, expandability, blank
     * flag, leaf flag and parent index come fresh from rowInfo and the engine at rowIndex.
     * Identity, permissions, counts, proof, title, expansion and task are copied from prevRow.
     */
    public GridRow(@NonNull GridRow prevRow,
                   @NonNull SheetEngineWrapper engine,
                   int rowIndex,
                   @NonNull RowInfo rowInfo)
    {
        super(prevRow);

        m_viewModelIdx = rowIndex + 1;
        m_sourceId = prevRow.m_sourceId;
        m_areImagesEnabled = prevRow.m_areImagesEnabled;
        m_id = prevRow.m_id;
        m_name = prevRow.m_name;
        m_displayedRowNumber = prevRow.m_displayedRowNumber;
        m_isGroupHeading = prevRow.m_isGroupHeading;
        m_level = rowInfo.level;
        m_taskColor = rowInfo.taskColor;
        m_allowExpand = engine.isParentRow(rowIndex);
        m_isBlank = engine.isBlankRow(rowIndex);
        m_editability = prevRow.m_editability;
        m_isEditable = prevRow.m_isEditable;
        m_isCommentable = prevRow.m_isCommentable;
        m_isMovable = prevRow.m_isMovable;
        m_isDeletable = prevRow.m_isDeletable;
        m_isLocked = rowInfo.isLocked;
        m_isHiddenByFilter = prevRow.m_isHiddenByFilter;
        // At construction, leaf is exactly the inverse of isParentRow; setIsLeaf and
        // setAllowExpand can later change each one on its own.
        m_isLeaf = !engine.isParentRow(rowIndex) ? true : false;
        m_attachmentCount = prevRow.m_attachmentCount;
        m_commentThreadCount = prevRow.m_commentThreadCount;
        m_commentCount = prevRow.m_commentCount;
        m_rowHasProof = prevRow.m_rowHasProof;
        m_proof = prevRow.m_proof;
        m_text = prevRow.m_text;
        m_contextMenuTitle = prevRow.m_contextMenuTitle;
        m_measuredHeight = prevRow.m_measuredHeight;
        m_isExpanded = prevRow.m_isExpanded;
        m_isChildOfCollapsedParent = prevRow.m_isChildOfCollapsedParent;
        // Shifted by one like m_viewModelIdx, so the parent index and the row's own index are in
        // the same index space.
        m_parentRowIndex = engine.getParentRowOfRow(rowIndex) + 1;
        m_task = prevRow.m_task;
        m_accessLevel = prevRow.m_accessLevel;
    }

    /**
     * Per-row permissions come from the engine at rowIndex. Counts and proof are looked up in the
     * grid by rowInfo.rowId.
     */
    public GridRow(@NonNull SheetEngineWrapper engine, @NonNull Grid grid, int rowIndex, @NonNull RowInfo rowInfo, int cellCount)
    {
        super(cellCount);

        m_viewModelIdx = rowIndex + 1;
        m_allowExpand = engine.isParentRow(rowIndex);
        m_isBlank = engine.isBlankRow(rowIndex);
        m_isEditable = engine.isEditableRow(rowIndex);
        m_isCommentable = engine.isCommentableRow(rowIndex);
        m_isMovable = engine.isMovableRow(rowIndex);
        m_isDeletable = engine.isDeletableRow(rowIndex);
        m_isLeaf = !engine.isParentRow(rowIndex) ? true : false;
        m_id = rowInfo.rowId;
        m_sourceId = rowInfo.sourceId;
        // Images count as enabled only if both the current sheet and the row's source sheet allow
        // them.
        m_areImagesEnabled = engine.areImagesEnabled(engine.getSheetId()) &&
                             engine.areImagesEnabled(rowInfo.sourceId);
        m_name = rowInfo.name;
        m_displayedRowNumber = rowInfo.displayedRowNumber;
        m_isGroupHeading = rowInfo.isGroupHeading;
        m_isLocked = rowInfo.isLocked;
        // Expansion is the inverse of the collapsed flag in RowInfo.
        m_isExpanded = !rowInfo.isCollapsed;
        m_isHiddenByFilter = rowInfo.isHiddenByFilter;
        m_level = rowInfo.level;
        m_taskColor = rowInfo.taskColor;
        m_editability = getEditability(grid, rowInfo);
        m_accessLevel = rowInfo.accessLevel;
        m_attachmentCount = grid.getRowAttachmentCount(rowInfo.rowId);
        m_commentThreadCount = grid.getRowCommentThreadCount(rowInfo.rowId);
        m_commentCount = grid.getRowCommentCount(rowInfo.rowId);
        m_rowHasProof = grid.getRowHasProof(rowInfo.rowId);
        m_proof = grid.getProof(rowInfo.rowId);
        m_parentRowIndex = engine.getParentRowOfRow(rowIndex) + 1;
    }

    /**
     * Sheet-based variant: the caller passes in the counts and editability, and the row never has
     * a proof.
     */
    public GridRow(@NonNull Sheet sheet, int rowIndex, @NonNull RowInfo rowInfo, int cellCount,
                   int attachmentCount, int commentThreadCount, int commentCount, Editability editability)
    {
        super(cellCount);

        m_viewModelIdx = rowIndex + 1;
        m_allowExpand = sheet.isParentRow(rowIndex);
        m_isBlank = sheet.isBlankRow(rowIndex);
        m_isEditable = sheet.isEditableRow(rowIndex);
        m_isCommentable = sheet.isCommentableRow(rowIndex);
        m_isMovable = sheet.isMovableRow(rowIndex);
        m_isDeletable = sheet.isDeletableRow(rowIndex);
        m_isLeaf = !sheet.isParentRow(rowIndex) ? true : false;
        m_id = rowInfo.rowId;
        m_sourceId = rowInfo.sourceId;
        m_areImagesEnabled = sheet.areImagesEnabled(sheet.getSheetId()) &&
                             sheet.areImagesEnabled(rowInfo.sourceId);
        m_name = rowInfo.name;
        m_displayedRowNumber = rowInfo.displayedRowNumber;
        m_isGroupHeading = rowInfo.isGroupHeading;
        m_isLocked = rowInfo.isLocked;
        m_isExpanded = !rowInfo.isCollapsed;
        m_isHiddenByFilter = rowInfo.isHiddenByFilter;
        m_level = rowInfo.level;
        m_taskColor = rowInfo.taskColor;
        m_editability = editability;
        m_accessLevel = rowInfo.accessLevel;
        m_attachmentCount = attachmentCount;
        m_commentThreadCount = commentThreadCount;
        m_commentCount = commentCount;
        m_rowHasProof = false;
        m_proof = null;
        m_parentRowIndex = sheet.getParentRowOfRow(rowIndex) + 1;
    }

    /**
     * Double dispatch: calls the GridRow overload of visit and returns the same visitor, so a
     * caller can read its results in one expression.
     */
    @Override
    public <T extends Visitor> T accept(T visitor)
    {
        visitor.visit(this);

        return visitor;
    }

    public long getId()
    {
        return m_id;
    }

    public long getSourceId() {
        return m_sourceId;
    }

    public boolean areImagesEnabled() {
        return m_areImagesEnabled;
    }

    public int getViewModelIndex()
    {
        return m_viewModelIdx;
    }

    public int getName()
    {
        return m_name;
    }

    public int getDisplayedRowNumber()
    {
        return m_displayedRowNumber;
    }

    public boolean isGroupHeading() {
        return m_isGroupHeading;
    }

    /**
     * Nullable, because the lookup of m_id in the model's grid may find no row.
     */
    @Nullable
    public Locator<Row> getLocator(@NonNull GridViewModel model)
    {
        return Row.getLocator(model.getGrid(), m_id);
    }

    public Editability getEditability()
    {
        return m_editability;
    }

    public boolean isBlank() { return m_isBlank; }

    /**
     * Example: a locked row with Editor access returns false even when m_isEditable is true. The
     * same row with Owner access returns m_isEditable. Any unlocked row returns m_isEditable.
     */
    @Override
    public boolean isSelectionUnlocked()
    {
        // a locked row can only be selected by owners and admins
        if (m_isLocked && (m_accessLevel != AccessLevel.Owner && m_accessLevel != AccessLevel.Admin))
        {
            return false;
        }

        return m_isEditable;
    }

    @Override
    public boolean isLocked() { return m_isLocked; }

    public int getLevel() {
        return m_level;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    public boolean isAllowExpand() { return m_allowExpand; }

    public void setAllowExpand(boolean allowExpand) {
        m_allowExpand = allowExpand;
    }

    @Override
    public boolean isExpanded() {
        return m_isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        m_isExpanded = isExpanded;
    }

    @Override
    public boolean isChildOfCollapsedParent() {
        return m_isChildOfCollapsedParent;
    }

    public void setChildOfCollapsedParent(boolean isChildOfCollapsedParent) {
        m_isChildOfCollapsedParent = isChildOfCollapsedParent;
    }

    public Color getTaskColor() { return m_taskColor; }

    public boolean isEditable() { return m_isEditable; }

    public boolean isCommentable() { return m_isCommentable; }

    public boolean isMovable() { return m_isMovable; }

    public boolean isDeletable() { return m_isDeletable; }

    public boolean isLeaf() { return m_isLeaf; }

    public void setIsLeaf(boolean isLeaf) { m_isLeaf = isLeaf; }

    public int getParentRowIndex() { return m_parentRowIndex; }

    public void setParentRowIndex(int parentRowIndex) { m_parentRowIndex = parentRowIndex; }

    public boolean isHiddenByFilter() { return m_isHiddenByFilter; }

    public void setHiddenByFilter(boolean isHiddenByFilter) { m_isHiddenByFilter = isHiddenByFilter; }

    /**
     * Returns the stored text as is; setTitle is the usual way to fill it.
     */
    public String getText(Context ctxt)
    {
        return m_text;
    }

    public void setText(String text)
    {
        m_text = text;
    }

    public String getContextMenuTitle(Context ctxt)
    {
        // When no title was set, the string resource is formatted with the integer m_name.
        return m_contextMenuTitle == null ? ctxt.getString(R.string.row_title_total_unknown, m_name) : m_contextMenuTitle;
    }

    public void setContextMenuTitle(String title)
    {
        m_contextMenuTitle = title;
    }

    /**
     * Example with hideTask false: primary text "Plan" gives the title and context title "Plan".
     * Empty text gives "" for a blank row or "..." otherwise, with a null context title, so
     * getContextMenuTitle falls back to the formatted name. With hideTask true the title is always
     * "..." and the context title null.
     */
    public void setTitle(int columnIndexPrimary, boolean hideTask)
    {
        String title = "...";
        String contextTitle = null;
        if (!hideTask)
        {
            // columnIndexPrimary is used as a raw cell index with no +1, unlike getGridCell. The
            // cast assumes that cell is a MainGridCell.
            MainGridCell primaryCell = (MainGridCell)getCell(columnIndexPrimary);
            final String text = CellValue.getTextForced(primaryCell.getValue());
            if (!TextUtils.isEmpty(text))
            {
                title = text;
                contextTitle = text;
            }
            else
            {
                title = isBlank() ? "" : "...";
                contextTitle = null;
            }
        }
        setText(title);
        setContextMenuTitle(contextTitle);
    }

    public int getAttachmentCount()
    {
        return m_attachmentCount;
    }

    public int getCommentThreadCount(){ return m_commentThreadCount; }

    public int getCommentCount()
    {
        return m_commentCount;
    }

    public boolean rowHasProof()
    {
        return m_rowHasProof;
    }

    @Nullable
    public Proof getProof()
    {
        return m_proof;
    }

    public boolean getHasUnreadConversations()
    {
        return m_hasUnreadConversations;
    }

    public void setHasUnreadConversations(boolean hasUnreadConversations)
    {
        m_hasUnreadConversations = hasUnreadConversations;
    }

    @Override
    public void setMeasuredHeight(float height)
    {
        m_measuredHeight = height;
    }

    @Override
    public float getMeasuredHeight()
    {
        return m_measuredHeight;
    }

    @Override
    public float getScaledHeight(DrawScale scale)
    {
        // Example: measured height 40 at grid scale 1.5 gives 60.
        return m_measuredHeight * scale.getGridScale();
    }

    public AccessLevel getAccessLevel() { return m_accessLevel; }

    /**
     * Column index 0 maps to cell 1, because cell 0 holds the row number.
     */
    public MainGridCell getGridCell(int columnIndex)
    {
        //TODO: Rewrite code to remove offset
        return (MainGridCell)getCell(columnIndex+1); // offset for row number cell at index 0
    }

    public Task getTask()
    {
        return m_task;
    }

    public void setTask(Task task)
    {
        m_task = task;
    }

    public void setViewModelIndex(int viewModelIdx)
    {
        m_viewModelIdx = viewModelIdx;
    }

    public void setName(int name)
    {
        m_name = name;
    }

    public void setDisplayedRowNumber(int rowNumber)
    {
        m_displayedRowNumber = rowNumber;
    }

    /**
     * Exact match on Owner or Admin only. This differs from getEditability, which compares
     * ordinals.
     */
    public boolean canBypassValidation()
    {
        return (m_accessLevel == AccessLevel.Owner) || (m_accessLevel == AccessLevel.Admin);
    }

    /**
     * The read-only grid check wins over any access level. The ordinal comparisons depend on the
     * declaration order of AccessLevel, so Admin and everything declared after it count as Admin
     * or higher. Example: Editor on a locked row gives Locked, on an unlocked row Editable. A
     * level declared before Editor gives Readonly.
     */
    public static Editability getEditability(@NonNull Grid grid, @NonNull RowInfo rowInfo)
    {
        // Admin and above can always edit; editors only if the row is not locked
        if(grid.isReadOnly()) {
            return Editability.Readonly;
        }
        else if(rowInfo.accessLevel.ordinal() >= AccessLevel.Admin.ordinal()) {
            return Editability.Editable;
        } else if(rowInfo.accessLevel.ordinal() >= AccessLevel.Editor.ordinal()) {
            return rowInfo.isLocked ? Editability.Locked : Editability.Editable;
        } else {
            return Editability.Readonly;
        }
    }
}
