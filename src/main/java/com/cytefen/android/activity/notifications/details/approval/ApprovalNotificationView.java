/*
 * Shows the details of an approval notification: it fills the subject, sender, face, timestamp,
 * sheet link, recipients, message and unsubscribe text from the view model, and opens the
 * notification's action URL when the action button is tapped. Each refresh reads the view model
 * afresh rather than caching anything, so the refresh methods can be called in any order after
 * construction. When the view model has no data, only the subject stays visible and the content
 * container is hidden. Unsubscribe taps go to the controller, and notifySubscriptionChanged
 * updates the wording afterwards.
 */
package com.cytefen.android.activity.notifications.details.approval;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.notifications.details.NotificationUnsubscribeTextView;
import com.cytefen.android.activity.notifications.details.SummaryViewModel;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;

/**
 * It is built only in code with its controller, view model and cache, so it lacks the standard
 * inflation constructors and the lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public final class ApprovalNotificationView extends FrameLayout implements DetailsViewInterface
{
    public final ApprovalDetailsViewModel m_viewModel;
    public final ApprovalDetailsController m_controller;

    public final TextView m_subject;
    public final TextView m_sender;
    public final TextView m_timestamp;
    public final TextView m_message;
    public final TextView m_sheetLink;
    public final TextView m_recipientsList;

    public final FaceView m_faceView;
    public final ProgressBar m_progressBar;
    public final NotificationUnsubscribeTextView m_unsubscribe;

    public final View m_viewContentContainer;
    public final View m_messageContainer;

    public ApprovalNotificationView(Context context, ApprovalDetailsController controller, ApprovalDetailsViewModel viewModel, BitmapCache bitmapCache) {
        super(context);

        m_controller = controller;
        m_viewModel = viewModel;

        // With attachToRoot true the returned view is this FrameLayout itself, so the lookups
        // below search its newly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_approval_details, this, true);


        m_subject = Assume.notNull((TextView)view.findViewById(R.id.subject));
        m_timestamp = Assume.notNull((TextView)view.findViewById(R.id.timestamp));
        m_faceView = Assume.notNull((FaceView)view.findViewById(R.id.face));
        m_sender = Assume.notNull((TextView)view.findViewById(R.id.username));
        m_message = Assume.notNull((TextView)view.findViewById(R.id.message));
        m_sheetLink = Assume.notNull((TextView)view.findViewById(R.id.sheet_link));
        m_progressBar = Assume.notNull((ProgressBar)view.findViewById(R.id.progressBar));
        m_viewContentContainer = Assume.notNull(view.findViewById(R.id.content_container));
        m_unsubscribe = Assume.notNull((NotificationUnsubscribeTextView)view.findViewById(R.id.unsubscribe));
        m_messageContainer = Assume.notNull(view.findViewById(R.id.message_container));
        m_recipientsList = Assume.notNull((TextView)view.findViewById(R.id.recipients_list));

        Button goToFormButton = (Button)view.findViewById(R.id.notification_detail_view_action_button);
        goToFormButton.setOnClickListener(v -> {
            // Data is read at tap time rather than captured here, so the button follows the latest
            // load; a tap before any data arrives does nothing.
            ApprovalDetailsViewModelData data = m_viewModel.getData();

            if (data != null) {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_FORM_BUTTON_TAPPED));
                // The content is cast to approval content, so any other content type would throw
                // ClassCastException here.
                Uri url = ((ApprovalsNotificationContent)data.getNotification().getContent()).getActionUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                try {
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    Logger.e(ex, "Could not start ACTION_VIEW Activity for update form uri " + url);
                }
            }
        });

        m_faceView.setBitmapCache(bitmapCache);

        // One movement-method instance serves both text views that carry links.
        ClickOnlyMovementMethod movementMethod = new ClickOnlyMovementMethod();
        m_sheetLink.setMovementMethod(movementMethod);
        m_unsubscribe.setMovementMethod(movementMethod);
        m_unsubscribe.setSubscriptionText(R.string.notification_not_subscribed_approval, R.string.notification_unsubscribe_approval_request);
        // Unsubscribe taps are handed straight to the controller's unsubscribe method.
        m_unsubscribe.setListener(controller::unsubscribe);
    }

    @Override
    public void showLoadProgress() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearLoadProgress() {
        m_progressBar.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataChange()  {
        // The subject is set before the null check, so it is the one field that still shows when
        // the content container is hidden.
        m_subject.setText(m_viewModel.getSubject());
        ApprovalDetailsViewModelData modelData = m_viewModel.getData();
        if (modelData != null) {
            m_viewContentContainer.setVisibility(View.VISIBLE);

            SummaryViewModel summaryViewModel = modelData.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());
            m_sender.setText(modelData.getUserName());
            // The face first shows the person, and the custom profile bitmap then replaces it only
            // when one exists.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(), false);
            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null) {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }

            m_sheetLink.setText(modelData.getClickableSheetName());

            // The unsubscribe text appears only for recurrent requests, and its wording depends on
            // whether the user is currently subscribed.
            if (m_viewModel.getData().isRecurrent()) {
                m_unsubscribe.setUnsubscribeText(m_viewModel.getData().isSubscribed());
                m_unsubscribe.setVisibility(View.VISIBLE);
            } else {
                m_unsubscribe.setVisibility(View.GONE);
            }

            String recipientsMessage = modelData.getRecipientsMessage();
            // Only null hides the list; an empty string would still make it visible.
            if (recipientsMessage != null) {
                m_recipientsList.setText(recipientsMessage);
                m_recipientsList.setVisibility(VISIBLE);
            } else {
                m_recipientsList.setVisibility(GONE);
            }

            // A blank message hides the whole message container, not just the text view.
            if (StringUtil.isBlank(m_viewModel.getMessage())) {
                m_messageContainer.setVisibility(View.GONE);
            } else {
                m_messageContainer.setVisibility(View.VISIBLE);
                m_message.setText(m_viewModel.getMessage());
            }
        } else {
            m_viewContentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * If the data has gone away, this falls back to a full refresh. Otherwise only the unsubscribe
     * wording changes, and its visibility stays as notifyDataChange left it.
     */
    public void notifySubscriptionChanged() {
        ApprovalDetailsViewModelData modelData = m_viewModel.getData();
        if (modelData == null) {
            notifyDataChange();
        } else {
            m_unsubscribe.setUnsubscribeText(modelData.isSubscribed());
        }
    }
}
