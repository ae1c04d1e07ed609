/*
 * Runs push-notification work one job at a time in the background. The static entry points pack a
 * command code from 1 to 5 and its extras into an Intent and enqueue it under job id 1;
 * onHandleWork reads the code back and calls the matching synchronized instance method. onCreate
 * prepares what those methods use: the token provider, the NotificationManager, AppController and
 * every Channel. An incoming push goes either to a registered NotificationHandler on the main
 * thread, or it updates the session's unseen count and stored badge count and posts a notification
 * tagged with its high-water mark, plus a group summary under id 10. The token provider reports
 * back through TokenProviderDelegate, which subscribes the session with the token or clears it.
 */
package com.cytefen.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.launcher.LauncherActivity;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.Session;
import com.cytefen.android.util.UriUtil;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class NotificationHandlerService extends JobIntentService
{
    /**
     * Process-wide handler slot that can be set from any thread without a job; handleNotification
     * reads it on the worker thread and again on the main thread.
     */
    private static final AtomicReference<NotificationHandler> s_notificiationHandler = new AtomicReference<>();

    /**
     * Each constant pairs a fixed channel id with name and description string resources and an
     * importance; buildNotification picks one from the push category, and only Default uses low
     * importance.
     */
    public enum Channel
    {
        Default("channel.default",
            R.string.default_notification_channel_name,
            R.string.default_notification_channel_description,
            NotificationManager.IMPORTANCE_LOW),

        ChangesAndReminders("channel.changes_reminders",
            R.string.collaboration_notification_channel_name,
            R.string.collaboration_notification_channel_description,
            NotificationManager.IMPORTANCE_DEFAULT),

        UpdateRequests("channel.updates",
            R.string.update_request_notification_channel_name,
            R.string.update_request_notification_channel_description,
            NotificationManager.IMPORTANCE_DEFAULT),

        SharingInvitations("channel.sharing",
            R.string.sharing_notification_channel_name,
            R.string.sharing_notification_channel_description,
            NotificationManager.IMPORTANCE_DEFAULT),

        LicenseRequests("channel.license_requests",
            R.string.license_request_notification_channel_name,
            R.string.license_request_notification_channel_description,
            NotificationManager.IMPORTANCE_DEFAULT);

        /**
         * Public because notification builders need the raw id string, and it must stay stable: a
         * new id registers a separate channel.
         */
        public final String id;
        private final int m_nameId;
        private final int m_descriptionId;
        private final int m_importance;

        Channel(String id, int nameId, int descriptionId, int importance)
        {
            this.id = id;
            m_nameId = nameId;
            m_descriptionId = descriptionId;
            m_importance = importance;
        }

        /**
         * Resolves the strings against the given context and registers the channel; registering an
         * existing id again only refreshes its name and description, so this is repeated on every
         * onCreate.
         */
        void create(Context context, NotificationManager notificationManager)
        {
            NotificationChannel channel = new NotificationChannel(
                id,
                context.getString(m_nameId),
                m_importance);

            channel.setDescription(context.getString(m_descriptionId));

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Both fields are assigned in onCreate and are null before it runs, which is why the provider
     * calls are null-guarded.
     */
    private TokenProvider m_tokenProvider;
    private NotificationManager m_notificationManager;

    /**
     * Called by the token provider; its synchronized methods lock this delegate object, not the
     * service, so they do not exclude the service's own synchronized methods.
     */
    private final TokenProviderDelegate m_providerDelegate = new TokenProviderDelegate()
    {
        @Override
        public synchronized void setToken(String token)
        {
            Session session = AppController.getInstance().getModel().getSession();
            if (session == null)
            {
                // Without a session the token cannot be used, so give it back.
                releaseTokenFromProvider();
                return;
            }

            // The subscription data is built by the provider at the moment the token arrives and
            // is sent together with it.
            session.subscribeToPushNotifications(m_tokenProvider.createSubscriptionData(), token);
        }

        @Override
        public synchronized void clearToken()
        {
            // Dropping the token also cancels every notification this app has posted, even when
            // there is no session to update.
            m_notificationManager.cancelAll();

            Session session = AppController.getInstance().getModel().getSession();
            if (session != null)
            {
                session.removePushNotificationToken();
            }
        }
    };

    /**
     * The order matters: onHandleWork relies on AppController.getInstance() and on the channels,
     * so both are set up before any queued work runs.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        m_tokenProvider = new GoogleNotifications.GoogleTokenProvider(this, m_providerDelegate);
        m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AppController.init(this);

        for (Channel channel : Channel.values())
        {
            channel.create(this, m_notificationManager);
        }
    }

    /**
     * Command 1. Every entry point uses the same job id 1, so the commands are handled one at a
     * time on a background thread rather than in the caller's thread.
     */
    public static void obtainToken(Context context)
    {
        Intent intent = new Intent(context, NotificationHandlerService.class);
        intent.putExtra("command", 1);

        enqueueWork(context, NotificationHandlerService.class, 1, intent);
    }

    /**
     * Command 2; releases the token through the provider, which reports back through clearToken.
     */
    public static void discardToken(Context context)
    {
        Intent intent = new Intent(context, NotificationHandlerService.class);
        intent.putExtra("command", 2);

        enqueueWork(context, NotificationHandlerService.class, 1, intent);
    }

    /**
     * Takes effect at once; passing null makes later pushes fall back to system notifications.
     */
    public static void setNotificationHandler(NotificationHandler notificiationHandler)
    {
        // No need for enqueue.
        s_notificiationHandler.set(notificiationHandler);
    }

    /**
     * Command 3; id is the high-water mark that was used as the notification's tag when it was
     * posted.
     */
    public static void removeNotification(Context context, long id)
    {
        Intent intent = new Intent(context, NotificationHandlerService.class);
        intent.putExtra("command", 3);
        intent.putExtra("id", id);

        enqueueWork(context, NotificationHandlerService.class, 1, intent);
    }

    /**
     * Command 4; cancels everything, the summary included.
     */
    public static void removeAllNotifications(Context context)
    {
        Intent intent = new Intent(context, NotificationHandlerService.class);
        intent.putExtra("command", 4);

        enqueueWork(context, NotificationHandlerService.class, 1, intent);
    }

    /**
     * Command 5. The arrival timestamp is taken here, at enqueue time, so any delay before the job
     * runs does not shift it; the high-water mark travels under the "id" key.
     */
    static void handleNotification(Context context, String header, String title, String message, String type, long notificationsHwm, int badgeCount)
    {
        // Put all the information dug out of the push payload into an Intent for
        // the processing in onHandleWork.
        Intent intent = new Intent(context, NotificationHandlerService.class);
        intent.putExtra("command", 5);
        intent.putExtra("header", header);
        intent.putExtra("contentTitle", title);
        intent.putExtra("contentText", message);
        intent.putExtra("category", type);
        intent.putExtra("id", notificationsHwm);
        intent.putExtra("arrivalTimestamp", System.currentTimeMillis());
        intent.putExtra("badgeCount", badgeCount);

        enqueueWork(context, NotificationHandlerService.class, 1, intent);
    }

    /**
     * A missing or unknown command reads as 0 or falls through, and nothing happens; missing
     * numeric extras default to 0.
     */
    @Override
    protected void onHandleWork(Intent intent)
    {
        switch (intent.getIntExtra("command", 0))
        {
            case 1:
                Logger.i("NotificationHandlerService.ObtainToken command received");
                obtainToken();
                break;

            case 2:
                discardToken();
                break;

            case 3:
                removeNotification(intent.getLongExtra("id", 0));
                break;

            case 4:
                removeAllNotifications();
                break;

            case 5:
                handleNotification(
                    intent.getStringExtra("header"),
                    intent.getStringExtra("contentTitle"),
                    intent.getStringExtra("contentText"),
                    intent.getStringExtra("category"),
                    intent.getLongExtra("id", 0),
                    intent.getLongExtra("arrivalTimestamp", 0),
                    intent.getIntExtra("badgeCount", 0));

                break;
        }
    }

    private synchronized void obtainToken()
    {
        obtainTokenFromProvider();
    }

    private synchronized void discardToken()
    {
        releaseTokenFromProvider();
    }

    /**
     * Individual notifications are posted with tag Long.toString(hwm) and id 0, so the same pair
     * cancels one: hwm 42 cancels tag "42", id 0. The summary, posted with id 10 and no tag, is
     * cancelled only when no other member of the group is still active.
     */
    private synchronized void removeNotification(long id)
    {
        m_notificationManager.cancel(Long.toString(id), 0);

        // Remove the group summary once no individual notifications remain.
        if (!hasIndividualNotification())
        {
            m_notificationManager.cancel(10);
        }
    }

    private synchronized void removeAllNotifications()
    {
        m_notificationManager.cancelAll();
    }

    /**
     * Returns early with no effect when there is no stored account, so pushes that arrive while
     * logged out are dropped.
     */
    private synchronized void handleNotification(CharSequence header, CharSequence title, CharSequence message,
         CharSequence category, long notificationsHwm, long arrivalTimestamp, int badgeCount)
    {
        if (AppController.getInstance().getLoginStateController().getStoredAccount() == null)
        {
            return;
        }

        // The first read only decides which route to take; the handler may change before the
        // posted runnable runs.
        NotificationHandler notificationHandler = s_notificiationHandler.get();
        if (notificationHandler != null)
        {
            // Pass push notification to the registered handler.
            Dispatcher.main(() -> {
                // Read again on the main thread, so a handler cleared in the meantime is skipped
                // instead of being called.
                NotificationHandler localNotificationHandler = s_notificiationHandler.get();
                if (localNotificationHandler != null)
                {
                    localNotificationHandler.handleNotification(notificationsHwm, arrivalTimestamp);
                }
            });
        }
        else
        {
            // Refresh notifications upon arrival of push notification.
            Session session = AppController.getInstance().getModel().getSession();
            if (session != null)
            {
                // The unseen count comes from the push payload; the list itself is refreshed
                // through NotificationsRepository.
                session.getNotifications().setUnseenCountAndRefreshIfNeeded(badgeCount);
            }

            // Store the badge count from the push payload.
            AppController.getInstance().getSharedPreferences().setNotificationBadgeCount(badgeCount);

            // The check runs before the new notification is posted, so the first push shows alone,
            // and the second one adds a summary that carries the text of the latest push.
            if (hasIndividualNotification())
            {
                // Add or update the group summary notification.
                Notification notification = buildSummaryNotification(header, title, message);
                m_notificationManager.notify(10, notification);
            }

            // Create a notification for this update
            Notification notification = buildNotification(header, title, message, category, notificationsHwm);

            // Tagging by high-water mark means a repeated push with the same value replaces its
            // notification instead of adding a second one.
            m_notificationManager.notify(Long.toString(notificationsHwm), 0, notification);
        }
    }

    /**
     * Null-guarded because the provider is created only in onCreate.
     */
    private void obtainTokenFromProvider()
    {
        if (m_tokenProvider != null)
        {
            m_tokenProvider.obtainToken();
        }
    }

    private void releaseTokenFromProvider()
    {
        if (m_tokenProvider != null)
        {
            m_tokenProvider.releaseToken();
        }
    }

    /**
     * Scans the active notifications for members of the "NotificationGroup" group other than the
     * summary id 10; individual notifications use id 0, so each one counts.
     */
    private boolean hasIndividualNotification()
    {
        for (StatusBarNotification notification : m_notificationManager.getActiveNotifications())
        {
            if (Objects.equals("NotificationGroup", notification.getNotification().getGroup()) &&
                notification.getId() != 10)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps the push category to a channel; a null or unlisted category falls back to Default. For
     * example "approval" goes to UpdateRequests and "joinOrgRequest" to LicenseRequests.
     */
    private Notification buildNotification(
        CharSequence header, CharSequence title, CharSequence message, CharSequence type, long hwm)
    {
        Channel channel = null;
        if (type != null)
        {
            switch (type.toString())
            {
                case "change":
                case "reminder":
                    channel = Channel.ChangesAndReminders;
                    break;

                case "proofRequest":
                case "sharing":
                    channel = Channel.SharingInvitations;
                    break;

                case "update":
                case "approval":
                    channel = Channel.UpdateRequests;
                    break;

                case "licenseRequest":
                case "joinOrgRequest":
                    channel = Channel.LicenseRequests;
                    break;
            }
        }

        if (channel == null)
        {
            channel = Channel.Default;
        }

        // The content intent opens LauncherActivity as a browsable VIEW on a URI built from the
        // high-water mark. Intents that differ only in their data are not equal, so each item gets
        // its own PendingIntent even though every request code is 0.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel.id);
        configureNotification(header, title, message, notificationBuilder);

        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(UriUtil.buildNotificationUri(hwm));
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));

        // Stores the high-water mark in the notification's extras, so code reading the posted
        // notification can get it back.
        Bundle extras = new Bundle();
        extras.putLong("id", hwm);
        notificationBuilder.setExtras(extras);

        return notificationBuilder.build();
    }

    /**
     * The summary uses the Default channel, marks itself as group summary and opens the
     * notifications list URI instead of a single item; it has no big-text style.
     */
    private Notification buildSummaryNotification(CharSequence header, CharSequence title, CharSequence message)
    {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
            this,
            Channel.Default.id);

        configureNotificationCommon(header, title, message, notificationBuilder);

        notificationBuilder.setGroupSummary(true);

        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(UriUtil.buildNotificationsUri());
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));

        return notificationBuilder.build();
    }

    /**
     * Used for individual notifications: they are explicitly not summaries, and BigTextStyle lets
     * the whole message show when expanded.
     */
    private void configureNotification(
        CharSequence header, CharSequence title, CharSequence message, NotificationCompat.Builder notificationBuilder)
    {
        configureNotificationCommon(header, title, message, notificationBuilder);
        notificationBuilder.setGroupSummary(false);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        notificationBuilder.setStyle(style);
    }

    /**
     * Sets the group key that hasIndividualNotification matches, so the two strings must change
     * together. The when time is the build time, not the push arrival time.
     */
    private void configureNotificationCommon(
        CharSequence header, CharSequence title, CharSequence message, NotificationCompat.Builder notificationBuilder)
    {
        notificationBuilder.setSmallIcon(R.drawable.ic_cytefen_logo_notifications_24dp);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.sm_collaborationblue));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSubText(header);
        notificationBuilder.setCategory("social");
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setShowWhen(true);
        notificationBuilder.setGroup("NotificationGroup");
    }

    /**
     * Called on the main thread; while a handler is registered, no system notification is posted
     * and the unseen and badge counts are not updated by this service.
     */
    public interface NotificationHandler
    {
        void handleNotification(long notificationsHwm, long arrivalTimestamp);
    }

    /**
     * The token provider reports through this interface: setToken when a token is available and
     * clearToken when it is dropped.
     */
    interface TokenProviderDelegate
    {
        void setToken(String token);
        void clearToken();
    }

    /**
     * Created in onCreate; obtainToken and releaseToken are started by commands 1 and 2, and
     * createSubscriptionData is read when a token arrives.
     */
    interface TokenProvider
    {
        void obtainToken();
        void releaseToken();
        Map<String, Object> createSubscriptionData();
    }
}
