/*
 * Bridges a push-token provider, a WorkManager job queue and the Android notification system.
 * Public entry points pack a numeric command and its arguments into WorkManager Data and enqueue a
 * PushNotificationWorker; onDoWork later unpacks the same keys and calls the matching synchronized
 * *Internal method. Incoming pushes become one individual notification each, tagged with the
 * notification id under id 11, plus a group summary under id 10 once a second one is showing, and
 * some carry an inline reply action. The token provider reports tokens back through
 * m_providerDelegate, which subscribes or unsubscribes the current session. Static helpers post
 * app-generated notifications such as failed submissions on fixed channels created in the
 * constructor.
 */
package com.cytefen.android.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.BigTextStyle;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.WorkManager;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.launcher.LauncherActivity;
import com.cytefen.android.framework.model.CytefenItemId;
import com.cytefen.android.framework.providers.ActionableNotificationProvider;
import com.cytefen.android.framework.providers.PushNotificationProvider;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.model.Session;
import com.cytefen.android.providers.SessionIntentProviderImpl;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.repositories.notifications.NotificationsRepository;
import com.cytefen.android.repositories.pushnotifications.NotificationActionReceiver;
import com.cytefen.android.util.UriUtil;
import com.cytefen.android.util.UrlUtil;
import com.cytefen.mobileshared.ApiId;
import com.cytefen.mobileshared.DirectIdToApiIdDecoder;
import com.cytefen.smsheet.async.Dispatcher;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.koin.java.KoinJavaComponent;

/**
 * Shared state is the suppression flag and the system NotificationManager; all handlers that post
 * or cancel go through synchronized methods, so one queued command runs at a time per instance.
 */
public final class PushNotificationsManager implements PushNotificationProvider {
    /**
     * Built in the constructor with m_providerDelegate, so the provider can call setToken and
     * clearToken back on this instance.
     */
    public final TokenProvider m_tokenProvider;

    public final NotificationManager m_notificationManager;
    public final WorkManager m_workManager;
    public final AccountInfoRepository m_accountInfoRepository;
    public final Context m_applicationContext;
    public final NotificationsRepository m_notificationsRepository;

    /**
     * When true, handleNotificationInternal still starts the download of new notifications but
     * posts nothing to the status bar.
     */
    public boolean m_notificationsSuppressed;

    /**
     * Channels are created on every construction; NotificationManager.createNotificationChannel
     * accepts an id that already exists, so repeated creation does not fail.
     */
    public PushNotificationsManager(
            AccountInfoRepository accountInfoRepository,
            Context applicationContext,
            NotificationsRepository notificationsRepository) {
        m_accountInfoRepository = accountInfoRepository;
        m_applicationContext = applicationContext;
        // m_providerDelegate is a field initializer, and Java runs those before the constructor
        // body, so the delegate is already non-null when it is handed to the provider here.
        m_tokenProvider = new GoogleNotifications.GoogleTokenProvider(applicationContext, m_providerDelegate);
        m_notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        m_notificationsRepository = notificationsRepository;
        m_workManager = WorkManager.getInstance(applicationContext);

        // Done before any token callback can arrive, because the delegate and
        // handleNotificationInternal both read the model through AppController.getInstance().
        AppController.init(applicationContext);
        // Registers one system channel per Channel constant so that every channel id used later by
        // a builder already exists.
        for (Channel channel : Channel.values()) {
            channel.create(m_applicationContext, m_notificationManager);
        }
    }

    /**
     * Request asynchronously that push notifications provider gets a token, which it propagates
     * back through its delegate.
     */
    public void obtainToken() {
        // Command 1 is routed by onDoWork to obtainTokenInternal; the token comes back later
        // through TokenProviderDelegate.setToken.
        final Data.Builder dataBuilder = new Data.Builder()
                .putInt("command", 1);
        m_workManager.enqueue(PushNotificationWorker.Companion.create(dataBuilder.build()));
    }

    /**
     * Request asynchronously that push notifications provider releases a (any) token it might have
     * sent to us.
     */
    public void discardToken() {
        final Data.Builder dataBuilder = new Data.Builder()
                .putInt("command", 2);
        m_workManager.enqueue(PushNotificationWorker.Companion.create(dataBuilder.build()));
    }

    /**
     * Command 3 carries the id under "id"; onDoWork reads it back with default 0, so a missing
     * value cancels the notification tagged "0".
     */
    public void removeNotification(long notificationId) {
        final Data.Builder dataBuilder = new Data.Builder()
                .putInt("command", 3)
                .putLong("id", notificationId);
        m_workManager.enqueue(PushNotificationWorker.Companion.create(dataBuilder.build()));
    }

