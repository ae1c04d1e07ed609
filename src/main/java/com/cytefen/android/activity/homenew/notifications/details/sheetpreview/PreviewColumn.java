/*
 * Describes one preview column, built either from a sheet ColumnInfo (server width and primary
 * flag) or as a special column with no server width. Layout code stores a measured width later,
 * and getScaledWidth multiplies that width by the current DrawScale.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.smsheet.ColumnInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 列
 */
final class PreviewColumn {
    /**
     * Special types of columns (特殊类型的列)
     */
    public enum SpecialType
    {
        RowIndex,
        Attachments,
        CommentThreads
    }

    private final float m_serverWidth;
    /**
     * Starts at 0, so getScaledWidth returns 0 until setMeasuredWidth is called.
     */
    private float m_measuredWidth = 0;
    private final boolean m_isPrimary;

    @Nullable
    private final SpecialType m_specialType;

    /**
     * Regular columns have a null special type.
     */
    PreviewColumn(@NotNull ColumnInfo columnInfo) {
        m_serverWidth = columnInfo.width;
        m_isPrimary = columnInfo.isPrimary;
        m_specialType = null;
    }

    /**
     * Special columns have server width 0 and are never primary.
     */
    PreviewColumn(@NotNull SpecialType specialType) {
        m_serverWidth = 0;
        m_isPrimary = false;
        m_specialType = specialType;
    }

    public void setMeasuredWidth(float measuredWidth) {
        m_measuredWidth = measuredWidth;
    }

    public float getMeasuredWidth() {
        return m_measuredWidth;
    }

    public float getServerWidth() {
        return m_serverWidth;
    }

    public boolean isPrimary() {
        return m_isPrimary;
    }

    @Nullable
    public SpecialType getSpecialType() {
        return m_specialType;
    }

    /**
     * Uses the measured width, not the server width; for example, measured 120 at scale 1.5 gives
     * 180.
     */
    public float getScaledWidth(DrawScale scale) {
        return m_measuredWidth * scale.getScale();
    }
}
