package com.cytefen.android.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public final class KeyboardUtil
{
    /**
     * Returns a CharSequence representing a user-inserted soft return.
     * The newline carries a {@link ForceNewlineSpan} marking it as inserted by the user.
     */
    public static Spanned getSoftReturnSpanned()
    {
        // Create a simple newline spannable.
        SpannableString spannable = new SpannableString("\n");

        // Set the marker span over the whole text.
        spannable.setSpan(new ForceNewlineSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * True only for a Spanned that carries at least one ForceNewlineSpan anywhere in it. A plain
     * String "\n" always returns false, because it has no marker.
     */
    public static boolean isSoftReturnSpanned(CharSequence text)
    {
        if (!(text instanceof Spanned))
        {
            return false;
        }

        Spanned spanned = (Spanned ) text;
        ForceNewlineSpan[] spans = spanned.getSpans(0, text.length(), ForceNewlineSpan.class);
        return (spans != null && spans.length > 0);
    }

    /**
     * True when [start, end) is exactly one character and that character is '\n', e.g. start 4,
     * end 5. It does not check for the marker span.
     */
    public static boolean isSingleReturn(CharSequence charSequence, int start, int end)
    {
        return (end == start + 1 && charSequence.charAt(start) == '\n');
    }

    /**
     * Shows the soft keyboard for the specified view and restarts the text input session for it
     * once the keyboard reports that it has been shown.
     */
    public static void showKeyboardForView(View view)
    {
        Context context = view.getContext();
        if (context != null)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The result receiver restarts input only after the keyboard reports that it was
            // actually shown.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT, new InputRestart(view, imm));
        }
    }

    /**
     * Returns false when the view has no context. Otherwise it returns what the input method
     * manager reports.
     */
    public static boolean hideKeyboardFromView(View view)
    {
        Context context = view.getContext();
        if (context != null)
        {
            return ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * Holds the view weakly so a pending keyboard result does not keep a detached view alive.
     * Results are delivered on the main looper.
     */
    public static class InputRestart extends ResultReceiver
    {
        public final WeakReference<View> m_view;
        public final InputMethodManager m_inputMethodManager;

        public InputRestart(View view, InputMethodManager inputMethodManager)
        {
            super(new Handler(Looper.getMainLooper()));
            m_view = new WeakReference<>(view);
            m_inputMethodManager = inputMethodManager;
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData)
        {
            View view = m_view.get();
            // Other result codes, and a view that has already been collected, are ignored.
            if (resultCode == InputMethodManager.RESULT_SHOWN && view != null)
            {
                m_inputMethodManager.restartInput(view);
            }
        }
    }

    /** User-inserted newline span. Just a marker. */
    public static class ForceNewlineSpan { }
}