    @Override
    public void removeAllNotifications() {
        final Data.Builder dataBuilder = new Data.Builder()
                .putInt("command", 4);
        m_workManager.enqueue(PushNotificationWorker.Companion.create(dataBuilder.build()));
    }

    /**
     * Only flips the flag; notifications already on screen stay. It is read inside the
     * synchronized handleNotificationInternal, and both methods lock the same instance.
     */
    @Override
    public synchronized void setNotificationsSuppressed(boolean notificationsSuppressed) {
        m_notificationsSuppressed = notificationsSuppressed;
    }

    /**
     * Thin wrapper that posts with up to three buttons; the androidNotificationId passed on is 0
     * because that value is only read for the reply-failure channel.
     */
    public void sendNotificationWithActions(Context context,
                                            LocalSettingsRepository localSettingsRepository,
                                            CharSequence title,
                                            CharSequence message,
                                            ActionableNotificationProvider.Channel channel,
                                            int priority,
                                            int notificationId,
                                            String tag,
                                            CharSequence actionTitle1,
                                            PendingIntent actionIntent1,
                                            CharSequence actionTitle2,
                                            PendingIntent actionIntent2,
                                            CharSequence actionTitle3,
                                            PendingIntent actionIntent3) {
        // A title/intent pair is added as a button only when both halves are non-null, so passing
        // nulls drops that slot.
        sendNotificationInternal(context, localSettingsRepository, title, message, channel, priority, notificationId,
                0, tag, actionTitle1, actionIntent1, actionTitle2, actionIntent2, actionTitle3, actionIntent3);
    }

    /**
     * Posts a notification whose tap opens LauncherActivity with the given deep link as data. Only
     * the channels getChannelId maps are accepted; any other channel throws
     * IllegalArgumentException before anything is built.
     */
    public void sendNotificationWithDeeplink(Context context,
                                             CharSequence title,
                                             CharSequence message,
                                             ActionableNotificationProvider.Channel channel,
                                             int priority,
                                             int notificationId,
                                             String tag,
                                             CharSequence contextDeepLink) {

        // Channel resolution happens first, so an unsupported channel fails before a builder or
        // intent is created.
        final String channelId = getChannelId(channel);

        // Returns null when contextDeepLink is null; the intent is passed to
        // PendingIntent.getActivity below as is.
        Intent defaultIntent = createUrlBasedIntent(context, contextDeepLink);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_phone16)
                .setColor(ContextCompat.getColor(context, R.color.lodestar_left_nav))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(priority)
                .setChannelId(channelId)
                .setContentIntent(PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);

