/*
 * Shows a dialog that proposes a name for a copy of a home item, built from a format string and
 * kept to 50 characters, and gives the trimmed text to the listener when OK is pressed. A text
 * watcher enables OK only while the field holds non-blank text. show displays the dialog through
 * the host, then posts a task that focuses the field, selects all of its text and opens the
 * keyboard.
 */
package com.cytefen.android.activity.homenew.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cytefen.android.R;
import com.cytefen.android.model.HomeItem;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.android.util.StringUtil;

final class ItemDuplicateDialog
{
    private final AlertDialog m_dialog;
    private final EditText m_titleEdit;

    ItemDuplicateDialog(Context context, HomeItem homeItem, Listener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        View dialogContent = Assume.notNull(inflater.inflate(R.layout.dialog_rename_home_item, null));
        m_titleEdit = dialogContent.findViewById(R.id.edit_text);
        String title = homeItem.getName();

        // the suggested name is limited to 50 characters
        String titleTemplateUntruncated = String.format(context.getString(R.string.create_sheet_copy_of_format_string), title);
        if (titleTemplateUntruncated.length() > 50)
        {
            // The template's own characters are the formatted length minus the name length: a
            // 60-character result from a 45-character name leaves 15, so the name gets 35
            // characters and is ellipsized to that before formatting again.
            int availableSpaceForName = 50 - (titleTemplateUntruncated.length() - title.length());
            title = StringUtil.ellipsize(title, availableSpaceForName).toString();
        }

        String titleTemplate = String.format(context.getString(R.string.create_sheet_copy_of_format_string), title);
        m_titleEdit.setText(titleTemplate);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_create_sheet_title)
            .setView(dialogContent)
            .setPositiveButton(android.R.string.ok, (dialog, whichButton) ->
            {
                CharSequence newText = m_titleEdit.getText();
                if (newText != null)
                {
                    // The text is trimmed before it reaches the listener; when getText returns
                    // null the listener is not called and the dialog just closes.
                    listener.onInputConfirmed(homeItem, newText.toString().trim());
                }
            })
            .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();

        // The watcher fires only on edits, so the prefilled text leaves OK in its default enabled
        // state.
        m_titleEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                boolean hasInput = s != null && !s.toString().trim().isEmpty();

                // getButton is used only from edits, which can happen only after the dialog is
                // shown and its buttons exist.
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Assume.notNull(okButton);
                okButton.setEnabled(hasInput);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        m_dialog = dialog;
    }

    public void show(ViewControllerHost viewControllerHost)
    {
        viewControllerHost.showDialog(m_dialog);

        // Posting defers the focus, selection and keyboard request to a later pass of the message
        // loop, after showDialog has run.
        m_titleEdit.post(() ->
        {
            m_titleEdit.requestFocus();

            m_titleEdit.setSelection(0, Assume.notNull(m_titleEdit.getText()).length());

            KeyboardUtil.showKeyboardForView(m_titleEdit);
        });
    }

    public interface Listener
    {
        void onInputConfirmed(HomeItem homeItem, String input);
    }
}
