/*
 * Receives Firebase push messages and turns their string data fields into one call on the injected
 * PushNotificationsManager, and supplies that manager with Firebase registration tokens. The
 * listener is injected in onCreate, before any message reaches onMessageReceived, and drops
 * messages that lack a notification id, header or title. The token provider shares one lazily
 * built Firebase holder, created on the global async queue, and each token call blocks until that
 * holder exists. Tokens go to the manager's delegate, which is cleared on an empty token, a
 * security failure or a release.
 */
package com.cytefen.android.pushnotifications;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cytefen.android.AppController;
import com.cytefen.android.Cytefen;
import com.cytefen.android.annotations.CalledBySystem;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.AsyncUtil;
import com.cytefen.smsheet.async.Dispatcher;
import com.cytefen.smsheet.async.ImmediateFuture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoogleNotifications {

    private GoogleNotifications() {}

    public static final class GoogleNotificationListener extends FirebaseMessagingService {

        @Inject public PushNotificationsManager m_pushNotificationsManager;

        @Override
        public void onCreate() {
            // The injection must follow super.onCreate and happen here, because onMessageReceived
            // uses m_pushNotificationsManager with no null check.
            super.onCreate();
            ((Cytefen) getApplication()).getAppComponent().inject(this);
        }

        @CalledBySystem
        @Override
        public void onMessageReceived(RemoteMessage message) {
            Map<String, String> data = message.getData();

            // A missing or non-numeric id falls back to 0, which the check below treats as no id.
            long notificationId = parseLong(data, Fields.NOTIFICATION_ID, 0);
            String header = parseString(data, Fields.HEADER, null);
            String title = parseString(data, Fields.CONTENT_TITLE, null);

            // Such a message is dropped without any report or notification.
            if (title == null || header == null || notificationId == 0) {
                return;
            }

            String content = parseString(data, Fields.CONTENT_TEXT, null);
            // The body may carry HTML and is reduced to plain text, so "<b>Due</b> today" becomes
            // "Due today"; the two-argument fromHtml exists only from API 24 (N) on.
            if (content != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    content = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    //noinspection deprecation
                    content = Html.fromHtml(content).toString();
                }
            }

            String category = parseString(data, Fields.CATEGORY, null);

            // A missing user id or reply flag becomes 0 and a missing object URL null; each is
            // passed on as it is.
            long userId = parseLong(data, Fields.USER_ID, 0);
            String objectUrl = parseString(data, Fields.OBJECT_URL, null);
            int canReply = parseInt(data, Fields.CAN_REPLY, 0);

            m_pushNotificationsManager.handleNotification(userId, header, title, content, category, notificationId, objectUrl, canReply);

        }

        @Nullable
        private static String parseString(Map data, String key, String defaultValue) {
            Object value = data.get(key);
            return value instanceof String ? (String) value : defaultValue;
        }

        /**
         * For example "1" gives 1, while "yes" or an absent key gives the default.
         */
        private static int parseInt(Map data, String key, int defaultValue) {
            Object value = data.get(key);
            if (value instanceof String) {
                try {
                    return Integer.parseInt((String) value);
                } catch (NumberFormatException exception) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }

        /**
         * Same as parseInt, but for 64-bit ids such as the notification and user ids.
         */
        private static long parseLong(Map data, String key, long defaultValue) {
            Object value = data.get(key);
            if (value instanceof String) {
                try {
                    return Long.parseLong((String) value);
                } catch (NumberFormatException exception) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }

        /**
         * Keys of the message's data payload.
         */
        private static final class Fields {

            private Fields() {}

            public static final String NOTIFICATION_ID = "notificationId";
            public static final String HEADER = "header";
            public static final String CATEGORY = "category";
            public static final String CONTENT_TITLE = "contentTitle";
            public static final String CONTENT_TEXT = "contentText";
            public static final String USER_ID = "userId";
            public static final String OBJECT_URL = "objectUrl";
            public static final String CAN_REPLY = "canReply";
        }
    }

    /**
     * Supplies push tokens to the delegate. Debug-signed builds subscribe under "CYTEFEN_DEV",
     * all others under "CYTEFEN_PROD".
     */
    static final class GoogleTokenProvider implements PushNotificationsManager.TokenProvider {

        /**
         * Shared with every other provider through the static holder; it may still be pending when
         * the constructor returns.
         */
        private final @NotNull Future<Firebase> m_firebase;
        private final @NotNull PushNotificationsManager.TokenProviderDelegate m_delegate;
        private final @NotNull String m_applicationContext;

        GoogleTokenProvider(
                @NotNull Context appContext,
                @NotNull PushNotificationsManager.TokenProviderDelegate delegate) {

            m_delegate = delegate;
            final boolean isProductionEnv =
                    !AppController.getInstance().getAppInfo().isDebugSigned;

            // Debug-signed builds count as non-production.
            m_firebase = Firebase.getOrInitInstance(appContext, isProductionEnv);
            m_applicationContext = isProductionEnv ?
                    "CYTEFEN_PROD" :
                    "CYTEFEN_DEV";
        }


        /**
         * Blocks until the Firebase holder exists. A null token leaves the delegate untouched; an
         * empty token is reported and clears it.
         */
        @Override
        public void obtainToken() {
            try {
                String token = getFirebase().getToken();
                if (token == null) {
                    return;
                }
                if (token.isEmpty()) {
                    MetricsReporter.getInstance().reportException(
                            new Exception("Empty GCM registration token"),
                            false,
                            "Empty GCM registration token");
                    m_delegate.clearToken();
                    return;
                }

                m_delegate.setToken(token);
                Logger.i("GCM registration token successfully obtained");
            } catch (SecurityException e) {
                MetricsReporter.getInstance().reportException(
                        e,
                        false,
                        "Failed to get GCM registration token");
                m_delegate.clearToken();
            }
        }

        /**
         * The delegate's token is cleared even when deleting the Firebase instance id fails.
         */
        @Override
        public void releaseToken() {
            try {
                getFirebase().deleteToken();
            } catch (IOException exception) {
                Logger.e(exception, "Failed to delete registration token");
            }
            m_delegate.clearToken();
        }

        @Override
        public Map<String, Object> createSubscriptionData() {
            Map<String, Object> data = new HashMap<>();
            data.put("provider", "GCM");
            data.put("applicationContext", m_applicationContext);
            return data;
        }

        /**
         * An interrupted wait surfaces as an unchecked IllegalStateException, so callers need not
         * handle InterruptedException.
         */
        @NotNull
        private Firebase getFirebase() {
            try {
                return AsyncUtil.waitFor(m_firebase);
            } catch (InterruptedException e) {
                throw new IllegalStateException("call interrupted");
            }
        }
    }

    /**
     * Holds the FirebaseApp from AppController that every token call goes through.
     */
    private static final class Firebase {

        /**
         * Volatile, so the unsynchronized null check in getOrInitInstance sees a fully built
         * instance.
         */
        @Nullable
        private static volatile Firebase s_instance;

        private final @NotNull FirebaseApp m_firebaseApp = AppController.getInstance().getFirebaseApp();

        @NotNull
        static Future<Firebase> getOrInitInstance(@NotNull final Context appContext, final boolean isProductionEnv) {
            // Once built, the instance comes back as an already completed future. Otherwise a task
            // is queued, and the re-check inside the lock makes sure that tasks queued together
            // still build only one instance.
            if (s_instance == null) {
                return Dispatcher.getGlobal().getAsyncQueue().submit(() -> {
                    synchronized (Firebase.class) {
                        if (s_instance == null) {
                            s_instance = new Firebase(appContext, isProductionEnv);
                        }
                        return s_instance;
                    }
                });
            } else {
                //noinspection unchecked
                return new ImmediateFuture<>(s_instance);
            }
        }

        private Firebase(@NotNull Context appContext, boolean isProductionEnv) {
        }

        /**
         * Can be null, which obtainToken takes as no token yet.
         */
        String getToken() {
            return FirebaseInstanceId.getInstance(m_firebaseApp).getToken();
        }

        /**
         * Removes the instance id along with its tokens.
         */
        void deleteToken() throws IOException {
            FirebaseInstanceId.getInstance(m_firebaseApp).deleteInstanceId();
        }
    }
}