        // notify with a tag means a later call with the same tag and id replaces this notification
        // instead of adding a new one.
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(tag, notificationId, builder.build());
    }

    /**
     * Posts a notification with no buttons by passing null for all three action pairs;
     * androidNotificationId is only used as an extra when the channel is FailedReplySubmission.
     */
    public static void sendGenericNotification(Context context,
                                               LocalSettingsRepository localSettingsRepository,
                                               CharSequence title,
                                               CharSequence message,
                                               ActionableNotificationProvider.Channel channel,
                                               int priority,
                                               int id,
                                               long androidNotificationId,
                                               String tag) {
        sendNotificationInternal(context,
                localSettingsRepository,
                title,
                message,
                channel,
                priority,
                id,
                androidNotificationId,
                tag,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    @Nullable
    public static Intent createUrlBasedIntent(Context context, CharSequence contextDeepLink) {
        Intent defaultIntent = null;
        if (contextDeepLink != null) {
            defaultIntent = new Intent(context, LauncherActivity.class);
            defaultIntent.setAction(Intent.ACTION_VIEW);
            defaultIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            defaultIntent.setData(Uri.parse(contextDeepLink.toString()));
        }
        return defaultIntent;
    }

    /**
     * Only FailedCommentItemUpload maps to an id here; every other constant leaves channelId null
     * and makes the method throw IllegalArgumentException.
     */
    @NonNull
    public static String getChannelId(ActionableNotificationProvider.Channel channel) {
        String channelId = null;
        switch (channel) {
            case FailedCommentItemUpload:
                channelId = Channel.FailedCommentItemUpload.id;
                break;
        }
        if (channelId == null) {
            throw new IllegalArgumentException();
        }
        return channelId;
    }

    /**
     * Maps the caller's channel to a local Channel id, picks a tap target for two channels, adds
     * up to three buttons and posts under the given tag and id. Channels not listed in the switch,
     * including FailedCommentItemUpload, return early and post nothing.
     */
    public static void sendNotificationInternal(Context context,
                                                LocalSettingsRepository localSettingsRepository,
                                                CharSequence title,
                                                CharSequence message,
                                                ActionableNotificationProvider.Channel channel,
                                                int priority,
                                                int id,
                                                long androidNotificationId,
                                                String tag,
                                                CharSequence actionTitle1,
                                                PendingIntent actionIntent1,
                                                CharSequence actionTitle2,
                                                PendingIntent actionIntent2,
                                                CharSequence actionTitle3,
                                                PendingIntent actionIntent3){

        // Both intents stay null for most channels, which leaves the notification without a tap
        // action and without auto-cancel.
        String channelId = null;
        Intent defaultIntent = null;
        Intent replyIntent = null;
        // Each case only selects values; the builder is configured once after the switch, so
        // adding a channel means adding a case here and, if needed, an intent.
        switch (channel) {
            case Default:
                channelId = Channel.Default.id;
                break;
            case ChangesAndReminders:
                channelId = Channel.ChangesAndReminders.id;
                break;
            case UpdateRequests:
                channelId = Channel.UpdateRequests.id;
                break;
            case SharingInvitations:
                channelId = Channel.SharingInvitations.id;
                break;
            case LicenseRequests:
                channelId = Channel.LicenseRequests.id;
                break;
            case ConversationSubscription:
                channelId = Channel.ConversationSubscription.id;
                break;
            case FailedSubmissions:
                channelId = Channel.FailedSubmissions.id;
                // Failed-submission notifications open the app's errors screen through the session
                // start intent, which depends on local settings.
                final SessionIntentProviderImpl sessionIntentProvider = new SessionIntentProviderImpl(localSettingsRepository);
                defaultIntent = sessionIntentProvider.getStartIntent(context, CytefenItemId.ERRORS);
                break;
            case FailedReplySubmission:
                channelId = Channel.FailedSendingReply.id;
                // The reply-failure intent has no data or extras, so tapping opens
                // LauncherActivity with a plain VIEW action.
                replyIntent = new Intent(context, LauncherActivity.class)
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE);
                break;
            // Returning here posts nothing, so an unmapped channel is silently ignored rather than
            // thrown on.
            default:
                return;
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_phone16)
                .setColor(ContextCompat.getColor(context, R.color.lodestar_left_nav))
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(priority)
                .setChannelId(channelId);

        // Auto-cancel is tied to having a content intent, so tapping dismisses the notification
        // only when the tap leads somewhere.
        if (defaultIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, defaultIntent, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true);
        }

        // Buttons are appended in order 1, 2, 3; a missing earlier pair does not leave a gap, it
        // just shifts later buttons forward.
        if (actionTitle1 != null && actionIntent1 != null) {
            builder.addAction(0, actionTitle1, actionIntent1);
        }

        if (actionTitle2 != null && actionIntent2 != null) {
            builder.addAction(0, actionTitle2, actionIntent2);
        }

        if (actionTitle3 != null && actionIntent3 != null) {
            builder.addAction(0, actionTitle3, actionIntent3);
        }

        // Set after the optional failed-submissions intent, so for the reply-failure channel this
        // content intent is the one in effect.
        if (replyIntent != null) {
            Bundle extras = new Bundle();
            // Carries the id of the notification whose reply failed, so a later reader of the
            // extras can relate the two notifications.
            extras.putLong("id", androidNotificationId);

            builder.setContentIntent(PendingIntent.getActivity(context, 0, replyIntent, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .setStyle(new BigTextStyle().bigText(message))
                    .setExtras(extras);
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posted with the caller's int id, not androidNotificationId; the latter only travels
        // inside the extras.
        notificationManager.notify(tag, id, builder.build());
    }

    /**
     * Queues an incoming push as command 5. canDiscussion is stored under "canReply", which
     * onDoWork reads back with default 0.
     */
    public void handleNotification(final long recipientUserId,
                                   final String header,
                                   final String contentTitle,
                                   final String contentText,
                                   final String category,
                                   final long notificationId,
                                   final String objectUrl,
                                   final int canDiscussion) {
        // Null strings are allowed in WorkManager Data, so absent header, title, text, category or
        // URL come back as null in onDoWork.
        final Data.Builder dataBuilder = new Data.Builder()
                .putInt("command", 5)
                .putLong("userId", recipientUserId)
                .putString("header", header)
                .putString("contentTitle", contentTitle)
                .putString("contentText", contentText)
                .putString("category", category)
                .putLong("id", notificationId)
                .putString("objectUrl", objectUrl)
                .putInt("canReply", canDiscussion);
        m_workManager.enqueue(PushNotificationWorker.Companion.create(dataBuilder.build()));
    }

    /**
     * Process push notifications work!
     * @param data additional data that can be passed along with the work request
     */
    public void onDoWork(Data data) {
        // Missing or unknown command codes, including the default 0, match no case and the work
        // does nothing.
        final int command = data.getInt("command", 0);
        switch(command) {
            case 1:
            {
                Logger.i("NotificationHandlerService.ObtainToken command received");
                obtainTokenInternal();
                break;
            }
            case 2:
                discardTokenInternal();
                break;
            case 3:
                long notificationId = data.getLong("id", 0);
                removeNotificationInternal(notificationId);
                break;
            // The keys read here must match those written by handleNotification; a renamed key
            // silently becomes 0 or null.
            case 5:
                handleNotificationInternal(data.getLong("userId", 0), data.getString("header"),
                        data.getString("contentTitle"), data.getString("contentText"),
                        data.getString("category"), data.getLong("id", 0),
                        data.getString("objectUrl"), data.getInt("canReply",0));
                break;
            case 4:
                removeAllNotificationsInternal();
                break;
        }
    }

    /**
     * The {@link GoogleNotifications.GoogleTokenProvider} has this designed as a callback into our application - it
     * gets a delegate instance when our provider is initialized, and uses it to come back and notify
     * us of new/discarded tokens.
     */
    public final TokenProviderDelegate m_providerDelegate = new TokenProviderDelegate() {
        // With no signed-in session, a freshly issued token is released again instead of being
        // kept, so no device subscription exists without a session.
        @Override
        public synchronized void setToken(String token) {
            final Session session = AppController.getInstance().getModel().getSession();
            // Session is read at callback time, so a sign-out between obtainToken and this
            // callback releases the token.
            if (session == null) {
                releaseTokenFromProvider();
                return;
            }

            // Registration pairs the token with provider-specific subscription data from
            // m_tokenProvider.
            session.subscribeToPushNotifications(m_tokenProvider.createSubscriptionData(), token);
        }

        @Override
        public synchronized void clearToken() {
            // All of this app's visible notifications are cleared first, even when no session
            // exists to unregister.
            m_notificationManager.cancelAll();

            final Session session = AppController.getInstance().getModel().getSession();
            if (session == null) {
                return;
            }

            session.removePushNotificationToken();
        }
    };

    /**
     * Synchronized so token requests do not interleave with posting or cancelling notifications on
     * other worker threads.
     */
    public final synchronized void obtainTokenInternal() {
        obtainTokenFromProvider();
    }

    public final synchronized void discardTokenInternal() {
        releaseTokenFromProvider();
    }

    /**
     * Cancels the individual notification under its string tag and shared id 11, then drops the
     * summary (id 10) once no other individual in the group remains.
     */
    public final synchronized void removeNotificationInternal(long id) {
        // Individual notifications share id 11 and differ only by tag, so the tag must be the same
        // Long.toString(id) used in handleNotificationInternal.
        m_notificationManager.cancel(Long.toString(id), 11);
        // Checked after the cancel so the summary is removed when the last individual goes; if the
        // system still lists the cancelled one, the summary stays.
        if (!hasIndividualNotification()) {
            m_notificationManager.cancel(10);
        }
    }

    /**
     * Removes every notification this app posted, including app-generated ones from
     * sendNotificationInternal.
     */
    public final synchronized void removeAllNotificationsInternal() {
        m_notificationManager.cancelAll();
    }

    /**
     * Filters out pushes for no account or another account, starts a background refresh, then
     * posts a summary if needed and the individual notification.
     */
    public final synchronized void handleNotificationInternal(final long recipientUserId,
                                                              final CharSequence header,
                                                              final CharSequence contentTitle,
                                                              final CharSequence contentText,
                                                              final CharSequence category,
                                                              final long notificationId,
                                                              final CharSequence objectUrl,
                                                              final int canDiscussion) {
        // Two cases where we don't want to create the notification, so just don't do anything:
        //   1.  If we aren't signed in.
        //   2.  If this notification is for a user different from who is signed in
        final String storedAccountName = AppController.getInstance().getModel().getStoredAccountName(m_accountInfoRepository);
        // No stored account name means not signed in, so the push is dropped before any download
        // or notification.
        if (storedAccountName == null) {
            return;
        }
        final Long storedAccountUserId = AppController.getInstance().getModel().getStoredAccountUserId(m_accountInfoRepository);
        // A null stored user id lets the push through, since the recipient cannot be checked;
        // otherwise the unboxed Long must equal recipientUserId, for example stored 7 and
        // recipient 8 drops it.
        if (storedAccountUserId != null && storedAccountUserId != recipientUserId) {
            return;
        }

        // Start downloading the new notifications, but don't wait for it to finish.
        Dispatcher.async(() -> {
            // Runs on the Dispatcher's background thread; the method does not wait for it, so the
            // posted notification may appear before the list refresh finishes.
            PushNotificationsManagerExtKt.downloadNewNotifications(m_notificationsRepository);
        });

        // Suppression only skips posting; the account checks and the download above still run.
        if (!m_notificationsSuppressed) {
            Notification summaryNotification = null;
            // If an individual notification is already showing, (re)create the summary.
            if (hasIndividualNotification()) {
                summaryNotification = buildSummaryNotification(header, contentTitle, contentText, objectUrl, category,
                        notificationId, canDiscussion);

                m_notificationManager.notify(10, summaryNotification);
            }

            // The summary is passed through so the reply action can carry it; it is null when no
            // summary was posted.
            final Notification individualNotification = buildNotification(header, contentTitle,
                    contentText, category, notificationId, objectUrl, summaryNotification, canDiscussion);

            // Reusing the same notificationId as tag replaces an existing notification for that
            // push instead of stacking a duplicate.
            m_notificationManager.notify(Long.toString(notificationId), 11, individualNotification);
        }
    }

    /**
     * The null check lets this run even if the provider field was not set; the constructor always
     * assigns it.
     */
    public final void obtainTokenFromProvider() {
        if (m_tokenProvider != null) {
            m_tokenProvider.obtainToken();
        }
    }

    public final void releaseTokenFromProvider() {
        if (m_tokenProvider != null) {
            m_tokenProvider.releaseToken();
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean hasIndividualNotification() {
        // Scans active notifications for any member of "NotificationGroup" whose id is not 10, the
        // summary id; any other app notification outside that group does not count.
        final StatusBarNotification[] activeNotifications = m_notificationManager.getActiveNotifications();
        for(StatusBarNotification notification : activeNotifications) {
            final boolean sameGroup = "NotificationGroup".equals(notification.getNotification().getGroup());
            final boolean isSummary = notification.getId() == 10;
            if (sameGroup && !isSummary) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the push category string to a channel, configures the shared look and the reply action,
     * and sets a tap intent that opens the item URL. Unknown or null categories fall back to
     * Channel.Default, for example "reminder" goes to ChangesAndReminders and "foo" to Default.
     */
    public final Notification buildNotification(CharSequence header, CharSequence contentTitle,
                                                CharSequence contentText, CharSequence category, long notificationId,
                                                CharSequence objectUrl, Notification summaryNotification, int canDiscussion) {
        Channel channel = null;
        if (category != null) {
            switch (category.toString()) {
                case "conversationsSubscription":
                    channel = Channel.ConversationSubscription;
                    break;
                case "messageOnly":
                case "change":
                case "reminder":
                    channel = Channel.ChangesAndReminders;
                    break;
                case "approval":
                case "update":
                    channel = Channel.UpdateRequests;
                    break;
                case "proofRequestAction":
                case "proofRequest":
                case "atMention":
                case "sharing":
                    channel = Channel.SharingInvitations;
                    break;
                case "licenseRequest":
                case "joinOrgRequest":
                    channel = Channel.LicenseRequests;
                    break;
            }
        }

        if (channel == null) {
            channel = Channel.Default;
        }

        // The channel is fixed at builder creation, so a category change here changes which
        // user-visible channel settings apply.
        final Builder notificationBuilder = new Builder(m_applicationContext, channel.id);
        configureNotification(header, contentTitle, contentText, notificationBuilder, objectUrl, category,
                notificationId, summaryNotification, canDiscussion);

        final Intent intent = new Intent(m_applicationContext, LauncherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The target URL travels as an extra, which the system ignores when matching
        // PendingIntents, so it cannot by itself tell two notifications' intents apart.
        intent.putExtra("url", objectUrl);
        // The data URI is built from notificationId and is part of intent matching, which is what
        // can keep this PendingIntent separate from other notifications' ones despite request code
        // 0.
        intent.setData(UriUtil.buildNotificationUri(notificationId));
        // FLAG_IMMUTABLE stops the receiving side from changing this intent; an existing matching
        // PendingIntent is returned unchanged rather than updated.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(m_applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // Stores the push id in the notification extras so it can be read back from the posted
        // notification.
        final Bundle extras = new Bundle();
        extras.putLong("id", notificationId);
        notificationBuilder.setExtras(extras);
        return notificationBuilder.build();
    }

    /**
     * Builds the group summary on the Default channel with the latest push's text, marked as group
     * summary, whose tap opens the notifications list rather than one item.
     */
    public final Notification buildSummaryNotification(CharSequence header, CharSequence contentTitle,
                                                       CharSequence contentText, CharSequence objectUrl,
                                                       CharSequence category, long notificationId, int canDiscussion) {
        final Builder notificationBuilder = new Builder(m_applicationContext, Channel.Default.id);
        // The summaryNotification argument is this builder's own output before the reply action
        // and summary flag are added, so any reply intent carries that earlier snapshot.
        configureNotificationCommon(header, contentTitle, contentText, notificationBuilder, objectUrl, category, notificationId,
                notificationBuilder.build(), canDiscussion);
        // Set after configureNotificationCommon, which does not touch it, so this flag is what
        // makes the system treat id 10 as the group header.
        notificationBuilder.setGroupSummary(true);

        final Intent intent = new Intent(m_applicationContext, LauncherActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Uses the list URI rather than a per-item one because the summary stands for several
        // pushes.
        intent.setData(UriUtil.buildNotificationsUri());
        notificationBuilder.setContentIntent(PendingIntent.getActivity(m_applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        return notificationBuilder.build();
    }

    /**
     * Applies the shared settings, then marks the notification as a non-summary member that
     * dismisses on tap and expands to the full text.
     */
    public final void configureNotification(CharSequence header, CharSequence contentTitle, CharSequence contentText, Builder notificationBuilder, CharSequence objectUrl, CharSequence category, long notificationId, Notification summaryNotification, int canDiscussion) {
        configureNotificationCommon(header, contentTitle, contentText, notificationBuilder, objectUrl, category, notificationId, summaryNotification, canDiscussion);
        notificationBuilder.setGroupSummary(false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setStyle(new BigTextStyle().bigText(contentText));
    }

    /**
     * Sets icon, colour, text, social category, timestamp and the shared group key used by
     * hasIndividualNotification, then adds the reply action when the account allows it and the URL
     * identifies a discussion.
     */
    public final void configureNotificationCommon(CharSequence header, CharSequence contentTitle,
                                                  CharSequence contentText,
                                                  Builder notificationBuilder,
                                                  CharSequence objectUrl,
                                                  CharSequence category,
                                                  long notificationId,
                                                  Notification summaryNotification, int canDiscussion) {
        notificationBuilder.setSmallIcon(R.drawable.ic_phone16);
        notificationBuilder.setColor(ContextCompat.getColor(m_applicationContext, R.color.lodestar_left_nav));

        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setSubText(header);

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SOCIAL);
        notificationBuilder.setDefaults(-1);

        // Timestamp is the time of building, not of the original push event.
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setShowWhen(true);

        // Must equal the string hasIndividualNotification and the reply intent use, or grouping
        // and the summary check fall out of step.
        notificationBuilder.setGroup("NotificationGroup");

        // The per-account reply setting is looked up by the current email each time a notification
        // is built.
        final boolean pushNotificationsReplyEnabled = m_accountInfoRepository.getPushNotificationsReplyEnabled(m_accountInfoRepository.getCurrentEmail());
        if (shouldShowReplyActionInPush(objectUrl, category, pushNotificationsReplyEnabled, canDiscussion)) {
            addReplyActionToNotification(notificationBuilder, objectUrl, notificationId, summaryNotification);
        }
    }

    /**
     * Returns true only when the URL and category are non-empty, canDiscussion is exactly 1, the
     * URL yields a positive discussionId and sheet id, and the flag is true. For example
     * discussionId=42 with a sheet path that decodes to 9 and flag true gives true; canDiscussion
     * 2 gives false.
     */
    public boolean shouldShowReplyActionInPush(CharSequence objectUrl,
                                        CharSequence category,
                                        boolean pushNotificationsEnabled,
                                        int canDiscussion) {
        // Guarding here keeps the URL parsing below from running on null or empty input.
        if (objectUrl == null || objectUrl.length() == 0 || category == null || category.length() == 0) {
            return false;
        }

        // Positive values count as present; the later test rejects zero and negatives.
        final long discussionId = UrlUtil.extractLongQueryParam(objectUrl, "discussionId");
        final long sheetId = extractSheetIdFromUrl(objectUrl.toString());

        return canDiscussion == 1 && discussionId > 0 && sheetId > 0 && pushNotificationsEnabled;
    }

    /**
     * Attaches a "reply" action with a free-text RemoteInput whose broadcast goes to
     * NotificationActionReceiver, carrying the discussion, sheet and row ids from the URL plus the
     * notification ids and snapshots needed to rebuild it.
     */
    public final void addReplyActionToNotification(Builder notificationBuilder,
                                                   CharSequence objectUrl,
                                                   long notificationId,
                                                   Notification summaryNotification) {
        // The result key here matches the "NotificationReplyKey" extra added below, so the
        // receiver can find the typed text.
        final RemoteInput remoteReplyInput = new RemoteInput.Builder("NotificationReplyKey")
                .setLabel(m_applicationContext.getString(R.string.notifications_reply_action))
                .build();
        final long discussionId = UrlUtil.extractLongQueryParam(objectUrl, "discussionId");
        final long sheetId = extractSheetIdFromUrl(objectUrl.toString());
        final long rowId = UrlUtil.extractLongQueryParam(objectUrl, "rowId");

        // Truncated time used as request code so each reply PendingIntent is distinct; with one
        // shared code FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras.
        final int requestCode = (int) System.currentTimeMillis();
        Intent intent = new Intent(m_applicationContext, NotificationActionReceiver.class);
        intent.putExtra("discussionId", discussionId);
        intent.putExtra("sheetId", sheetId);
        intent.putExtra("rowId", rowId);
        intent.putExtra("notificationId", notificationId);
        // Snapshot taken before addAction below, so the stored notification does not include the
        // reply button.
        intent.putExtra("notification", notificationBuilder.build());
        intent.putExtra("notificationGroupKey", "NotificationGroup");
        // May be null when no summary was posted for this push.
        intent.putExtra("summaryNotification", summaryNotification);
        // Sends the fixed ids 11 and 10 so the receiver can address notifications with the same
        // ids this class posts under.
        intent.putExtra("defaultNotificationId", 11);
        intent.putExtra("summaryNotificationId", 10);
        intent.putExtra("NotificationReplyKey", "NotificationReplyKey");
        // FLAG_MUTABLE is needed because the system fills the typed reply into this intent;
        // FLAG_UPDATE_CURRENT refreshes extras if a matching PendingIntent already exists.
        final PendingIntent replyPendingIntent = PendingIntent.getBroadcast(m_applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Uses the app icon and the localized reply label for both the button and the input
        // prompt.
        final NotificationCompat.Action action =
                new NotificationCompat.Action.Builder(R.drawable.ic_phone16,
                        m_applicationContext.getString(R.string.notifications_reply_action), replyPendingIntent)
                        .addRemoteInput(remoteReplyInput)
                        .build();

        notificationBuilder.addAction(action);
    }

    /**
     * Finds the first "/sheets/<letters and digits>" segment in the URL and decodes it with the
     * injected DirectIdToApiIdDecoder, returning -1 when nothing matches or decoding yields no
     * value. For example "/sheets/Ab12?rowId=3" captures "Ab12" and returns whatever numeric value
     * the decoder produces for it.
     */
    public static long extractSheetIdFromUrl(CharSequence objectUrl) {
        long result = -1;

        // The capture uses *, so "/sheets/" followed by a non-alphanumeric still matches with an
        // empty group 1, which is then handed to the decoder.
        String sheetIdRegEx = "\\/sheets\\/([a-zA-Z0-9]*)\\/?";
        final Pattern pattern = Pattern.compile(sheetIdRegEx);
        final Matcher matcher = pattern.matcher(objectUrl);

        // find, not matches, so the segment may appear anywhere in the URL and only the first one
        // counts.
        if(matcher.find()) {
            String sheetIdString = null;
            if (matcher.group(1) != null) {  // The capture group has the Sheet Id, if present.
                sheetIdString = matcher.group(1);
            } else { // Otherwise fall back to the whole match.
                sheetIdString = matcher.group(0);
            }

            if (sheetIdString == null) {
                return result;
            }

            // The sheetId is a 'DirectId' and must be decoded.
            DirectIdToApiIdDecoder directIdToApiIdDecoder = KoinJavaComponent.<DirectIdToApiIdDecoder>get(DirectIdToApiIdDecoder.class);
            // The decoder is fetched from Koin on every call, so Koin must be started before any
            // URL is parsed.
            final ApiId.DecodeResult decodeResult = directIdToApiIdDecoder.decode(sheetIdString);

            // A null value stands for a failed decode here, and -1 is returned so callers
            // comparing with > 0 reject it.
            if (decodeResult.getValue() == null) {
                return result;
            }

            result = decodeResult.getValue().getNumericValue();
        }

        return result;
    }

    /**
     * Each constant holds the system channel id plus string resources and importance used once in
     * create; the id strings are persisted by the system, so changing one makes a new channel
     * rather than renaming the old one.
     */
    public enum Channel {
        /** The default channel for all notifications. */
        Default("channel.default",
                R.string.notifications_channel_default_name,
                R.string.notifications_channel_default_description,
                NotificationManagerCompat.IMPORTANCE_LOW),

        /** Channel for all change and reminder notifications */
        ChangesAndReminders("channel.changes_reminders",
                R.string.notifications_channel_changes_reminders_name,
                R.string.notifications_channel_changes_reminders_description,
                NotificationManagerCompat.IMPORTANCE_DEFAULT),

        /** Channel for all update and approval request notifications */
        UpdateRequests("channel.updates",
                R.string.notifications_channel_updates_name,
                R.string.notifications_channel_updates_description,
                NotificationManagerCompat.IMPORTANCE_DEFAULT),

        /** Channel for all sharing invitation and @mention notifications */
        SharingInvitations("channel.sharing",
                R.string.notifications_channel_sharing_name,
                R.string.notifications_channel_sharing_description,
                NotificationManagerCompat.IMPORTANCE_DEFAULT),

        /** Channel for all org join and license request notifications */
        LicenseRequests("channel.license_requests",
                R.string.notifications_channel_license_requests,
                R.string.notifications_channel_license_requests_description,
                NotificationManagerCompat.IMPORTANCE_DEFAULT),

        /**
         * Reached from buildNotification for the "conversationsSubscription" category and from
         * sendNotificationInternal.
         */
        ConversationSubscription("channel.conversation_subscription",
                R.string.home_push_notifications_replies_to_conversations,
                R.string.notifications_channel_conversation_reply,
                NotificationManagerCompat.IMPORTANCE_DEFAULT),

        /**
         * Highest importance, used by sendNotificationInternal for failed-submission alerts whose
         * tap opens the errors screen.
         */
        FailedSubmissions("channel.failed_submissions",
                R.string.notifications_channel_submission_errors,
                R.string.notifications_channel_submission_errors_description,
                NotificationManagerCompat.IMPORTANCE_MAX),

        FailedSendingReply("channel.failed_sending_reply",
                R.string.notifications_channel_reply_failure_errors,
                R.string.notifications_channel_reply_failure_errors_description,
                NotificationManagerCompat.IMPORTANCE_MAX),

        FailedCommentItemUpload("channel.failed_comment_item_upload",
                R.string.notifications_channel_comment_item_upload_failure,
                R.string.notifications_channel_comment_item_upload_failure_description,
                NotificationManagerCompat.IMPORTANCE_MAX),
        ;
        /**
         * Passed to both NotificationChannel and NotificationCompat.Builder, so it is the link
         * between channel setup and every posted notification.
         */
        public final String id;
        public final int m_nameId;
        public final int m_descriptionId;

        /**
         * Fixed at creation; once the channel exists the system keeps the user's own importance
         * setting for it.
         */
        public final int m_importance;

        Channel(String id, int nameId, int descriptionId, int importance) {
            this.id = id;
            m_nameId = nameId;
            m_descriptionId = descriptionId;
            m_importance = importance;
        }

        /**
         * Resolves the name and description strings in the given context and registers the
         * channel; the constructor calls this for every constant.
         */
        public void create(Context ctxt, NotificationManager notificationManager) {
            final String channelName = ctxt.getString(m_nameId);
            final NotificationChannel channel = new NotificationChannel(id, channelName, m_importance);

            final String channelDescription = ctxt.getString(m_descriptionId);
            channel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Delegate for the push notification token, which we get from the provider on callbacks.
     */
    public interface TokenProviderDelegate {
        /**
         * Called by the provider with a new token; the implementation subscribes the current
         * session or releases the token when none exists.
         */
        void setToken(String token);
        /**
         * Called when the provider drops its token; the implementation clears all notifications
         * and removes the token from the session if one exists.
         */
        void clearToken();
    }


    /**
     * Interface to a provider of unique tokens.
     */
    public interface TokenProvider {

        /**
         * Obtain a token.
         */
        void obtainToken();

        /**
         * Request to release any tokens.
         */
        void releaseToken();

        /**
         * Create specific info that is required to register subscription using the given token.
         * @return map with specific data
         */
        Map<String, Object> createSubscriptionData();
    }
}
