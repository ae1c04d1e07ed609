/*
 * Stores a scale pair and a scroll offset pair and saves them to a Bundle under keys that begin
 * with the subclass's getKeyPrefix, so several states can share one Bundle. Every change passes
 * through the final set method.
 */
package com.cytefen.android.activity.sheet.viewmodel;

import android.os.Bundle;

public abstract class ScrollState {

    public float m_scaleX = 1f;
    public float m_scaleY = 1f;
    public int m_scrollX = 0;
    public int m_scrollY = 0;

    public void restore(final Bundle savedInstanceState) {
        // Missing keys fall back to scale 1 and scroll 0, the same values that clear sets.
        final String keyBase = getKeyPrefix();
        set(savedInstanceState.getFloat(keyBase + "scaleX", 1f),
                savedInstanceState.getFloat(keyBase + "scaleY", 1f),
                savedInstanceState.getInt(keyBase + "scrollX", 0),
                savedInstanceState.getInt(keyBase + "scrollY", 0));
    }

    public void save(final Bundle savedInstanceState) {
        // Writes under the same four key names that restore reads, so a saved state comes back
        // unchanged.
        final String keyBase = getKeyPrefix();
        savedInstanceState.putFloat(keyBase + "scaleX", m_scaleX);
        savedInstanceState.putFloat(keyBase + "scaleY", m_scaleY);
        savedInstanceState.putInt(keyBase + "scrollX", m_scrollX);
        savedInstanceState.putInt(keyBase + "scrollY", m_scrollY);
    }

    public void clear() {
        set(1f, 1f, 0, 0);
    }

    public void updateValues(final float scaleX, final float scaleY, final int scrollX, final int scrollY) {
        set(scaleX, scaleY, scrollX, scrollY);
    }

    public final void set(final float scaleX, final float scaleY, final int scrollX, final int scrollY) {
        m_scaleX = scaleX;
        m_scaleY = scaleY;
        m_scrollX = scrollX;
        m_scrollY = scrollY;
    }

    public float getScaleX() {
        return m_scaleX;
    }

    public float getScaleY() {
        return m_scaleY;
    }

    public int getScrollX() {
        return m_scrollX;
    }

    public int getScrollY() {
        return m_scrollY;
    }

    public abstract String getKeyPrefix();
}
