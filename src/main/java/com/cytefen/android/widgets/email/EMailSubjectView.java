/*
 * Shows an email subject line in a display view that switches to an edit field, as set up by
 * EditOnTouchView. A default text stands in whenever the edit field is empty. It fills an empty
 * display, is preloaded and fully selected when editing starts, and is what getText returns.
 * activateDisplay copies the edited text, or the default, into the display. Saving state runs that
 * copy first, then stores both texts beside the parent's state in a Bundle that restore reads
 * back.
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
 * A view used to display the subject line of an EMail.
 *
 * By default instances of this class are away from edit state.
 */
public final class EMailSubjectView
        extends EditOnTouchView<TextView, EditText>
{
    /**
     * Never null, since setDefaultText turns null into an empty string.
     */
    public CharSequence m_defaultText = "";

    public EMailSubjectView(Context context)
    {
        super(context);
    }

    public EMailSubjectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Set the default  text  */
    public void setDefaultText(final CharSequence defaultText)
    {
        m_defaultText = defaultText == null ? "" : defaultText;
        // Only an empty display takes the default, so text already shown is not overwritten.
        if (getDisplayView().getText().length() == 0)
        {
            getDisplayView().setText(m_defaultText);
        }
    }

    public String getText()
    {
        final String text = getEditView().getText().toString();
        // An empty field with default "Hello" returns "Hello"; any typed text wins over the
        // default.
        return text.isEmpty() ? m_defaultText.toString() : text;
    }

    public float getTextSize()
    {
        return getDisplayView().getTextSize();
    }

    public void setOnEditorActionListener(final TextView.OnEditorActionListener onEditorActionListener)
    {
        getEditView().setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        final float textSize = getDisplayView().getTextSize();
        // getTextSize reports pixels, so the unit must be PX for both views to match.
        getEditView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        setAutoSwitch();
    }

    @Override
    public void activateEdit()
    {
        if (getEditView().getText().length() == 0)
        {
            getEditView().setText(m_defaultText);
            // Selecting the whole default lets the first keystroke replace it.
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
        // Syncs the display from the edit field so the saved display text is current.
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
