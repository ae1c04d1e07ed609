/*
 * Builds a confirmation dialog for removing a share, tied to a ShareUpdateActivity that displays
 * it. Confirming calls the caller's Listener, and cancelling reports a metrics event and closes
 * the dialog.
 */
package com.cytefen.android.activity.sharing;

import android.app.AlertDialog;

import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;

@SuppressWarnings("FieldCanBeLocal")
public class RemoveShareDialog {

    private final ShareUpdateActivity m_activity;
    private final AlertDialog m_dialog;

    RemoveShareDialog(ShareUpdateActivity activity, final Listener listener, String userName, String dialogMessage, boolean useMessage) {
        m_activity = activity;

        // When useMessage is true, dialogMessage is shown as given and userName is ignored;
        // otherwise the default message is formatted with userName.
        String message = useMessage ? dialogMessage : activity.getString(R.string.remove_share_dialog_message, userName);

        m_dialog =
            new AlertDialog.Builder(m_activity).setMessage(message)
                .setPositiveButton(m_activity.getString(R.string.remove_share_dialog_remove), (dialog, which) -> listener.onRemove())
                .setNegativeButton(m_activity.getString(R.string.generic_cancel), (dialog, which) -> {
                    MetricsEvents.makeUIAction(Action.CANCEL_REMOVE_SHARE_DIALOG).report();
                    dialog.cancel();
                }).create();

        // The positive button is recoloured in the show listener because AlertDialog only creates
        // its buttons once it is shown.
        m_dialog.setOnShowListener(dialog -> ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(ResourcesCompat.getColor(m_activity.getResources(), R.color.main_color_palette_error, m_activity.getTheme())));
    }

    public void show() {
        m_activity.showDialog(m_dialog);
    }

    public interface Listener {
        void onRemove();
    }
}
