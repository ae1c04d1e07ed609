package com.cytefen.android.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which extends TouchDelegate to provide a way to take multiple target views and dispatch impacted touch events
 */
public final class MultipleTouchDelegate extends TouchDelegate {

    /**
     * Shared empty bounds for the base class. onTouchEvent is overridden, so the base hit area is
     * never consulted.
     */
    public static final Rect emptyRect = new Rect();

    // We keep a collection of eligible delegates so that we can broadcast touch events to all of them.
    public final List<DelayedTouchDelegate> m_delegates = new ArrayList<>();

    /**
     * Construct a TouchDelegate with an initial delegate view.
     *
     * @param delegateView The view that should receive the touch events.
     */
    public MultipleTouchDelegate(View delegateView) {
        // delegateView goes only to the base class. Touches reach only the views added through
        // addExpandedHitBox.
        super(emptyRect, delegateView);
    }

    /**
     * Adds a delegate view whose touch events will be broadcasted along with all other delegate views associated
     * in this fashion.
     * @param delegate touch delegate view
     * @param left extended hit rect value
     * @param top extended hit rect value
     * @param right extended hit rect value
     * @param bottom extended hit rect value
     */
    public void addExpandedHitBox(View delegate, int left, int top, int right, int bottom) {
        // The rect holds how far each side reaches outward, not coordinates. The hit box itself is
        // computed later, from the view's hit rect.
        m_delegates.add(new DelayedTouchDelegate(delegate, new Rect(left, top, right, bottom)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Restore the original touch coordinates before each delegate, since a delegate may translate them.
        final float x = event.getX();
        final float y = event.getY();

        boolean result = false;
        // Every delegate sees the event, even after an earlier one consumed it. The result is true
        // if any of them did.
        for (int i = 0, count = m_delegates.size(); i < count; ++i) {
            DelayedTouchDelegate delegate = m_delegates.get(i);

            event.setLocation(x, y);
            // The delegate call comes first so that short-circuiting never skips a delegate.
            result = delegate.onTouchEvent(event) || result;
        }

        return result;
    }

    /**
     * Invalidates this TouchDelegate.
     */
    public void invalidate() {
        // Each delegate rebuilds its hit box from the view's current hit rect on its next touch.
        // Call this after the layout changes.
        for (DelayedTouchDelegate delegate : m_delegates) {
            delegate.invalidate();
        }
    }

    /**
     * Wraps a TouchDelegate that is built only once the target view has a non-empty hit rect.
     */
    public static final class DelayedTouchDelegate {
        public final View m_view;
        public final Rect m_extraRoom;
        public TouchDelegate m_delegate;

        public DelayedTouchDelegate(View view, Rect extraRoom) {
            m_view = view;
            m_extraRoom = extraRoom;

            // Fails and leaves m_delegate null if the view has not been laid out yet.
            init();
        }

        public boolean onTouchEvent(MotionEvent event) {
            // Builds the delegate on first use. While the hit rect is still empty, the event is
            // not consumed.
            return m_delegate != null || init() ? m_delegate.onTouchEvent(event) : false;
        }

        public void invalidate() {
            m_delegate = null;
        }

        public final boolean init() {
            if (m_delegate != null) {
                return true;
            }

            final Rect bounds = new Rect();
            m_view.getHitRect(bounds);

            // Returning false leaves m_delegate null, so later touches retry.
            if (bounds.isEmpty()) {
                return false;
            }

            // Example: hit rect (100,100,150,150) with extra room (10,20,10,20) gives
            // (90,80,160,170).
            bounds.left -= m_extraRoom.left;
            bounds.top -= m_extraRoom.top;

            bounds.right += m_extraRoom.right;
            bounds.bottom += m_extraRoom.bottom;

            m_delegate = new TouchDelegate(bounds, m_view);
            return true;
        }
    }
}
