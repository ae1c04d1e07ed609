package com.cytefen.android.activity.homenew.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Provides a hook to intercept the onTextContextMenuItem() method
 */
@SuppressLint("AppCompatCustomView")
public final class SearchEditText extends EditText
{
    private MenuListener m_listener;

    public SearchEditText(Context context)
    {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Set the listener that will capture selecting paste from the input dialog
     *
     * @param _listener the listener
     */
    public void setMenuListener(final MenuListener _listener)
    {
        m_listener = _listener;
    }

    @Override
    public boolean onTextContextMenuItem(final int _id)
    {
        // The base class runs the paste first, so the listener is called with the pasted text
        // already in the field. The base result is returned unchanged.
        final boolean consumed = super.onTextContextMenuItem(_id);
        switch (_id)
        {
        // Only paste is reported. Every other menu item is handled by the base class alone.
        case android.R.id.paste:
            if (m_listener != null)
            {
                m_listener.onPaste();
            }
        }
        return consumed;
    }

    /**
     * Callbacks for SearchEditText events.
     */
    public interface MenuListener
    {
        /**
         * Called when the user executes the paste menu item
         */
        void onPaste();
    }
}
