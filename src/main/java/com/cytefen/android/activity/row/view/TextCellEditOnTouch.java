/*
 * Pairs a read-only TextView with an editable CellEditTextView and sends each setting to whichever
 * of the two should carry it. A click calls switchToEdit only when both this wrapper and the edit
 * view are enabled, and activateEdit then puts the caret at the end and shows the keyboard. The
 * auto-link mask, link clickability and movement method go to the display view when editing is
 * disabled and to the edit view otherwise. The other view gets the opposite or a cleared setting.
 * Focus changes from both child views reach one stored listener, while text, adapter and watcher
 * calls go straight to the edit view.
 */
package com.cytefen.android.activity.row.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.EditOnTouchView;
import com.cytefen.android.contacts.model.ResourceMergedContactAdapter;

/**
 * Wrapper for a Cell's text view for editing.  In display mode, hyperlinks can be detected, but
 * to allow editing of autolinked text there needs to be the ability to switch into an edit mode
 * which can temporarily disable the autolinking.
 */
public final class TextCellEditOnTouch extends EditOnTouchView<TextView, CellEditTextView> {
    /**
     * Receives focus changes from both child views; while it is null they are dropped.
     * setOnFocusChangeListener below stores it here without calling super, so focus changes of the
     * wrapper itself are not reported to it.
     */
    private OnFocusChangeListener m_onFocusChangeListener;

    public TextCellEditOnTouch(Context context) {
        super(context);
    }

    public TextCellEditOnTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // getTextSize returns pixels, so the size is set with COMPLEX_UNIT_PX; the edit view then
        // matches the display view exactly instead of scaling the value again as sp.
        float textSize = getDisplayView().getTextSize();
        getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setOnClickListener(v -> {
            // in a read only view, disable the editor
            if (isEnabled() && getEditView().isEnabled()) {
                switchToEdit();
            }
        });

        // Both lambdas read m_onFocusChangeListener when the event fires, so a listener set after
        // inflation still receives events from either view.
        getEditView().setOnFocusChangeListener((v, hasFocus) -> {
            if (m_onFocusChangeListener != null) {
                m_onFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });
        getDisplayView().setOnFocusChangeListener((v, hasFocus) -> {
            if (m_onFocusChangeListener != null) {
                m_onFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        setupTextSelectionMode();
    }

    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        m_onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void activateDisplay() {
    }

    @Override
    public void activateEdit() {
        // Selecting at text.length() leaves a collapsed caret after the last character, e.g.
        // position 5 for "hello".
        CharSequence text = getEditView().getText();
        if (text != null) {
            getEditView().setSelection(text.length());
        }
        KeyboardUtil.showKeyboardForView(getEditView());
    }

    public void setTypeface(Typeface typeface) {
        getEditView().setTypeface(typeface);
        getDisplayView().setTypeface(typeface);
    }

    public void setText(CharSequence text, CharSequence editText) {
        getDisplayView().setText(text, TextView.BufferType.SPANNABLE);
        if (editText != null && editText.length() > 0) {
            getEditView().setText(editText);
        } else {
            getEditView().setText(text);
        }
    }

    /**
     * Returns a plain String built from the edit view, so it reflects edits and carries no spans.
     */
    public CharSequence getText() {
        return getEditView().getText().toString();
    }

    public float getTextSize() {
        return getEditView().getTextSize();
    }

    public void setEditEnabled(boolean enabled) {
        getEditView().setEnabled(enabled);
    }

    public ListAdapter getAdapter() {
        return getEditView().getAdapter();
    }

    public void setAdapter(ResourceMergedContactAdapter adapter) {
        getEditView().setAdapter(adapter);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        getEditView().addTextChangedListener(watcher);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getEditView().setOnItemClickListener(listener);
    }

    /**
     * Exactly one view carries the mask and the other gets 0: the display view when the wrapper or
     * the edit view is disabled, otherwise the edit view.
     */
    public void setAutoLinkMask(int mask) {
        if (!isEnabled() || !getEditView().isEnabled()) {
            getDisplayView().setAutoLinkMask(mask);
            getEditView().setAutoLinkMask(0);
        } else {
            getEditView().setAutoLinkMask(mask);
            getDisplayView().setAutoLinkMask(0);
        }
    }

    public void setLinksClickable(boolean whether) {
        TextView view;
        TextView unusedView;

        if (!isEnabled() || !getEditView().isEnabled()) {
            view = getDisplayView();
            unusedView = getEditView();
        } else {
            view = getEditView();
            unusedView = getDisplayView();
        }
        view.setLinksClickable(whether);
        // The inactive view gets the opposite value, not false, so passing false makes the
        // inactive view's links clickable.
        unusedView.setLinksClickable(!whether);
    }

    /**
     * Uses the same enabled test as setAutoLinkMask, clears the other view's movement method, and
     * returns true in every case.
     */
    public boolean setMovementMethod(MovementMethod movement) {
        TextView view;
        TextView unusedView;

        if (!isEnabled() || !getEditView().isEnabled()) {
            view = getDisplayView();
            unusedView = getEditView();
        } else {
            view = getEditView();
            unusedView = getDisplayView();
        }
        view.setMovementMethod(movement);
        unusedView.setMovementMethod(null);

        return true;
    }

    public void selectAll() {
        getEditView().selectAll();
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        getEditView().removeTextChangedListener(watcher);
    }

    /**
     * While a text-selection action mode is open on the edit view, ArrowKeyMovementMethod replaces
     * its movement method, and the earlier one is put back on destroy. The cast assumes the edit
     * view is an AutoCompleteTextView.
     */
    private void setupTextSelectionMode() {
        getEditView().setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // Holds the edit view's movement method only between onCreateActionMode and
            // onDestroyActionMode.
            private MovementMethod m_movementMethod;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                AutoCompleteTextView view = (AutoCompleteTextView) getEditView();
                m_movementMethod = view.getMovementMethod();
                view.setMovementMethod(ArrowKeyMovementMethod.getInstance());
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                getEditView().setMovementMethod(m_movementMethod);
                m_movementMethod = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed, and the false from
                // onActionItemClicked leaves item clicks to the default handling.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }
}
