/*
 * Shows an account name as read-only text that the user can switch into an editable field, using
 * the display/edit pairing from EditOnTouchView. A default text fills whichever field is empty,
 * and it is preselected on entering edit mode so that typing replaces it. Leaving edit mode copies
 * the edited text into the display and hides the keyboard. Both texts are kept across
 * instance-state save and restore.
 */
package com.cytefen.android.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.EditOnTouchView;

public class AccountNameView extends EditOnTouchView<TextView, EditText>
{
    private CharSequence m_defaultText;

    public AccountNameView(Context context)
    {
        super(context);
    }

    public AccountNameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // getTextSize reports pixels, so the edit field is sized in COMPLEX_UNIT_PX to match
        // exactly instead of being scaled a second time.
        float textSize = this.getDisplayView().getTextSize();

        this.getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setAutoSwitch();
    }

    public void setDefaultText(CharSequence text)
    {
        // Null is stored as an empty string, so activateEdit can safely call length on it.
        m_defaultText = text != null ? text : "";

        // Only empty fields take the default, so text the user already entered is kept.
        if (this.getDisplayView().getText() == null || this.getDisplayView().getText().length() == 0)
        {
            this.getDisplayView().setText(m_defaultText);
        }

        if (this.getEditView().getText() == null || this.getEditView().getText().length() == 0)
        {
            this.getEditView().setText(m_defaultText);
        }
    }

    public String getText()
    {
        return this.getEditView().getText() != null ? this.getEditView().getText().toString() : "";
    }

    @Override
    public void activateEdit()
    {
        String currentText = this.getDisplayView().getText() != null ? this.getDisplayView().getText().toString() : "";

        // If the display still shows the default, it is fully selected; for example, a 7-character
        // default selects 0 to 7, so typing replaces it.
        if (currentText.equals(m_defaultText))
        {
            this.getEditView().setText(m_defaultText);
            this.getEditView().setSelection(0, m_defaultText.length());
        }

        KeyboardUtil.showKeyboardForView(this.getEditView());
    }

    @Override
    public void activateDisplay()
    {
        String newText = this.getEditView().getText() != null ? this.getEditView().getText().toString() : "";
        this.getDisplayView().setText(newText);

        KeyboardUtil.hideKeyboardFromView(this.getEditView());
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        // Commits any pending edit to the display first, so both saved texts agree.
        this.activateDisplay();

        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putCharSequence("displayText", this.getDisplayView().getText());
        state.putCharSequence("editText", this.getEditView().getText());

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable)
    {
        // State not written by this class goes straight to the superclass.
        if (!(parcelable instanceof Bundle))
        {
            super.onRestoreInstanceState(parcelable);
        }
        else
        {
            Bundle state = (Bundle)parcelable;
            super.onRestoreInstanceState(state.getParcelable("superState"));
            this.getDisplayView().setText(state.getCharSequence("displayText"));
            this.getEditView().setText(state.getCharSequence("editText"));
        }
    }
}
