package com.cytefen.android.activity.sheet.viewmodel.grid;

import com.cytefen.smsheet.VerticalAlign;

import javax.annotation.Nonnull;

/**
 * A Header cell that itself should always be vertically aligned to the middle.
 */
public abstract class BaseColumnHeaderCell extends CellViewModel {
    /**
     * Final, so no header subclass can change it: every header cell is vertically centered.
     */
    @Nonnull
    public final VerticalAlign getVerticalAlignment() {
        return VerticalAlign.MIDDLE;
    }
}
