/*
 * Shows a sharing invitation's details inside a FrameLayout by inflating its layout into itself
 * and holding the child views it fills. Rendering is pull-based: notifyDataChange reads the
 * subject, sender, face, timestamp, sheet link, button caption, recipients, invitation message and
 * free-text message from the view model and toggles their visibility. It hides the whole content
 * area while no data is loaded. The open button reads the current data at click time to start the
 * object's intent, while showLoadProgress and clearLoadProgress only toggle the progress bar.
 */
package com.cytefen.android.activity.notifications.details.sharing;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.notifications.details.SummaryViewModel;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;

/**
 * View for notification details view
 */
@SuppressLint("ViewConstructor")
public final class SharingInvitationDetailsView extends FrameLayout implements DetailsViewInterface
{
    public final SharingInvitationViewModel m_viewModel;
    public final TextView m_subject;
    public final TextView m_timestamp;
    public final FaceView m_faceView;
    public final TextView m_sender;
    public final TextView m_recipientsList;
    public final TextView m_invitationMessage;
    public final TextView m_message;
    public final TextView m_sheetLink;
    public final ProgressBar m_progressBar;
    public final View m_viewContentContainer;
    public final View m_messageContainer;
    public final Button m_openObjectButton;

    /**
     * Constructor
     *
     * @param viewModel View model for the view
     */
    public SharingInvitationDetailsView(final Context context, final SharingInvitationViewModel viewModel, final BitmapCache bitmapCache)
    {
        super(context);

        m_viewModel = viewModel;

        // Inflating with this as the parent and attach set to true adds the layout's views
        // directly under this FrameLayout, so every lookup below searches this view's own
        // children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_share_details, this, true);
        m_subject = Assume.notNull((TextView) view.findViewById(R.id.subject));
        m_timestamp = Assume.notNull((TextView) view.findViewById(R.id.timestamp));
        m_faceView = Assume.notNull((FaceView) view.findViewById(R.id.face));
        m_sender = Assume.notNull((TextView) view.findViewById(R.id.username));
        m_message = Assume.notNull((TextView) view.findViewById(R.id.message));
        m_sheetLink = Assume.notNull((TextView) view.findViewById(R.id.sheet_link));
        m_progressBar = Assume.notNull((ProgressBar) view.findViewById(R.id.progressBar));
        m_viewContentContainer = Assume.notNull(view.findViewById(R.id.content_container));
        m_messageContainer = Assume.notNull(view.findViewById(R.id.message_container));
        m_openObjectButton = Assume.notNull((Button) view.findViewById(R.id.notification_detail_view_action_button));
        m_recipientsList = Assume.notNull((TextView) view.findViewById(R.id.recipients_list));
        // The face view draws from the bitmap cache that the controller obtained and later
        // releases.
        m_faceView.setBitmapCache(bitmapCache);

        m_invitationMessage = Assume.notNull((TextView) view.findViewById(R.id.invitation_message));

        // One movement method instance serves the three text views that can carry clickable text:
        // the sheet link, the sender and the invitation message.
        ClickOnlyMovementMethod movement = new ClickOnlyMovementMethod();
        m_sheetLink.setMovementMethod(movement);
        m_sender.setMovementMethod(movement);
        m_invitationMessage.setMovementMethod(movement);

        // Data and intent are read at click time, so the button follows whatever data is current.
        // Without data or an intent the tap does nothing, and a missing handler activity is logged
        // instead of thrown.
        m_openObjectButton.setOnClickListener(v -> {
            SharingInvitationDetailsViewModelData viewModelData = m_viewModel.getData();
            if (viewModelData == null)
            {
                return;
            }

            Intent intent = viewModelData.getObjectOpenIntent();
            if (intent == null)
            {
                return;
            }
            try
            {
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Logger.e(e, "Unable to launch link intent");
            }
        });
    }

    /**
     * Shows load progress on the View
     */
    @Override
    public void showLoadProgress()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears load progress from the View
     */
    @Override
    public void clearLoadProgress()
    {
        m_progressBar.setVisibility(View.GONE);
    }

    /**
     * Notifies this view that the data has changed
     */
    @Override
    public void notifyDataChange()
    {
        // The subject comes from the summary, so it is set even before detailed data exists.
        m_subject.setText(m_viewModel.getSubject());
        SharingInvitationDetailsViewModelData viewModelData = m_viewModel.getData();
        if (viewModelData != null)
        {
            m_viewContentContainer.setVisibility(View.VISIBLE);
            SummaryViewModel summaryViewModel = viewModelData.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());
            m_sender.setText(viewModelData.getUserName());
            // The person is applied first; when the single user has a custom profile image, that
            // image is applied to the face view afterwards.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(), false);
            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null)
            {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }
            m_sheetLink.setText(viewModelData.getClickableSheetName());
            // The link icon goes on the start side, which is mirrored for right-to-left layouts,
            // and is drawn at its intrinsic bounds.
            m_sheetLink.setCompoundDrawablesRelativeWithIntrinsicBounds(viewModelData.getLinkIcon(), null, null, null);
            m_openObjectButton.setText(viewModelData.getLinkButtonCaption());

            // Show the recipients list only when a recipients message is available
            String recipients = viewModelData.getRecipientsMessage();
            if (recipients != null)
            {
                m_recipientsList.setText(recipients);
                m_recipientsList.setVisibility(VISIBLE);
            }
            else
            {
                m_recipientsList.setVisibility(GONE);
            }

            // Null hides the invitation message; any non-null text, even empty text, keeps it
            // visible.
            CharSequence invitationMessage = viewModelData.getInvitationMessage();
            if (invitationMessage != null)
            {
                m_invitationMessage.setText(invitationMessage);
                m_invitationMessage.setVisibility(VISIBLE);
            }
            else
            {
                m_invitationMessage.setVisibility(GONE);
            }

            // Both the test and the text use the summary's message, not the loaded data; a blank
            // message hides its whole container.
            if (StringUtil.isBlank(m_viewModel.getMessage()))
            {
                m_messageContainer.setVisibility(View.GONE);
            }
            else
            {
                m_messageContainer.setVisibility(View.VISIBLE);
                m_message.setText(m_viewModel.getMessage());
            }
        }
        else
        {
            // With no data the whole content container is hidden, and nothing inside it is
            // updated.
            m_viewContentContainer.setVisibility(View.GONE);
        }
    }

}
