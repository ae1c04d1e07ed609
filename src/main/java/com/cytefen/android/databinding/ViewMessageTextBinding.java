/*
 * Wraps a layout whose root is itself the EMailTextView, so the rootView and messageText fields
 * refer to the same view. bind performs no child search; it null-checks the given view and casts
 * it.
 */
package com.cytefen.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.cytefen.android.widgets.email.EMailTextView;

public final class ViewMessageTextBinding {
    @NonNull
    public final EMailTextView rootView;

    @NonNull
    public final EMailTextView messageText;

    public ViewMessageTextBinding(@NonNull EMailTextView rootView, @NonNull EMailTextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    @NonNull
    public static ViewMessageTextBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException if the view is not an EMailTextView, before any
        // binding is built.
        EMailTextView messageText = (EMailTextView) rootView;

        return new ViewMessageTextBinding((EMailTextView) rootView, messageText);
    }
}
