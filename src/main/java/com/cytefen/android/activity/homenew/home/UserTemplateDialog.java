/*
 * Shows a dialog that creates a sheet from a user template, with the template's name prefilled and
 * fully selected and an include-data checkbox that starts checked. OK passes the template, the
 * typed name and the checkbox state to the listener. A text watcher disables OK while the name is
 * blank. show displays the dialog through the host and then changes the window flags so the soft
 * keyboard can appear.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cytefen.android.R;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.util.Assume;

final class UserTemplateDialog
{
    private final AlertDialog m_dialog;

    UserTemplateDialog(Context context, UserTemplate userTemplate, Listener listener)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        View dialogContent = Assume.notNull(inflater.inflate(R.layout.dialog_create_sheet, null));
        final EditText editText = dialogContent.findViewById(R.id.edit_text);
        String title = userTemplate.getName();
        editText.setText(title);
        // Selecting from 0 to the name's length means the first keystroke replaces the whole
        // prefilled name.
        editText.setSelection(0, title.length());
        final CheckBox includeDataCheckbox = dialogContent.findViewById(R.id.checkbox_include_data);
        includeDataCheckbox.setChecked(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.create_sheet)
            .setView(dialogContent)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    CharSequence newText = editText.getText();
                    if (newText != null)
                    {
                        // The name is passed untrimmed, so leading and trailing spaces reach the
                        // listener; only names that are entirely blank are blocked, by the watcher
                        // below.
                        listener.onCreateSheet(userTemplate, newText.toString(), includeDataCheckbox.isChecked());
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced(true);

        // The watcher reacts only to edits, so OK starts enabled for the prefilled name even if
        // that name is blank.
        editText.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                boolean hasInput = s != null && !s.toString().trim().isEmpty();

                // The button exists only once the dialog is shown; edits can happen only after
                // that, so the lookup finds it.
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
        // The window is read after showDialog, and when it is null the flags are left unchanged.
        Window window = m_dialog.getWindow();
        if (window != null)
        {
            // Lets the soft keyboard show while the dialog is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // ALWAYS_VISIBLE asks for the keyboard whenever the window gets input focus, not only
            // when the user taps the field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public interface Listener
    {
        void onCreateSheet(UserTemplate userTemplate, String sheetName, boolean includeData);
    }
}
