package com.cytefen.android.widgets.email;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * An auto-complete edit view for e-mail addresses, tokenized with an Rfc822Tokenizer.
 */
public class MultiCollaboratorEditView extends MultiAutoCompleteTextView
{
    public MultiCollaboratorEditView(final Context context)
    {
        super(context);

    }

    public MultiCollaboratorEditView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MultiCollaboratorEditView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setAdapter(final CollaboratorListAdapter adapter)
    {
        super.setAdapter(adapter);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // In the layout editor the view is left without a tokenizer or input filter.
        if (isInEditMode())
        {
            return;
        }

        setTokenizer(new Rfc822Tokenizer());

        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only single-character insertions are examined; pastes and deletions pass
                // through. Returning null keeps the input as typed.
                if (end - start == 1) {
                    // A single typed space right after something that looks like a complete
                    // address (an '@' followed later by a '.') is turned into ", " to commit the token.
                    boolean foundDot = false;
                    if (source.charAt(start) == ' ') {
                        while (dstart > 0) {
                            // if we find a comma, then likely the user added an
                            // extra space, so we immediately return
                            // if we reach an '@' without having seen a dot after it, the
                            // address is not complete yet, so we leave the space alone
                            final char c = dest.charAt(--dstart);
                            if (c == ',') {
                                break;
                            }
                            else if (c == '@') {
                                // A Spanned source becomes "," followed by the typed space, so the
                                // space keeps its spans.
                                return foundDot ? (source instanceof Spanned) ? new SpannableStringBuilder(",").append(source) : ", " : null;
                            }
                            else if (c == '.') {
                                foundDot = true;
                            }
                        }
                    }
                }
                return null;
            }
        }});
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle state = new Bundle();

        state.putParcelable("superState", super.onSaveInstanceState());
        // The text is saved explicitly and reapplied with setText on restore.
        state.putCharSequence("text", getText());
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
        setText(bundle.getCharSequence("text"));
    }
}
