/*
 * Displays the details of an update-request notification. The constructor inflates the layout,
 * looks up the child views, and wires up the form button and the unsubscribe link.
 * notifyDataChange then fills every view from the view model. When the view model's data is null,
 * only the subject is filled and the whole content container is hidden. showLoadProgress and
 * clearLoadProgress only toggle the spinner. notifySubscriptionChanged refreshes just the
 * unsubscribe text when data is present.
 */
package com.cytefen.android.activity.homenew.notifications.details.updaterequest;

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

import androidx.annotation.NonNull;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.activity.homenew.notifications.details.NotificationUnsubscribeTextView;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.notifications.UpdateRequestNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.contacts.views.FaceView;

@SuppressLint("ViewConstructor")
final class UpdateRequestNotificationView extends FrameLayout implements DetailsViewInterface
{
    @NonNull private final UpdateRequestDetailsController m_controller;

    @NonNull private final UpdateDetailsViewModel m_viewModel;

    // Basic data views
    @NonNull private final TextView m_subject;
    @NonNull private final TextView m_timestamp;
    @NonNull private final FaceView m_faceView;
    @NonNull private final TextView m_sender;

    // Message
    @NonNull private final View m_messageContainer;
    @NonNull private final TextView m_message;

    // Navigation and loading
    @NonNull private final TextView m_sheetLink;
    @NonNull private final ProgressBar m_progressBar;
    @NonNull private final View m_viewContentContainer;

    // Subscription-related
    @NonNull private final NotificationUnsubscribeTextView m_unsubscribe;

    @NonNull private final TextView m_recipientsList;

    UpdateRequestNotificationView(@NonNull Context context, @NonNull UpdateRequestDetailsController controller,
        @NonNull UpdateDetailsViewModel viewModel, @NonNull BitmapCache bitmapCache)
    {
        super(context);
        m_controller = controller;
        m_viewModel = viewModel;

        // Passing this as the parent with attachToRoot true makes the inflated views children of
        // this FrameLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_notification_update_details, this, true);

        // Each lookup is followed by Assume.notNull because every view field is declared @NonNull.
        m_subject = findViewById(R.id.subject);
        Assume.notNull(m_subject);

        m_timestamp = findViewById(R.id.summary_timestamp_human);
        Assume.notNull(m_timestamp);

        m_faceView = findViewById(R.id.summary_row_from_photo);
        Assume.notNull(m_faceView);

        m_sender = findViewById(R.id.summary_row_from_info);
        Assume.notNull(m_sender);

        m_message = findViewById(R.id.summary_row_subject);
        Assume.notNull(m_message);

        m_sheetLink = findViewById(R.id.summary_row_sheet_info);
        Assume.notNull(m_sheetLink);

        m_progressBar = findViewById(R.id.activity_progress_spinner);
        Assume.notNull(m_progressBar);

        m_viewContentContainer = findViewById(R.id.content_container);
        Assume.notNull(m_viewContentContainer);

        m_unsubscribe = findViewById(R.id.unsubscribe_container);
        Assume.notNull(m_unsubscribe);

        m_messageContainer = findViewById(R.id.summary_row_subject_block);
        Assume.notNull(m_messageContainer);

        m_recipientsList = findViewById(R.id.update_request_summary_row_recipients_info);
        Assume.notNull(m_recipientsList);

        Button button = findViewById(R.id.details_form_button);
        // The listener reads the view model's data at tap time, so a tap before the data has
        // loaded does nothing at all: no metric and no launch.
        button.setOnClickListener(v -> {
            UpdateRequestDetailsViewModelData data = m_viewModel.getData();
            if (data != null)
            {
                // The metric is reported before the launch attempt, so a tap is counted even when
                // no app can open the URL.
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(
                    Action.EXTERNAL_FORM_BUTTON_TAPPED));
                // The cast means the notification content must be an
                // UpdateRequestNotificationContent whenever data is present.
                final Uri formUri = ((UpdateRequestNotificationContent) data.getNotification().getContent()).getActionUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, formUri);
                try
                {
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // A missing handler is only logged, and the user gets no visible feedback.
                    Logger.e(e, "Could not start ACTION_VIEW Activity for update form uri " + formUri);
                }
            }
        });

        m_faceView.setBitmapCache(bitmapCache);

        // One movement method instance is shared by the sender, sheet link and unsubscribe views,
        // so that links inside them react to taps.
        final ClickOnlyMovementMethod movement = new ClickOnlyMovementMethod();
        m_sender.setMovementMethod(movement);
        m_sheetLink.setMovementMethod(movement);
        m_unsubscribe.setMovementMethod(movement);
        // Unsubscribe taps are handed to the controller rather than handled here.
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
        // The subject is set before the null check, so it shows even while the rest of the content
        // is hidden.
        m_subject.setText(m_viewModel.getSubject());

        final UpdateRequestDetailsViewModelData data = m_viewModel.getData();
        if (data != null)
        {
            m_viewContentContainer.setVisibility(VISIBLE);
            final SummaryViewModel summaryViewModel = data.getSummaryViewModel();
            m_timestamp.setText(summaryViewModel.getRelativeTimestamp());
            m_sender.setText(data.getUserName());
            // The face is first set from the single user's person, then replaced by the custom
            // profile image only when one exists.
            m_faceView.setPerson(summaryViewModel.getUserListViewModel().getSingleUser().getPerson(), false);
            if (summaryViewModel.getUserListViewModel().getSingleUser().getCustomProfileImage() != null)
            {
                summaryViewModel.getUserListViewModel().getSingleUser().applyBitmapToFaceView(m_faceView);
            }
            m_sheetLink.setText(data.getClickableSheetName());
            // The unsubscribe row appears only for subscriptions. A recurring update request gets
            // the recurring title and caption, and any other subscription gets the plain
            // subscription pair.
            if (m_viewModel.getData().isSubscription())
            {
                m_unsubscribe.setVisibility(VISIBLE);
                if (data.isRecurringUpdateRequest())
                {
                    m_unsubscribe.setSubscriptionText(R.string.unsubscribe_title_recurring,
                        R.string.unsubscribe_caption_recurring);
                }
                else
                {
                    m_unsubscribe.setSubscriptionText(R.string.unsubscribe_title_subscription,
                        R.string.unsubscribe_caption_subscription);
                }
                // The link text follows the current subscribed state, so the same row can show
                // either the subscribed or the unsubscribed wording.
                m_unsubscribe.setUnsubscribeText(m_viewModel.getData().isSubscribed());
            }
            else
            {
                m_unsubscribe.setVisibility(GONE);
            }

            // A null recipients message hides the row entirely instead of showing empty text.
            final String recipientsMessage = data.getRecipientsMessage();
            if (recipientsMessage != null)
            {
                m_recipientsList.setText(recipientsMessage);
                m_recipientsList.setVisibility(VISIBLE);
            }
            else
            {
                m_recipientsList.setVisibility(GONE);
            }

            // When the message is blank, the whole message block is hidden; text is set only when
            // the block is made visible.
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
     * Refreshes the view after a subscription change. With data present, only the unsubscribe text
     * is updated. With no data, it falls back to a full notifyDataChange, which leaves just the
     * subject showing and the content container hidden.
     */
    void notifySubscriptionChanged()
    {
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

    /**
     * This view needs no work at the start or end of a transition.
     */
    @Override public void onTransitionStart()
    {
    }

    @Override public void onTransitionEnd()
    {
    }
}
