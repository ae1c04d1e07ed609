/*
 * Inflates the sharing invitation details layout and fills it from the view model each time
 * notifyDataChange is called. The constructor looks up every child view, asserting that each
 * exists. It gives the three text views that carry link spans one shared click-only movement
 * method, and makes the open button start the data's object intent. notifyDataChange shows the
 * content container only once the view model has data. It then shows or hides the recipients line,
 * the invitation text and the message box depending on whether each has content. The load
 * callbacks show and hide the progress bar.
 */
package com.cytefen.android.activity.homenew.notifications.details.sharing;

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
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.contacts.views.FaceView;

/**
 * Only this three-argument constructor exists, because the view needs its view model and bitmap
 * cache, so the framework cannot create it from XML.
 */
@SuppressLint("ViewConstructor")
final class SharingInvitationDetailsView extends FrameLayout implements DetailsViewInterface {

    private final SharingInvitationViewModel m_viewModel;
    private final TextView m_subject;
    private final TextView m_timestamp;
    private final FaceView m_faceView;
    private final TextView m_sender;
    private final View m_messageContainer;
    private final TextView m_message;
    private final Button m_openObjectButton;
    private final TextView m_sheetLink;
    private final ProgressBar m_progressBar;
    private final View m_viewContentContainer;
    private final TextView m_recipientsList;
    private final TextView m_invitationMessage;

    SharingInvitationDetailsView(Context context, SharingInvitationViewModel model, BitmapCache bitmapCache) {
        super(context);

        m_viewModel = model;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true the returned view is this frame layout itself, so the
        // lookups below search its new children.
        View view = inflater.inflate(R.layout.view_notification_share_details, this, true);

        View subject = view.findViewById(R.id.invitation_subject);
        // Each lookup is asserted non-null before its cast, so a layout without one of these ids
        // fails here instead of at first use.
        Assume.notNull(subject);
        m_subject = (TextView) subject;

        View timestamp = view.findViewById(R.id.invitation_timestamp);
        Assume.notNull(timestamp);
        m_timestamp = (TextView) timestamp;

        View faceView = view.findViewById(R.id.avatar);
        Assume.notNull(faceView);
        m_faceView = (FaceView) faceView;

        View sender = view.findViewById(R.id.sender);
        Assume.notNull(sender);
        m_sender = (TextView) sender;


        View messageContainer = view.findViewById(R.id.invitation_message_container);
        Assume.notNull(messageContainer);
        m_messageContainer = messageContainer;

        View message = view.findViewById(R.id.invitation_message);
        Assume.notNull(message);
        m_message = (TextView) message;

        View sheetLink = view.findViewById(R.id.invitation_sheet_link);
        Assume.notNull(sheetLink);
        m_sheetLink = (TextView) sheetLink;

        View progressBar = view.findViewById(R.id.progress);
        Assume.notNull(progressBar);
        m_progressBar = (ProgressBar) progressBar;

        View viewContentContainer = view.findViewById(R.id.view_content);
        Assume.notNull(viewContentContainer);
        m_viewContentContainer = viewContentContainer;

        View openSheetButton = view.findViewById(R.id.open_sheet_button);
        Assume.notNull(openSheetButton);
        m_openObjectButton = (Button) openSheetButton;

        View recipientsList = view.findViewById(R.id.recipients_list);
        Assume.notNull(recipientsList);
        m_recipientsList = (TextView) recipientsList;

        // The face view receives the controller's cache before notifyDataChange sets any person on
        // it.
        m_faceView.setBitmapCache(bitmapCache);

        View invitationMessage = view.findViewById(R.id.invitation_text);
        Assume.notNull(invitationMessage);
        m_invitationMessage = (TextView) invitationMessage;

        // A single instance serves all three views. A TextView only dispatches taps to clickable
        // spans, such as the sheet-name link, when it has a movement method that handles them.
        final ClickOnlyMovementMethod movement = new ClickOnlyMovementMethod();
        m_sheetLink.setMovementMethod(movement);
        m_sender.setMovementMethod(movement);
        m_invitationMessage.setMovementMethod(movement);

        m_openObjectButton.setOnClickListener(clickedView -> {
            // The data is read at click time, so a tap before loading finishes, or on a share with
            // no resolvable link, does nothing.
            final SharingInvitationDetailsViewModelData data = m_viewModel.getData();
            if (data == null) {
                return;
            }
            final Intent objectOpenIntent = data.getObjectOpenIntent();
            if (objectOpenIntent == null) {
                return;
            }
            // An intent that no installed app can handle, such as a view intent for an unsupported
            // URL, is logged instead of crashing the screen.
            try {
                context.startActivity(objectOpenIntent);
            }
            catch (ActivityNotFoundException e) {
                Logger.e(e, "Unable to launch link intent");
            }
        });
    }

    @Override
    public void onTransitionStart() {}

    @Override
    public void onTransitionEnd() {}

    @Override
    public void showLoadProgress() {
        m_progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void clearLoadProgress() {
        m_progressBar.setVisibility(GONE);
    }

    @Override
    public void notifyDataChange() {
        // The subject comes from the summary and is set even while the data is still null.
        m_subject.setText(m_viewModel.getSubject());
        final SharingInvitationDetailsViewModelData data = m_viewModel.getData();

        if (data != null) {
            m_viewContentContainer.setVisibility(VISIBLE);

            final SummaryViewModel summaryViewModel = data.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());
            m_sender.setText(data.getUserName());

            // The person is set first; when the single user has a custom profile image, that image
            // is applied on top.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(), false);
            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null) {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }

            m_sheetLink.setText(data.getClickableSheetName());

            // The icon goes on the start side, so it is on the left in left-to-right layouts and
            // on the right in right-to-left ones.
            m_sheetLink.setCompoundDrawablesRelativeWithIntrinsicBounds(data.getLinkIcon(), null, null, null);
            m_openObjectButton.setText(data.getLinkButtonCaption());

            String recipientsMessageText = data.getRecipientsMessage();
            // The recipients text is null unless the share had more than one recipient, and then
            // the line is hidden.
            if (recipientsMessageText != null) {
                m_recipientsList.setText(recipientsMessageText);
                m_recipientsList.setVisibility(VISIBLE);
            } else {
                m_recipientsList.setVisibility(GONE);
            }
            CharSequence invitationMessage = data.getInvitationMessage();
            if (invitationMessage != null) {
                m_invitationMessage.setText(invitationMessage);
                m_invitationMessage.setVisibility(VISIBLE);
            } else {
                m_invitationMessage.setVisibility(GONE);
            }

            // A blank summary message hides the whole container instead of showing an empty box.
            if (StringUtil.isBlank(m_viewModel.getMessage())) {
                m_messageContainer.setVisibility(GONE);
            }
            else {
                m_messageContainer.setVisibility(VISIBLE);
                m_message.setText(m_viewModel.getMessage());
            }
        }
        else {
            // Without data, everything except the subject stays hidden.
            m_viewContentContainer.setVisibility(GONE);
        }
    }
}
