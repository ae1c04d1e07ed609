/*
 * Turns a stream of touch events into listener callbacks for down, press, tap, long press, drag,
 * fling and pinch-scale by feeding each event to both a GestureDetector and a
 * ScaleGestureDetector. When a NestedScrollingChild is supplied, each scroll is first offered to
 * the nested parent; what the parent consumes is removed from the drag, and how far it moved this
 * view is added to every later event of the gesture. onTouchEvent must receive every event of a
 * gesture, from ACTION_DOWN through ACTION_UP or ACTION_CANCEL, because drag state starts on the
 * first scroll and is cleared only by those two actions. With ignoreTapEvents set, the tap,
 * show-press, long-press and double-tap callbacks are suppressed.
 */
package com.cytefen.android.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.MotionEvent;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.ViewCompat;

/**
 * Wrapper over scroll and scale gesture detector
 */
public final class ScrollGestureDetector
{
    /**
     * Only canScroll and isFlinged must be implemented; every other callback does nothing by
     * default.
     */
    public interface Listener
    {
        default void onDown(float x, float y) {}

        default void showPress(float x, float y) {}

        boolean canScroll();

        default void drag(int dx, int dy) {}

        default void startDrag() {}

        default void springBack() {}

        default void fling(int velX, int velY) {}

        boolean isFlinged();

        default void abortFling() {}

        default void endDrag() {}

        default void scaleBegin(int x, int y) {}

        default void scaleEnd(int x, int y) {}

        default void scale(int x, int y, float sx, float sy) {}

        default void singleTapConfirmed(float x, float y) {}

        default void singleTap(float x, float y) {}

        default void doubleTap(float x, float y) {}

        default void longPress(float x, float y) {}
    }

    public final GestureDetector m_panGestureDetector;

    public final ScaleGestureDetector m_zoomGestureDetector;

    public final Listener m_listener;

    public final boolean m_ignoreTapEvents;

    public final NestedScrollingChild m_nestedScrollingListener;

    /**
     * Total shift applied by the nested parent during the current gesture; it is zeroed on
     * ACTION_DOWN and added to the copy of each incoming event.
     */
    public final int[] m_nestedOffsets = new int[2];

    /**
     * Out-parameters filled by the nested scroll dispatch calls and reused for every call.
     */
    public final int[] m_scrollOffset = new int[2];

    public final int[] m_scrollConsumed = new int[2];

    /**
     * Reset on ACTION_DOWN; while true, events skip both detectors and onTouchEvent returns false.
     */
    public boolean m_gestureForceEnded;

    /**
     * Set by the first scroll of a gesture so startDrag fires once, and cleared on up or cancel so
     * endDrag fires only after a drag began.
     */
    public boolean m_isBeingDragged;

    public ScrollGestureDetector(Context context, Listener listener)
    {
        this(context, listener, false);
    }

    public ScrollGestureDetector(Context context, Listener listener, boolean ignoreTapEvents)
    {
        this(context, listener, ignoreTapEvents, null);
    }

    public ScrollGestureDetector(Context context, Listener listener, boolean ignoreTapEvents, NestedScrollingChild nestedScrollingListener)
    {
        m_listener = listener;
        m_ignoreTapEvents = ignoreTapEvents;
        m_nestedScrollingListener = nestedScrollingListener;
        m_panGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener()
        {
            // The listener hears about the down even when scrolling is off; returning false then
            // marks the down as unhandled by the pan detector.
            @Override
            public boolean onDown(MotionEvent e)
            {
                m_listener.onDown(e.getX(), e.getY());
                if (!m_listener.canScroll())
                {
                    return false;
                }

                // start tracking the touch gesture
                if (m_nestedScrollingListener != null)
                {
                    m_nestedScrollingListener.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                }

                // A touch landing during a fling stops it before any new drag starts.
                if (m_listener.isFlinged())
                {
                    // kill the fling on touch
                    m_listener.abortFling();
                }

                return true;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
                if (!m_ignoreTapEvents)
                {
                    m_listener.showPress(e.getX(), e.getY());
                }
            }

            // Fires for every tap, including the first tap of a double tap; singleTapConfirmed
            // below comes only once no second tap follows.
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                if (m_ignoreTapEvents)
                {
                    return false;
                }

                m_listener.singleTap(e.getX(), e.getY());
                return true;
            }

            // Distances are the previous position minus the current one, so moving the finger up
            // gives a positive distanceY. Example: distanceY 30 with the parent consuming 10
            // leaves a drag of 20, and the parent's offset is applied to both events and added to
            // m_nestedOffsets.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (m_nestedScrollingListener != null)
                {
                    if (m_nestedScrollingListener.dispatchNestedPreScroll((int) distanceX, (int) distanceY, m_scrollConsumed, m_scrollOffset))
                    {
                        // Correct for the nested parent's scrolling logic
                        distanceX -= m_scrollConsumed[0];
                        distanceY -= m_scrollConsumed[1];
                        e1.offsetLocation(m_scrollOffset[0], m_scrollOffset[1]);
                        e2.offsetLocation(m_scrollOffset[0], m_scrollOffset[1]);
                        m_nestedOffsets[0] += m_scrollOffset[0];
                        m_nestedOffsets[1] += m_scrollOffset[1];
                    }

                    m_nestedScrollingListener.dispatchNestedScroll((int) distanceX, (int) distanceY, m_scrollConsumed[0], m_scrollConsumed[1], m_scrollOffset);
                }

                if (!m_isBeingDragged)
                {
                    m_listener.startDrag();
                    m_isBeingDragged = true;
                }
                // Casting truncates toward zero, so a distance of 2.7 is reported as 2.
                m_listener.drag((int)distanceX, (int)distanceY);

                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                if (!m_ignoreTapEvents)
                {
                    m_listener.longPress(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Velocities are negated to match the sign of scroll distances; a downward
                // velocityY of 1500 becomes fling(..., -1500).
                m_listener.fling(-(int) velocityX, -(int) velocityY);
                return true;
            }
        });

