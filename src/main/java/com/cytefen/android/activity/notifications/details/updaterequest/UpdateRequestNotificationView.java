/*
 * Renders the update-request detail screen from the shared view model. The constructor inflates
 * the layout, looks up its views, wires the action button to open the form URL and routes the
 * unsubscribe link to the controller. notifyDataChange fills the subject, timestamp, sender face
 * and name, sheet link, unsubscribe text, recipients and message when data is loaded, and hides
 * the content otherwise. notifySubscriptionChanged refreshes only the unsubscribe text once the
 * controller's unsubscribe completes, and showLoadProgress and clearLoadProgress toggle the
 * progress bar.
 */
package com.cytefen.android.activity.notifications.details.updaterequest;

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
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;

/**
 * Implements the view associated with the Update Request detail screen
 */
@SuppressLint("ViewConstructor")
public final class UpdateRequestNotificationView extends FrameLayout implements DetailsViewInterface
{
    public final UpdateRequestDetailsController m_controller;
    public final UpdateDetailsViewModel m_viewModel;
    public final TextView m_subject;
    public final TextView m_timestamp;
    public final TextView m_sheetLink;
    public final FaceView m_faceView;
    public final TextView m_sender;
    public final TextView m_message;
    public final ProgressBar m_progressBar;
    public final View m_viewContentContainer;
    public final NotificationUnsubscribeTextView m_unsubscribe;
    public final View m_messageContainer;
    public final TextView m_recipientsList;

    public UpdateRequestNotificationView(final Context context, final UpdateRequestDetailsController controller,
                                         final UpdateDetailsViewModel viewModel, final BitmapCache bitmapCache)
    {
        super(context);
        m_controller = controller;
        m_viewModel = viewModel;
        // With attachToRoot true, the layout is added to this frame and the returned view is this
        // frame, so the lookups below find its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_update_details, this, true);

        m_subject = Assume.notNull((TextView) view.findViewById(R.id.subject));
        m_timestamp = Assume.notNull((TextView) view.findViewById(R.id.timestamp));
        m_faceView = Assume.notNull((FaceView) view.findViewById(R.id.face));
        m_sender = Assume.notNull((TextView) view.findViewById(R.id.username));
        m_message = Assume.notNull((TextView) view.findViewById(R.id.message));
        m_sheetLink = Assume.notNull((TextView) view.findViewById(R.id.sheet_link));
        m_progressBar = Assume.notNull((ProgressBar) view.findViewById(R.id.progressBar));
        m_viewContentContainer = Assume.notNull(view.findViewById(R.id.content_container));
        m_unsubscribe = Assume.notNull((NotificationUnsubscribeTextView) view.findViewById(R.id.unsubscribe));
        m_messageContainer = Assume.notNull(view.findViewById(R.id.message_container));
        m_recipientsList = Assume.notNull((TextView) view.findViewById(R.id.recipients_list));

        // This lookup is not wrapped in Assume.notNull, so the layout must contain the button or
        // setOnClickListener fails.
        Button button = (Button) view.findViewById(R.id.notification_detail_view_action_button);
        // Data is read at tap time, so a tap before loading does nothing, and the content cast
        // holds only for update-request notifications.
        button.setOnClickListener(clickedView -> {
            UpdateRequestDetailsViewModelData data = m_viewModel.getData();
            if (data != null)
            {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_FORM_BUTTON_TAPPED));
                Uri actionUri = ((UpdateRequestNotificationContent) data.getNotification().getContent()).getActionUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, actionUri);

                try
                {
                    // A missing handler is logged and swallowed, so the tap cannot crash the
                    // screen.
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Logger.e(e, "Could not start ACTION_VIEW Activity for update form uri " + actionUri);
                }
            }
        });

        // The face view draws through the controller's cache, which the controller releases in
        // onDestroy.
        m_faceView.setBitmapCache(bitmapCache);

        // One movement method is shared by the three text views that carry spans, such as the
        // sheet link, so those spans can take clicks.
        ClickOnlyMovementMethod movementMethod = new ClickOnlyMovementMethod();
        m_sender.setMovementMethod(movementMethod);
        m_sheetLink.setMovementMethod(movementMethod);
        m_unsubscribe.setMovementMethod(movementMethod);
        // A tap calls the controller, which ignores it when no data is loaded or the user is
        // already unsubscribed.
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
        // The subject comes from the summary held since construction, so it is set even while data
        // is absent.
        m_subject.setText(m_viewModel.getSubject());

        UpdateRequestDetailsViewModelData data = m_viewModel.getData();
        if (data != null)
        {
            m_viewContentContainer.setVisibility(VISIBLE);
            SummaryViewModel summaryViewModel = data.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());
            m_sender.setText(data.getUserName());

            // The face first shows the summary's single user; a custom profile image, when
            // present, is then applied to the same face view.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(),
                    false);

            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null)
            {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }

            m_sheetLink.setText(data.getClickableSheetName());

            // A non-subscription request hides the unsubscribe link. A subscription picks its
            // texts by kind, scheduled for recurring requests or automated otherwise, and then
            // shows the variant matching the current subscribed flag.
            if (!m_viewModel.getData().isSubscription())
            {
                m_unsubscribe.setVisibility(GONE);
            }
            else
            {
                m_unsubscribe.setVisibility(VISIBLE);

                if (data.isRecurringUpdateRequest())
                {
                    m_unsubscribe.setSubscriptionText(R.string.notification_not_subscribed_scheduled_update_request,
                            R.string.notification_unsubscribe_scheduled_update_request);
                }
                else
                {
                    m_unsubscribe.setSubscriptionText(R.string.notification_not_subscribed_automated_update_request,
                            R.string.notification_unsubscribe_automated_update_request);
                }

                m_unsubscribe.setUnsubscribeText(m_viewModel.getData().isSubscribed());
            }

            // Null for one or fewer recipients, which hides the line.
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

            // A blank message hides its whole container instead of showing an empty box.
            if (StringUtil.isBlank(m_viewModel.getMessage()))
            {
                m_messageContainer.setVisibility(GONE);
            }
            else
            {
                m_messageContainer.setVisibility(VISIBLE);
                m_message.setText(m_viewModel.getMessage());
            }
        }
        else
        {
            m_viewContentContainer.setVisibility(GONE);
        }
    }

    /**
     * Update the UI based on new subscription status (i.e. the user has just unsubscribed from this notification)
     */
    public void notifySubscriptionChanged()
    {
        // If data is gone, a full rebind hides the content; otherwise only the unsubscribe text
        // changes, and the rest of the bound UI is left as it was.
        UpdateRequestDetailsViewModelData data = m_viewModel.getData();
        if (data == null)
        {
            notifyDataChange();
        }
        else
        {
            m_unsubscribe.setUnsubscribeText(data.isSubscribed());
        }
    }
}
