/*
 * Forms the base of a scrolling ViewGroup whose scroll state lives in one ViewScrollHandler built
 * around this view. Subclasses provide the ScrollInfo methods the handler reads. Drawing,
 * computeScroll and scroll ranges are delegated to the handler and cannot be overridden.
 * GestureListener forwards drag, fling and spring-back events to that same handler.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.util.ScrollGestureDetector;
import com.cytefen.android.util.ViewScrollHandler;

public abstract class ScrollableViewGroup extends ViewGroup implements ViewScrollHandler.ScrollInfo {
    private final ViewScrollHandler<ScrollableViewGroup> m_scrollHandler = new ViewScrollHandler<>(this);

    protected ScrollableViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Handler effects are drawn after the normal content, so they appear on top.
        m_scrollHandler.drawEffects(canvas);
    }

    @Override
    public final void setOverScrollMode(int overScrollMode) {
        // View's constructor calls setOverScrollMode before field initializers run, so the handler
        // can still be null here.
        if (m_scrollHandler != null) {
            m_scrollHandler.enableOverscroll(overScrollMode != View.OVER_SCROLL_NEVER);
        }
        super.setOverScrollMode(overScrollMode);
    }

    @Override
    public final void computeScroll() {
        m_scrollHandler.computeScroll();
    }

    protected final void manualScrollBy(int x, int y, int durationInMs, int timeInterpolator) {
        m_scrollHandler.manualScrollBy(x, y, durationInMs, timeInterpolator);
    }

    @Override
    protected final int computeVerticalScrollRange() {
        return m_scrollHandler.computeVerticalScrollRange();
    }

    @Override
    protected final int computeHorizontalScrollRange() {
        return m_scrollHandler.computeHorizontalScrollRange();
    }

    /**
     * An inner class, so each listener is tied to one ScrollableViewGroup and drives its handler;
     * the fling state query cannot be overridden.
     */
    public abstract class GestureListener implements ScrollGestureDetector.Listener {
        protected GestureListener() {
        }

        @Override
        public final boolean isFlinged() {
            return m_scrollHandler.isFlinged();
        }

        @Override
        public void drag(int amountX, int amountY) {
            m_scrollHandler.drag(amountX, amountY);
        }

        @Override
        public void endDrag() {
            m_scrollHandler.endDrag();
        }

        @Override
        public void fling(int amountX, int amountY) {
            m_scrollHandler.fling(amountX, amountY);
        }

        @Override
        public void abortFling() {
            m_scrollHandler.abortFling();
        }

        @Override
        public void springBack() {
            m_scrollHandler.springBack();
        }
    }
}
