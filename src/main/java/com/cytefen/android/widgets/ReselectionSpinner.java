/*
 * A Spinner that sends every setSelection(int) call to an OnItemChosenListener, which can veto the
 * change by returning false. All touches go through one wrapper listener installed in init. It
 * gives a caller-set touch listener the first chance, then uses a GestureDetector to turn a single
 * tap into performClick, which opens the dropdown. The public setOnTouchListener only stores the
 * caller's listener, so the wrapper is never replaced.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that asks a listener to approve each chosen item before selecting it,
 * and opens on a single tap.
 */
public final class ReselectionSpinner extends AppCompatSpinner {

    public interface OnItemChosenListener {

        boolean onItemChosen(AdapterView<?> parent, View view, int position, long id, Object item);
    }

    public OnItemChosenListener m_onItemChosenListener;
    /**
     * Field initializers run after the superclass constructor, so getContext() is already set
     * here.
     */
    public final GestureDetector m_gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // return true so it's a hit!
            return true;
        }
    });

    public View.OnTouchListener m_customOnTouchListener = null;

    public ReselectionSpinner(Context context) {
        super(context);
        init();
    }

    public ReselectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReselectionSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls the superclass method because this class's override only records the listener.
        super.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (m_customOnTouchListener != null && m_customOnTouchListener.onTouch(v, event)) {
                    return true;
                }

                if (m_gestureDetector.onTouchEvent(event)) {
                    performClick();
                }

                // Consuming every event keeps the spinner's own onTouchEvent from running, so the
                // dropdown opens only through the tap detected above.
                return true;
            }
        });
    }

    public void setOnItemChosenListener(OnItemChosenListener onItemChosenListener) {
        m_onItemChosenListener = onItemChosenListener;
    }

    @Override
    public void setSelection(int position) {
        // The listener receives the view of the current selection, not of the new position. A
        // false result leaves the selection unchanged, and without a listener every position is
        // accepted.
        if (m_onItemChosenListener == null || m_onItemChosenListener.onItemChosen(this, getSelectedView(), position, getItemIdAtPosition(position), getItemAtPosition(position))) {
            super.setSelection(position);
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        m_customOnTouchListener = listener;
    }
}
