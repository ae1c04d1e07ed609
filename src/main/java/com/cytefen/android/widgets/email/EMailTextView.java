/*
 * Shows free-form text such as a message body in a display view that switches to an edit field, as
 * set up by EditOnTouchView. An empty edit field falls back to a default text. The default fills
 * an empty display, is preloaded and selected when editing begins, and is returned by getText.
 * activateDisplay mirrors the edit field, or the default, into the display. State is saved as a
 * Bundle holding the parent state and both texts, after forcing that mirror step.
 */
package com.cytefen.android.widgets.email;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.widgets.EditOnTouchView;

/**
 * A view used to display free form text, such as a message body.
 *
 * By default instances of this class are away from edit state.
 */
public class EMailTextView
        extends EditOnTouchView<TextView, EditText>
{
    public CharSequence m_defaultText = "";

    public EMailTextView(Context context)
    {
        super(context);
    }

    public EMailTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Set the default  text  */
    public void setDefaultText(final CharSequence defaultText)
    {
        // A null default becomes an empty string, so later length and toString calls on it work.
        m_defaultText = defaultText == null ? "" : defaultText;
        if (getDisplayView().getText().length() == 0)
        {
            getDisplayView().setText(m_defaultText);
        }
    }

    public String getText()
    {
        final String text = getEditView().getText().toString();
        // Blank edit text yields the default instead of an empty string.
        return text.isEmpty() ? m_defaultText.toString() : text;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        final float textSize = getDisplayView().getTextSize();
        // Sizes from getTextSize are in pixels, hence COMPLEX_UNIT_PX.
        getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setAutoSwitch();
    }

    @Override
    public void activateEdit()
    {
        if (getEditView().getText().length() == 0)
        {
            getEditView().setText(m_defaultText);
            // Full selection means typing replaces the default rather than appending to it.
            getEditView().setSelection(0, m_defaultText.length());
        }
        KeyboardUtil.showKeyboardForView(getEditView());
    }

    @Override
    public void activateDisplay()
    {
        final String subjectString = getEditView().getText().toString();
        if (subjectString.isEmpty())
        {
            getDisplayView().setText(m_defaultText);
        }
        else
        {
            getDisplayView().setText(subjectString);
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Brings the display up to date before its text is saved.
        activateDisplay();
        Bundle state = new Bundle();

        state.putParcelable("superState", super.onSaveInstanceState());

        state.putCharSequence("displayText", getDisplayView().getText());
        state.putCharSequence("editText", getEditView().getText());
        return state;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state)
    {
        // State that is not a Bundle goes to the parent unchanged.
        if (!(state instanceof Bundle))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        final Bundle bundle = (Bundle)state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));

        getDisplayView().setText(bundle.getCharSequence("displayText"));
        getEditView().setText(bundle.getCharSequence("editText"));
    }
}
