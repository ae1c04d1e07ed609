package com.cytefen.android.activity.sheet.view.calendar;

import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;

import com.cytefen.android.activity.sheet.viewmodel.calendar.Tile;

/**
 * TileBackgroundStateListDrawable manages three TileBackground drawables: one for regular, one for pressed, one for
 * selected.
 */
public final class TileBackgroundStateListDrawable extends StateListDrawable {
    /**
     * State sets passed to addState. The empty set matches any state.
     */
    public static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed};
    public static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected};
    public static final int[] STATE_DEFAULT = new int[0];

    public final TileBackgroundDrawable m_normalDrawable;
    public final TileBackgroundDrawable m_pressedDrawable;
    public final TileBackgroundDrawable m_selectedDrawable;

    public TileBackgroundStateListDrawable(TileBackgroundDrawable normalDrawable, TileBackgroundDrawable pressedDrawable, TileBackgroundDrawable selectedDrawable) {
        m_normalDrawable = normalDrawable;
        m_pressedDrawable = pressedDrawable;
        m_selectedDrawable = selectedDrawable;
        // The first added state that matches is used, so selected wins over pressed. The empty
        // default set must be added last or it would match everything.
        addState(STATE_SELECTED, selectedDrawable);
        addState(STATE_PRESSED, pressedDrawable);
        addState(STATE_DEFAULT, normalDrawable);
    }

    /**
     * @param type The tile type to apply to every drawable.
     */
    public void setType(Tile.Type type) {
        // All three drawables share one type, so the tile's shape does not change between states.
        m_normalDrawable.setType(type);
        m_pressedDrawable.setType(type);
        m_selectedDrawable.setType(type);
    }

    /**
     * @param normalPaint The paint to color the normal state background.
     * @param pressedPaint The paint to color the pressed state background.
     * @param selectedPaint The paint to color the selected state background.
     */
    public void setBackgrounds(Paint normalPaint, Paint pressedPaint, Paint selectedPaint) {
        m_normalDrawable.setBackgroundPaint(normalPaint);
        m_pressedDrawable.setBackgroundPaint(pressedPaint);
        m_selectedDrawable.setBackgroundPaint(selectedPaint);
    }
}
