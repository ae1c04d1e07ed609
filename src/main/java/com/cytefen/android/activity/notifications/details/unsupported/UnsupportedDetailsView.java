/*
 * Detail screen for a notification with unsupported content. It inflates its layout into itself
 * and toggles a progress bar through showLoadProgress and clearLoadProgress. On notifyDataChange
 * it fills the title, summary and timestamp from the shared view model, or hides the content when
 * no data is loaded. Its action button reports a metrics event and then opens the notification's
 * action URL in whatever activity handles ACTION_VIEW; if none exists, it reports the exception
 * instead.
 */
package com.cytefen.android.activity.notifications.details.unsupported;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.notifications.details.DetailsViewInterface;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.notifications.UnsupportedNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;

/**
 * The constructor takes a view model rather than the standard (Context, AttributeSet) pair, so
 * this view is built in code and never inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class UnsupportedDetailsView extends FrameLayout implements DetailsViewInterface
{
    public final UnsupportedDetailsViewModel m_viewModel;
    public final TextView m_title;
    public final TextView m_timestamp;
    public final TextView m_summary;
    public final ProgressBar m_progressBar;
    public final View m_viewContentContainer;

    public UnsupportedDetailsView(Context context, UnsupportedDetailsViewModel viewModel)
    {
        super(context);
        m_viewModel = viewModel;
        // With attachToRoot true, the layout becomes a child of this FrameLayout and inflate
        // returns this frame, so the lookups below search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_notification_unsupported_detail, this, true);
        m_title = Assume.notNull((TextView) view.findViewById(R.id.title));
        m_timestamp = Assume.notNull((TextView) view.findViewById(R.id.timestamp));
        m_summary = Assume.notNull((TextView) view.findViewById(R.id.summary));
        m_progressBar = Assume.notNull((ProgressBar) view.findViewById(R.id.progressBar));
        m_viewContentContainer = Assume.notNull(view.findViewById(R.id.content_container));

        // Data is read at tap time, not at construction, so a tap before loading finishes does
        // nothing.
        view.findViewById(R.id.notification_detail_view_action_button).setOnClickListener(clickedView -> {
            UnsupportedDetailsViewModelData data = m_viewModel.getData();
            if (data != null)
            {
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_FORM_BUTTON_TAPPED));
                // The cast holds only while the loaded notification carries
                // UnsupportedNotificationContent.
                Uri actionUri = ((UnsupportedNotificationContent) data.getNotification().getContent()).getActionUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, actionUri);

                try
                {
                    // When no installed app handles the URI, startActivity throws
                    // ActivityNotFoundException; it is caught and reported so the tap does not
                    // crash the screen.
                    getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    AppController.getInstance().getMetricsReporter().reportException(e, "No activity found to handle type.");
                }
            }
        });
    }

    /**
     * shows progress while model is loading
     * this call may be ignored if implementation doesn't need progress indicator (for instance, if model loads fast)
     */
    @Override
    public void showLoadProgress()
    {
        m_progressBar.setVisibility(VISIBLE);
    }

    /**
     * clears progress indicated by {@link #showLoadProgress}
     */
    @Override
    public void clearLoadProgress()
    {
        m_progressBar.setVisibility(GONE);
    }

    /**
     * Data model has just been loaded, need to refresh the UI
     * subscribers should reset all previously information about view and rebind everything
     */
    @Override
    public void notifyDataChange()
    {
        UnsupportedDetailsViewModelData data = m_viewModel.getData();
        if (data != null)
        {
            m_viewContentContainer.setVisibility(VISIBLE);
            // Subject and message are rendered from HTML with separate text appearances.
            // getSubject and getMessage dereference getData without a check, so they are called
            // only inside this non-null branch.
            m_title.setText(HtmlUtil.fromHtml(getContext(), m_viewModel.getSubject(),
                    R.style.NotificationCenter_TextAppearance_Details_Subject));
            m_summary.setText(HtmlUtil.fromHtml(getContext(), m_viewModel.getMessage(),
                    R.style.NotificationCenter_TextAppearance_Details_Message));
            // An empty or null message hides the summary line rather than leaving a blank gap.
            m_summary.setVisibility(TextUtils.isEmpty(m_viewModel.getMessage()) ? GONE : VISIBLE);
            m_timestamp.setText(data.getNotificationTimestamp());
        }
        else
        {
            // With no data loaded, the whole content container is hidden, while the progress bar
            // stays under the load methods' control.
            m_viewContentContainer.setVisibility(GONE);
        }
    }

}
