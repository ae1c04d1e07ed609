package com.cytefen.android.activity.column;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.EditOnTouchView;

public final class ColumnNameView extends EditOnTouchView<TextView, EditText> {
    public CharSequence m_defaultText = "";

    public ColumnNameView(final Context ctxt) {
        super(ctxt);
    }

    public ColumnNameView(final Context ctxt, final AttributeSet attributes) {
        super(ctxt, attributes);
    }

    public void setDefaultText(final CharSequence text) {
        // Null is stored as "", so getText and activateEdit never see null.
        m_defaultText = (text == null) ? "" : text;
        getDisplayView().setText(m_defaultText);
    }

    public String getText() {
        final String text = getEditView().getText().toString();
        // An empty edit field falls back to the default text.
        return (text.isEmpty()) ? m_defaultText.toString() : text;
    }

    public float getTextSize() {
        return getDisplayView().getTextSize();
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener listener) {
        // Extend the normal 'done' IME_OPTION to make it clearer to users that the new action is also 'done'.
        final int setImeOptions = getEditView().getImeOptions() | EditorInfo.IME_ACTION_DONE;
        getEditView().setImeOptions(setImeOptions);
        getEditView().setOnEditorActionListener(listener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Set the editText size to match member display. Have to FinishInflate first to get the display text size.
        final float textSize = getDisplayView().getTextSize();
        getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void activateEdit() {
        getEditView().setText(m_defaultText);
        // The whole default is selected so typing replaces it.
        getEditView().setSelection(0, m_defaultText.length());
        KeyboardUtil.showKeyboardForView(getEditView());
    }

    @Override
    public void activateDisplay() {
        final String editText = getEditView().getText().toString();
        if (editText.isEmpty()) {
            getDisplayView().setText(m_defaultText);
        } else {
            // Keep the entered name as the new default text.
            setDefaultText(editText);
        }
        KeyboardUtil.hideKeyboardFromView(getEditView());
    }

    /**
     * Use an error border to mark the name as invalid.
     * Implementation note: This was written to follow the existing pattern, but while not an issue now, it would be
     * confusing if later we try to call .getError() on this view. That method not being overridden it will always
     * return null.
     *
     * @param isValid true if the name is valid
     */
    public void setError(final boolean isValid) {
        // Resource 0 removes the background, clearing the error border.
        getDisplayView().setBackgroundResource(isValid ? 0 : R.drawable.bg_error_border);
    }
}
