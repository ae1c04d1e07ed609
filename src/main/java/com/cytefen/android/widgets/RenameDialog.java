/*
 * Builds a rename AlertDialog around an edit field filled with the current name. OK passes the
 * trimmed text to the listener, and Cancel just closes. A text watcher turns OK off whenever the
 * field becomes blank or whitespace-only. show hands the dialog to the host controller, then posts
 * a step that focuses the field, selects the part to replace and raises the keyboard.
 */
package com.cytefen.android.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cytefen.android.R;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.KeyboardUtil;

/**
 * Rename the item
 */

public final class RenameDialog {

    public interface Listener {

        void onInputConfirmed(String newName);

    }

    public final AlertDialog m_dialog;
    public final EditText m_titleEdit;
    public final boolean m_isFileRename;

    public RenameDialog(
        final Context context,
        final CharSequence prePopulatedText,
        boolean isFileRename,
        final Listener listener
    ) {
        View dialogView = Assume.notNull(LayoutInflater.from(context).inflate(R.layout.dialog_rename_home_item, null));
        m_titleEdit = (EditText) dialogView.findViewById(R.id.title);
        // The text is set before the watcher is attached, so a blank starting name leaves OK
        // enabled until the user edits.
        m_titleEdit.setText(prePopulatedText);
        m_isFileRename = isFileRename;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
            .setTitle(R.string.rename)
            .setView(dialogView)
            .setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    CharSequence newName = m_titleEdit.getText();
                    if (newName != null) {
                        // Surrounding whitespace is dropped, so "  draft.txt " reaches the
                        // listener as "draft.txt".
                        listener.onInputConfirmed(newName.toString().trim());
                    }
            })
            .setNegativeButton(android.R.string.cancel, null);

        // Created before the watcher so the watcher can reach the positive button through this
        // dialog.
        final AlertDialog dialog = builder.create();

        m_titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isCorrect = editable != null && !editable.toString().trim().isEmpty();
                Assume.notNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setEnabled(isCorrect);
            }
        });

        m_dialog = dialog;
    }

    public void show(ViewControllerHost hostController) {
        hostController.showDialog(m_dialog);

        // Posted so that it runs after the dialog's views are attached, when focus and selection
        // can take effect.
        m_titleEdit.post(() -> {
            m_titleEdit.requestFocus();

            String renameText = Assume.notNull(m_titleEdit.getText()).toString();
            int selectionEnd;
            if (m_isFileRename) {
                // For a file, the selection stops before the last dot. "report.final.pdf" selects
                // "report.final", a name without a dot is fully selected, and ".bashrc" gets an
                // empty selection at 0.
                int end = renameText.lastIndexOf('.');
                selectionEnd = end == -1 ? renameText.length() : end;
            } else {
                selectionEnd = renameText.length();
            }

            m_titleEdit.setSelection(0, selectionEnd);
            KeyboardUtil.showKeyboardForView(m_titleEdit);
        });
    }

}