        // tap confirmation and double tap detection only when tap events are handled
        if (!ignoreTapEvents)
        {
            m_panGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
            {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    m_listener.singleTapConfirmed(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e)
                {
                    m_listener.doubleTap(e.getX(), e.getY());
                    return true;
                }

                // Returning false leaves the individual events inside a double tap unhandled.
                @Override
                public boolean onDoubleTapEvent(MotionEvent e)
                {
                    return false;
                }
            });
        }

        m_zoomGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                m_listener.scaleBegin((int) detector.getFocusX(), (int) detector.getFocusY());

                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // Ratio of spans. For example, a span growing from 200 to 220 gives 1.1, and
                // shrinking to 180 gives 0.9; a previous span of zero on an axis gives 1.
                float scaleX = detector.getPreviousSpanX() != 0f ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                float scaleY = detector.getPreviousSpanY() != 0f ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;

                // The focus point is truncated to whole pixels, as in scaleBegin and scaleEnd.
                m_listener.scale((int) detector.getFocusX(), (int) detector.getFocusY(), scaleX, scaleY);

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                m_listener.scaleEnd((int) detector.getFocusX(), (int) detector.getFocusY());
            }
        });

        // Double-tap-and-drag and stylus-button scaling are turned off, so only a two-finger pinch
        // produces scale callbacks.
        m_zoomGestureDetector.setQuickScaleEnabled(false);
        m_zoomGestureDetector.setStylusScaleEnabled(false);

        // When taps are ignored the detector never enters its long-press state.
        m_panGestureDetector.setIsLongpressEnabled(!ignoreTapEvents);
    }

    // Delegated gesture functions

    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking drops the pointer index bits, so a second finger going down or up never matches
        // ACTION_DOWN or ACTION_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN)
        {
            m_gestureForceEnded = false;
            m_nestedOffsets[0] = m_nestedOffsets[1] = 0;
        }

        // A copy is offset so the caller's event stays unchanged; the copy is recycled in the
        // finally block on every path.
        MotionEvent vtev = MotionEvent.obtain(event);
        try
        {
            vtev.offsetLocation(m_nestedOffsets[0], m_nestedOffsets[1]);

            // ACTION_DOWN clears the flag above, so a new gesture always reaches the detectors.
            if (m_gestureForceEnded)
            {
                return false;
            }

            // any gesture could occur so these must always be called
            // any of the functions may handle the parsing of the touch event
            boolean zoomProcessed = m_zoomGestureDetector.onTouchEvent(vtev);
            boolean panProcessed = m_panGestureDetector.onTouchEvent(vtev);

            // ------------------------------------------------------------------------------
            // process up gestures

            switch (action)
            {
                // After a drag, the pan detector reports the up as handled only when it called
                // onFling, so springBack runs when the drag ends without a fling.
                case MotionEvent.ACTION_UP:
                    if (m_isBeingDragged)
                    {
                        if (!panProcessed)
                        {
                            m_listener.springBack();
                        }
                        m_isBeingDragged = false;
                        m_listener.endDrag();
                    }

                    if (m_nestedScrollingListener != null)
                    {
                        m_nestedScrollingListener.stopNestedScroll();
                    }
                    break;
                // A cancelled drag always springs back, because no fling can follow.
                case MotionEvent.ACTION_CANCEL:
                    if (m_isBeingDragged)
                    {
                        m_isBeingDragged = false;
                        m_listener.springBack();
                        m_listener.endDrag();
                    }

                    if (m_nestedScrollingListener != null)
                    {
                        m_nestedScrollingListener.stopNestedScroll();
                    }
                    break;
                default:
                    break;
            }

            // True when either detector handled the event.
            return (zoomProcessed || panProcessed);
        }
        finally
        {
            vtev.recycle();
        }
    }


}
