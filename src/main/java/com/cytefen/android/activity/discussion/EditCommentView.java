package com.cytefen.android.activity.discussion;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytefen.android.R;

/**
 * The view for a (new/edited) comment.
 */
public class EditCommentView extends LinearLayout {
    private EditText m_text;

    public EditCommentView(final Context context) {
        super(context);
    }

    public EditCommentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor m_text is not looked up and stays null, so getCommentText must not
        // be called there.
        if (isInEditMode()) {
            return;
        }

        m_text = findViewById(R.id.text);

    }

    /**
     * Told whether saving is possible each time the text changes.
     */
    public interface EditCommentListener {
        void onEnableSave(boolean enableSave);
    }

    /**
     * Shows the comment's text to edit; the listener hears whether it can be saved as it changes.
     */
    void init(String text, final EditCommentListener listener) {
        m_text.setText(text);
        m_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onEnableSave(shouldEnableSave());
            }
        });
    }

    /**
     * A comment can be saved when it has text other than white space.
     */
    boolean shouldEnableSave() {
        final String text = getCommentText();
        return text != null && !text.trim().isEmpty();
    }

    /* package */ String getCommentText() {
        final Editable textValue = m_text.getText();
        // Returns null if the field has no Editable.
        return textValue != null ? textValue.toString() : null;
    }
}
