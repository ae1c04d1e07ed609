package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.smsheet.HorizontalAlign;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Header cell that itself should always be aligned to the center.
 */
public class InfoHeaderCell extends BaseColumnHeaderCell {
    @Override
    @Nonnull
    public Visitor accept(@Nonnull Visitor visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    @Nonnull
    public HorizontalAlign getHorizontalAlignment() {
        // Always centered horizontally; the base class already centers it vertically.
        return HorizontalAlign.CENTER;
    }

    @Override
    @Nullable
    public String getText() {
        // No text at all, unlike InfoCell, which returns an empty string; drawing code must handle
        // null.
        return null;
    }
}
