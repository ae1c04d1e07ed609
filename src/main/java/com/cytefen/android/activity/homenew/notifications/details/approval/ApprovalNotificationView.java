/*
 * Lays out an approval notification's details and fills the widgets from the view model. The
 * constructor inflates the layout into this FrameLayout, looks up each child, and wires up three
 * actions: the open-form button, the sheet link and the unsubscribe link, which calls back into
 * the controller. The controller drives the rest through showLoadProgress, clearLoadProgress and
 * notifyDataChange. While the data is null, only the subject is filled and the content container
 * stays hidden. After an unsubscribe, notifySubscriptionChanged refreshes just the link text
 * instead of rebinding everything.
 */
package com.cytefen.android.activity.homenew.notifications.details.approval;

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
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.homenew.notifications.details.NotificationUnsubscribeTextView;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.notifications.ApprovalsNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.contacts.views.FaceView;

/**
 * The constructor needs the controller, view model and cache, so this view cannot be inflated from
 * XML through the standard constructors; the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
final class ApprovalNotificationView extends FrameLayout implements DetailsViewInterface
{
    private final TextView m_subject;
    private final TextView m_message;
    private final TextView m_timestamp;

    private final View m_messageContainer;

    private final View m_viewContentContainer;
    private final ProgressBar m_progressBar;

    private final ApprovalDetailsController m_controller;
    private final ApprovalDetailsViewModel m_viewModel;

    private final FaceView m_faceView;
    private final TextView m_sender;
    private final TextView m_sheetLink;
    private final NotificationUnsubscribeTextView m_unsubscribe;
    private final TextView m_recipientsList;


    ApprovalNotificationView(Context context, ApprovalDetailsController controller, ApprovalDetailsViewModel viewModel, BitmapCache bitmapCache)
    {
        super(context);

        m_controller = controller;
        m_viewModel = viewModel;

        // With attachToRoot true, the layout's children are added to this FrameLayout and root is
        // this view itself.
        View root = LayoutInflater.from(getContext())
            .inflate(R.layout.view_notification_approval_details, this, true);

        m_subject = root.findViewById(R.id.notification_details_subject);
        Assume.notNull(m_subject);
        m_timestamp = root.findViewById(R.id.notification_details_timestamp);
        Assume.notNull(m_timestamp);
        m_faceView = root.findViewById(R.id.face_view);
        Assume.notNull(m_faceView);
        m_sender = root.findViewById(R.id.notification_details_sender);
        Assume.notNull(m_sender);

        m_message = root.findViewById(R.id.notification_details_message);
        Assume.notNull(m_message);
        m_sheetLink = root.findViewById(R.id.notification_details_sheet_link);
        Assume.notNull(m_sheetLink);
        m_progressBar = root.findViewById(R.id.progress_bar);
        Assume.notNull(m_progressBar);
        m_viewContentContainer = root.findViewById(R.id.notification_details_approval_content);
        Assume.notNull(m_viewContentContainer);

        m_unsubscribe = root.findViewById(R.id.notification_details_approval_unsubscribe);
        Assume.notNull(m_unsubscribe);
        m_messageContainer = root.findViewById(R.id.notification_details_approval_message_container);
        Assume.notNull(m_messageContainer);

        m_recipientsList = root.findViewById(R.id.notification_details_recipient_list);
        Assume.notNull(m_recipientsList);

        Button openForm = root.findViewById(R.id.notification_details_approval_open_form_button);
        // The tap is ignored until the data has loaded. The metric is reported before the launch,
        // so it is counted even if no app can open the URI. In that case the
        // ActivityNotFoundException is logged and the user sees nothing.
        openForm.setOnClickListener(v -> {
            ApprovalDetailsViewModelData data = m_viewModel.getData();

            if (data != null)
            {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_FORM_BUTTON_TAPPED));

                Uri uri = ((ApprovalsNotificationContent) data.getNotification().getContent()).getActionUrl();

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Logger.e(e, "Could not start ACTION_VIEW Activity for update form uri " + uri);
                }
            }
        });

        // The face view loads bitmaps through the cache that the controller owns and later
        // releases.
        m_faceView.setBitmapCache(bitmapCache);

        // Both link views share one movement method so the spans in their text can receive taps.
        ClickOnlyMovementMethod linkMethod = new ClickOnlyMovementMethod();
        m_sheetLink.setMovementMethod(linkMethod);
        m_unsubscribe.setMovementMethod(linkMethod);
        m_unsubscribe.setSubscriptionText(R.string.notification_unsubscribed, R.string.notification_unsubscribe);
        // A tap calls the controller's unsubscribe, which ignores the tap when the user is already
        // unsubscribed or the data has not loaded.
        m_unsubscribe.setListener(m_controller::unsubscribe);
    }

    @Override
    public void showLoadProgress()
    {
        m_progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void clearLoadProgress()
    {
        m_progressBar.setVisibility(GONE);
    }

    @Override
    public void notifyDataChange()
    {
        // The subject always comes from the summary, so it is set even when the data is still
        // null.
        m_subject.setText(m_viewModel.getSubject());
        ApprovalDetailsViewModelData data = m_viewModel.getData();

        if (data != null)
        {
            m_viewContentContainer.setVisibility(View.VISIBLE);
            SummaryViewModel summaryViewModel = data.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());

            m_sender.setText(data.getUserName());
            // The person is set first; the custom profile image is applied on top only when the
            // sender has one.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(), false);
            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null)
            {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }

            m_sheetLink.setText(data.getClickableSheetName());

            // For a recurring approval, the link shows the text for the current subscribed state;
            // otherwise it is hidden.
            if (m_viewModel.getData().isRecurrent())
            {
                m_unsubscribe.setUnsubscribeText(m_viewModel.getData().isSubscribed());
                m_unsubscribe.setVisibility(VISIBLE);
            }
            else
            {
                m_unsubscribe.setVisibility(GONE);
            }

            String recipientsMessage = data.getRecipientsMessage();
            if (recipientsMessage != null)
            {
                m_recipientsList.setText(recipientsMessage);
                m_recipientsList.setVisibility(VISIBLE);
            }
            else
            {
                m_recipientsList.setVisibility(GONE);
            }

            // A blank message, such as one made only of spaces, hides the whole message container
            // instead of showing an empty box.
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
            // With no data loaded, everything below the subject stays hidden.
            m_viewContentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * This view does nothing at transition start or end.
     */
    @Override
    public void onTransitionEnd()
    {
    }

    @Override
    public void onTransitionStart()
    {
    }

    /**
     * Only the link text is updated, because subscription is the only thing an unsubscribe
     * changes. If the data has gone, this falls back to a full notifyDataChange, which hides the
     * content.
     */
    void notifySubscriptionChanged()
    {
        ApprovalDetailsViewModelData data = m_viewModel.getData();

        if (data == null)
        {
            notifyDataChange();
            return;
        }

        m_unsubscribe.setUnsubscribeText(data.isSubscribed());
    }
}
