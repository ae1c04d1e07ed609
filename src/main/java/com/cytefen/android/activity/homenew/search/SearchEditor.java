package com.cytefen.android.activity.homenew.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;

/**
 * A view that searches for stuff as you type.
 */
public final class SearchEditor extends FrameLayout
{

    // The max number of characters this component allows for edit texts
    private final int MAX_CHARACTER_LIMIT = getResources().getInteger(R.integer.home_search_maximum_character_length);

    private Listener m_listener;
    private ISuggestExecutor m_suggester;
    private ISearchExecutor m_searcher;
    private TextWatcher m_textWatcher;

    /**
     * Assigned in onFinishInflate. Methods that use it before inflation has finished would fail.
     */
    private SearchEditText m_editText;

    /**
     * Callbacks for {@link SearchEditor} events.
     */
    interface Listener
    {
        /**
         * Called when the view gains or loses focus.
         *
         * @param _hasFocus True if the view has focus, false if it lost focus.
         */
        void onFocusChange(boolean _hasFocus);

        /**
         * Fired when the appearance of the text changes.
         * (Could be a loss of text, or appearance of text)
         */
        void onTextAppearanceChanged(boolean _hasText);
    }

    /* package */interface ISuggestExecutor
    {
        void makeSuggestions(String _query);
    }

    /* package */interface ISearchExecutor
    {
        void search(String _query);
    }

    /**
     * Constructs an instance.
     *
     * @param _context The current context.
     */
    public SearchEditor(final Context _context)
    {
        super(_context);
    }

    /**
     * Constructs an instance.
     *
     * @param _context    The current context.
     * @param _attributes Attributes from XML.
     */
    public SearchEditor(final Context _context, final AttributeSet _attributes)
    {
        super(_context, _attributes);
    }

    /**
     * Disconnects the nested edit text from its listeners
     */
    public void close()
    {
        m_editText.setOnFocusChangeListener(null);
        m_editText.removeTextChangedListener(m_textWatcher);
        m_editText.setOnEditorActionListener(null);
    }

    /**
     * Set the object that will execute seach suggestions
     *
     * @param _executor the suggestion executor
     */
    public void setSuggester(final ISuggestExecutor _executor)
    {
        m_suggester = _executor;
    }

    /**
     * Set the object that will execute a full query
     *
     * @param _executor the query executor
     */
    public void setSearcher(final ISearchExecutor _executor)
    {
        m_searcher = _executor;
    }

    public void setListener(final Listener _listener)
    {
        m_listener = _listener;
    }

    /**
     * Determine whether there is text in the text box
     *
     * @return true if there is text in the text box
     */
    public boolean hasText()
    {
        return !StringUtil.isEmpty(m_editText.getText().toString());
    }

    /**
     * Get the text in the text box
     *
     * @return text in the text box
     */
    public String getText()
    {
        final CharSequence text = m_editText.getText();
        // A null Editable is returned as "", so callers never get null.
        return text == null ? "" : text.toString();
    }

    /**
     * Set the text in a text box, trimming to the maximum allowed length.
     *
     * @param _text Text to search for.
     */
    public void setText(final CharSequence _text)
    {
        // Input longer than MAX_CHARACTER_LIMIT is cut before display, and the cursor position
        // below is capped at the same limit.
        String trimmedText = StringUtil.unicodeSafeTruncate(_text.toString(), MAX_CHARACTER_LIMIT);
        m_editText.setText(trimmedText);
        m_editText.setSelection(trimmedText.length());
        m_suggester.makeSuggestions(trimmedText);
    }

    /**
     * Search for some text, and close the soft keyboard
     *
     * @param _text the text to search for
     */
    public void searchForText(CharSequence _text)
    {
        // The text gets the same length cap as setText. The search then runs on the
        // whitespace-trimmed text with the keyboard closed.
        String trimmedText = StringUtil.unicodeSafeTruncate(_text.toString(), MAX_CHARACTER_LIMIT);
        m_editText.setText(trimmedText);
        hideKeyboard();
        startSearch();
    }

