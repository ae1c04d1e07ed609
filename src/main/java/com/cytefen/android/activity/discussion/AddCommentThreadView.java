/*
 * A layout that holds the text field for the first comment of a new thread and gives the package
 * its current text.
 */
package com.cytefen.android.activity.discussion;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytefen.android.R;

public class AddCommentThreadView extends LinearLayout {
    private EditText m_parentCommentText;

    public AddCommentThreadView(final Context context) {
        super(context);
    }

    public AddCommentThreadView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            // In the layout editor the field lookup is skipped, so m_parentCommentText stays null
            // there.
            return;
        }

        m_parentCommentText = findViewById(R.id.parent_comment_text);
    }

    /* package */ String getCommentText() {
        final Editable textValue = m_parentCommentText.getText();
        // Returns null when the field has no Editable, not an empty string.
        return textValue != null ? textValue.toString() : null;
    }
}
