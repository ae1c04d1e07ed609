package com.cytefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * A view container that can switch between an edit mode and view mode.
 *
 */
public abstract class EditOnTouchView<DisplayView extends View, EditView extends View> extends ViewSwitcher {

    /**
     * Both callbacks fire before the displayed child changes, so isEditVisible still reports the
     * old mode.
     */
    public interface OnEditSwitchListener {
        /**
         * Triggers when view is about to be switched to edit mode
         */
        void onSwitchedToEdit(EditOnTouchView view);

        /**
         * Triggers when edit is about to be switched to view mode
         */
        void onSwitchedToView(EditOnTouchView view);
    }

    public DisplayView m_displayView;
    public EditView m_editView;
    public OnEditSwitchListener m_onEditSwitchListener;

    public EditOnTouchView(Context context) {
        super(context);
    }

    public EditOnTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Requires findViews to have run; until then both child fields are null.
        m_displayView.setEnabled(enabled);
        m_editView.setEnabled(enabled);
    }

    public void activate() {
        switchToEdit();
    }

    /**
     * Get display view sibling element.
     */
    final public DisplayView getDisplayView() {
        return m_displayView;
    }

    /**
     * Get edit view element.
     */
    final public EditView getEditView() {
        return m_editView;
    }

    /**
     * Check if active view is edit view.
     */
    public final boolean isEditVisible() {
        // Child 1 is always the edit view, as set up by findViews.
        return this.getDisplayedChild() == 1;
    }

    /**
     * Set user-defined listener on view/edit state switches.
     */
    public void setOnEditSwitchListener(OnEditSwitchListener onEditSwitchListener) {
        m_onEditSwitchListener = onEditSwitchListener;
    }

    public OnEditSwitchListener getOnEditSwitchListener() {
        return m_onEditSwitchListener;
    }

    /**
     * Switch from display mode to edit mode.
     */
    public void switchToEdit() {
        if (m_onEditSwitchListener != null) {
            m_onEditSwitchListener.onSwitchedToEdit(this);
        }
        setDisplayedChild(1);
        // Focus is requested only after the edit view is shown, and before the subclass hook runs.
        m_editView.requestFocus();
        activateEdit();
    }

    /**
     * Hook called when edit mode becomes active.
     */
    public abstract void activateEdit();

    /**
     * Switch from edit mode to display mode.
     */
    public void switchToView() {
        if (m_onEditSwitchListener != null) {
            m_onEditSwitchListener.onSwitchedToView(this);
        }
        setDisplayedChild(0);
        activateDisplay();
    }

    /**
     * Hook invoked when display mode becomes active.
     */
    public abstract void activateDisplay();

    /**
     * Set up touch event listeners.  If touching the view, switches to edit mode.  If losing focus on the editable
     * field, switches to display mode.
     */
    public void setAutoSwitch() {
        // Every touch event, not only the first press, calls switchToEdit. Returning true consumes
        // them all, and the listener is notified each time.
        setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switchToEdit();
                return true;
            }
        });
        // Losing focus is the only automatic way back to display mode.
        m_editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    switchToView();
                }
            }
        });
    }

    public final void findViews() { // call from onFinishInflate
        // Children must be defined in the required order (display view first, edit view second)
        m_displayView = (DisplayView)getChildAt(0);
        m_editView = (EditView)getChildAt(1);
    }

}