    /**
     * Sets the hint text in the text box.
     *
     * @param _hint Text to display when the text is empty.
     */
    public void setQueryHint(CharSequence _hint)
    {
        // A null hint is replaced by the empty string.
        if (null == _hint)
        {
            _hint = "";
        }
        m_editText.setHint(_hint);
    }

    public void showKeyboard()
    {
        // Focus is requested first, so the keyboard attaches to this field.
        m_editText.requestFocus();
        KeyboardUtil.showKeyboardForView(m_editText);
    }

    public void hideKeyboard()
    {
        // The cursor is moved to the end before the keyboard is hidden.
        m_editText.setSelection(m_editText.getText().length());
        KeyboardUtil.hideKeyboardFromView(m_editText);
    }

    @Override
    public void setSaveEnabled(final boolean _saveable)
    {
        super.setSaveEnabled(_saveable);
        // The flag is forwarded to the inner edit text, which otherwise keeps its own save
        // setting.
        m_editText.setSaveEnabled(_saveable);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Set the listener for when the text gains or loses focus.
        m_editText = (SearchEditText) findViewById(R.id.search_edit_query);
        m_editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View _view, final boolean _hasFocus)
            {
                // The event is forwarded only when a listener is set and the event comes from the
                // search field itself.
                if (m_listener != null && _view == m_editText)
                {
                    m_listener.onFocusChange(_hasFocus);
                }
            }
        });

        m_textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence _s, final int _start, final int _before, final int _count)
            {
                // Suggestions are requested on every change, before the listener check. This means
                // m_suggester must be set before any text changes, including programmatic ones.
                m_suggester.makeSuggestions(_s.toString());

                if (m_listener == null)
                {
                    return;
                }
                final int newLen = _s.length();
                // This rebuilds the previous length: _count new characters replaced _before old
                // ones. For example, typing "a" into an empty field gives newLen 1, _count 1 and
                // _before 0, so oldLen is 0 and the text has appeared.
                final int oldLen = newLen - _count + _before;
                // Only changes between empty and non-empty are reported. Edits that keep some text
                // fire nothing.
                if (newLen == 0 && oldLen > 0)
                {
                    m_listener.onTextAppearanceChanged(false);
                }
                else if (newLen > 0 && oldLen == 0)
                {
                    m_listener.onTextAppearanceChanged(true);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence _s, final int _start, final int _count, final int _after)
            {
            }

            @Override
            public void afterTextChanged(final Editable _s)
            {
            }
        };
        m_editText.addTextChangedListener(m_textWatcher);

        // Listen for the virtual keyboard's action key or enter to be pressed (to hide the keyboard).
        m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(final TextView _textView, final int _actionId, final KeyEvent _event)
            {
                // Ignore other keys.
                if (_actionId == EditorInfo.IME_ACTION_GO || (_event != null && _event.getAction() == KeyEvent.ACTION_DOWN && _event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    Editable editableText = m_editText.getText();

                    // Start the search if the text is non-empty
                    if (editableText.length() > 0)
                    {
                        hideKeyboard();
                        MetricsEvents.makeUIAction(Action.SEARCH_PERFORMED, String.valueOf(-1)).report();
                        startSearch();
                    }
                    // Go and Enter-down are consumed even when the field is empty, so empty input
                    // neither searches nor falls through to default handling.
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        m_editText.setMenuListener(new SearchEditText.MenuListener()
        {
            @Override
            public void onPaste()
            {
                // Pasting shows the keyboard for the field again.
                KeyboardUtil.showKeyboardForView(m_editText);
            }
        });

    }

    private void startSearch()
    {
        // Leading and trailing whitespace is removed in the field itself before searching, so the
        // field shows the exact query sent.
        trimEditText();
        // m_searcher must be set before any search starts.
        m_searcher.search(m_editText.getText().toString());
    }

    private void trimEditText()
    {
        String trimmedText = m_editText.getText().toString().trim();
        // Replacing the text fires the TextWatcher, so suggestions are requested again for the
        // trimmed query.
        m_editText.setText(trimmedText);
        m_editText.setSelection(trimmedText.length());
    }
}
