package com.cytefen.android.activity.sheet.view.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit bar's text field. It tells whether the text now coming in is being pasted, so that a
 * pasted line break stays in the value instead of acting as the return key.
 */
public class EditBarEditText extends AppCompatEditText {
    private boolean m_isPasting;

    public EditBarEditText(Context context) {
        super(context);
    }

    public EditBarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPasting() {
        return m_isPasting;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id != android.R.id.paste && id != android.R.id.pasteAsPlainText) {
            return super.onTextContextMenuItem(id);
        }
        m_isPasting = true;
        try {
            return super.onTextContextMenuItem(id);
        } finally {
            m_isPasting = false;
        }
    }
}
