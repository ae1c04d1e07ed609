/*
 * Displays a notification's details from the UnsupportedDetailsViewModel it is given: a title, a
 * timestamp, an optional message, and an open button that sends the notification's action URL to
 * whichever activity handles ACTION_VIEW. The constructor inflates the layout into this frame and
 * keeps its child views, so notifyDataChange can later fill the fields or hide the content
 * container depending on whether the view model holds data. The progress methods only toggle the
 * progress bar, and the transition callbacks do nothing.
 */
package com.cytefen.android.activity.homenew.notifications.details.unsupported;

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
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.notifications.UnsupportedNotificationContent;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.HtmlUtil;

/**
 * The type Unsupported details view.
 */
@SuppressLint("ViewConstructor")
public class UnsupportedDetailsView extends FrameLayout implements DetailsViewInterface {
    /**
     * The same instance the controller holds, read again on each data change and each button tap
     * rather than copied.
     */
    private final UnsupportedDetailsViewModel m_viewModel;
    private final TextView m_title;
    private final TextView m_timestamp;
    private final TextView m_summary;
    private final ProgressBar m_progressBar;
    private final View m_viewContentContainer;

    /**
     * Instantiates a new Unsupported details view.
     *
     * @param context the context
     * @param viewModel the unsupported type view model
     */
    public UnsupportedDetailsView(final Context context, UnsupportedDetailsViewModel viewModel) {
        super(context);
        m_viewModel = viewModel;
        final LayoutInflater li = LayoutInflater.from(context);
        // Passing this frame as the root with attachToRoot true returns the frame itself, so the
        // lookups below search the inflated children.
        final View view = li.inflate(R.layout.view_notification_unsupported_detail, this, true);
        final View title = view.findViewById(R.id.notification_title);
        Assume.notNull(title);
        m_title = (TextView) title;
        final View timestamp = view.findViewById(R.id.notification_timestamp);
        Assume.notNull(timestamp);
        m_timestamp = (TextView) timestamp;
        final View summary = view.findViewById(R.id.notification_summary);
        Assume.notNull(summary);
        m_summary = (TextView) summary;
        final View progressBar = view.findViewById(R.id.loadProgress);
        Assume.notNull(progressBar);
        m_progressBar = (ProgressBar) progressBar;
        final View contentContainer = view.findViewById(R.id.contentContainer);
        Assume.notNull(contentContainer);
        m_viewContentContainer = contentContainer;

        // Open button click
        view.findViewById(R.id.open_button).setOnClickListener(v -> {
            // Data is read at tap time, so a tap while the view model holds no data does nothing
            // and reports no metric.
            UnsupportedDetailsViewModelData data = m_viewModel.getData();
            if (data == null) { return; }
            // The metric is reported before the intent is tried, so it also counts taps where no
            // app can open the URL.
            MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.EXTERNAL_FORM_BUTTON_TAPPED));
            // The cast requires the notification content to be UnsupportedNotificationContent; any
            // other content type throws ClassCastException here.
            UnsupportedNotificationContent notificationContent = (UnsupportedNotificationContent) data.getNotification().getContent();
            Uri uri = notificationContent.getActionUrl();
            // An implicit ACTION_VIEW intent lets the system choose a handler by the URL's scheme,
            // for example a browser for an https link.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ane) {
                // With no matching activity, the exception is only reported and swallowed, so the
                // screen stays as it was.
                AppController.getInstance().getMetricsReporter().reportException(ane, false, "No activity found to handle type.");
            }
        });
    }

    @Override
    public void onTransitionStart() {
        //no-op
    }

    @Override
    public void onTransitionEnd() {
        //no-op
    }

    @Override
    public void showLoadProgress() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearLoadProgress() {
        // GONE rather than INVISIBLE also frees the bar's layout space once loading ends.
        m_progressBar.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataChange() {
        // A null result hides the whole content container instead of clearing each field.
        final UnsupportedDetailsViewModelData data = m_viewModel.getData();
        if (data != null) {
            m_viewContentContainer.setVisibility(View.VISIBLE);
            // set title
            m_title.setText(HtmlUtil.fromHtml(getContext(), m_viewModel.getSubject(), R.style.NotificationCenter_TextAppearance_Details_Subject));
            // set summary
            m_summary.setText(HtmlUtil.fromHtml(getContext(), m_viewModel.getMessage(), R.style.NotificationCenter_TextAppearance_Details_Message));
            // TextUtils.isEmpty treats null and the empty string alike, so either one hides the
            // summary row; the text is still set first.
            m_summary.setVisibility(TextUtils.isEmpty(m_viewModel.getMessage()) ? GONE : VISIBLE);
            // set timestamp
            m_timestamp.setText(data.getNotificationTimestamp());

        } else {
            m_viewContentContainer.setVisibility(View.GONE);
        }
    }
}
