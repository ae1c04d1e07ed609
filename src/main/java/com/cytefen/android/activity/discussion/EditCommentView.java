package com.cytefen.android.activity.discussion;

import android.content.Context;
import android.text.Editable;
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

    /* package */ String getCommentText() {
        final Editable textValue = m_text.getText();
        // Returns null if the field has no Editable.
        return textValue != null ? textValue.toString() : null;
    }
}
