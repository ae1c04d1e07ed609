/*
 * Bridges Firebase Cloud Messaging into the app's notification handling.
 * GoogleNotificationListener checks each incoming data payload and passes it to
 * NotificationHandlerService. InstanceIDListener asks that service for a new token when Firebase
 * rotates it, but only if a token was requested earlier. GoogleTokenProvider fetches or deletes
 * the token through a lazily built Firebase singleton and reports each outcome to its delegate.
 * The singleton is created on the global async queue, so token calls block in getFirebase until
 * creation finishes. Its m_tokenIsExpected flag, set by getToken and cleared by deleteToken, is
 * what links the provider to the refresh listener.
 */
package com.cytefen.android.service;

import android.content.Context;
import android.os.Build;
import android.text.Html;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cytefen.android.AppController;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoogleNotifications {

    private GoogleNotifications() {}

    public static final class GoogleNotificationListener extends FirebaseMessagingService {

        @CalledBySystem
        @Override
        public void onMessageReceived(RemoteMessage message) {
            Map<String, String> data = message.getData();

            // A missing or non-numeric id becomes 0, which the check below rejects, so a payload
            // carrying id "0" is dropped as well.
            long notificationId = parseLong(data, Fields.NOTIFICATION_ID, 0);
            String header = parseString(data, Fields.HEADER, null);
            String title = parseString(data, Fields.CONTENT_TITLE, null);

            // Messages missing any of the id, header or title are ignored without any logging.
            if (title == null || header == null || notificationId == 0) {
                return;
            }

            String content = parseString(data, Fields.CONTENT_TEXT, null);
            if (content != null) {
                // API 24 and above use the overload that takes flags. Either way the markup is
                // reduced to plain text, so "<b>Hi</b>" becomes "Hi".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    content = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY).toString();
                } else {
                    //noinspection deprecation
                    content = Html.fromHtml(content).toString();
                }
            }

            String category = parseString(data, Fields.CATEGORY, null);
            // A missing or unparsable badge count is passed on as -1.
            int badgeCount = parseInt(data, Fields.BADGE_COUNT, -1);

            NotificationHandlerService.handleNotification(this, header, title, content, category, notificationId, badgeCount);

        }

        /**
         * Returns the mapped value only when it is a String; an absent key or a value of another
         * type yields the default.
         */
        @Nullable
        private static String parseString(Map data, String key, String defaultValue) {
            Object value = data.get(key);
            return value instanceof String ? (String) value : defaultValue;
        }

        /**
         * "12" parses to 12, while "12a" or an absent key returns the default instead of throwing.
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
         * Keys the sender must use in the message's data map.
         */
        private static final class Fields {

            private Fields() {}

            public static final String NOTIFICATION_ID = "notificationId";
            public static final String HEADER = "header";
            public static final String CATEGORY = "category";
            public static final String CONTENT_TITLE = "contentTitle";
            public static final String CONTENT_TEXT = "contentText";
            public static final String BADGE_COUNT = "badgeCount";
        }
    }

    public static final class InstanceIDListener extends FirebaseInstanceIdService {

        @CalledBySystem
        @Override
        public void onTokenRefresh() {
            Logger.i("GoogleNotifications.InstanceIDListener.onTokenRefresh");
            final Firebase firebase = Firebase.getInstance();
            // The refresh is ignored until the singleton has been built, and also after
            // deleteToken has cleared the flag.
            if (firebase != null && firebase.isTokenExpected()) {
                NotificationHandlerService.obtainToken(this);
            }
        }
    }

    /**
     * Supplies push tokens to the delegate. Debug-signed builds subscribe under "CYTEFEN_DEV",
     * all others under "CYTEFEN_PROD".
     */
    static final class GoogleTokenProvider implements NotificationHandlerService.TokenProvider {

        /**
         * The future resolves once the shared Firebase instance exists; each token call waits on
         * it.
         */
        private final @NotNull Future<Firebase> m_firebase;
        private final @NotNull NotificationHandlerService.TokenProviderDelegate m_delegate;
        /**
         * This is a label sent in the subscription data, not an Android Context.
         */
        private final @NotNull String m_applicationContext;

        GoogleTokenProvider(
                @NotNull Context appContext,
                @NotNull NotificationHandlerService.TokenProviderDelegate delegate) {

            m_delegate = delegate;
            // Any build that is not debug-signed counts as production.
            final boolean isProductionEnv =
                    !AppController.getInstance().getAppInfo().isDebugSigned;

            m_firebase = Firebase.getOrInitInstance(appContext, isProductionEnv);
            m_applicationContext = isProductionEnv ?
                    "CYTEFEN_PROD" :
                    "CYTEFEN_DEV";
        }


        @Override
        public void obtainToken() {
            try {
                // Blocks until the singleton is ready. A null token returns without touching the
                // delegate, so any token it already holds is kept.
                String token = getFirebase().getToken();
                if (token == null) {
                    return;
                }
                // An empty token is reported to metrics and clears the delegate's token, the same
                // outcome as a SecurityException.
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

        @Override
        public void releaseToken() {
            try {
                // The expected flag is cleared before the delete call. Because the clearToken call
                // sits outside the try, the delegate is cleared even when deletion fails with an
                // IOException.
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

        @NotNull
        private Firebase getFirebase() {
            try {
                return AsyncUtil.waitFor(m_firebase);
            } catch (InterruptedException e) {
                throw new IllegalStateException("call interrupted");
            }
        }
    }

    private static final class Firebase {

        @Nullable
        private static volatile Firebase s_instance;

        /**
         * The FirebaseApp is fetched from AppController when the instance is constructed, which
         * happens on the async queue.
         */
        private final @NotNull FirebaseApp m_firebaseApp = AppController.getInstance().getFirebaseApp();

        /**
         * Set by getToken and cleared by deleteToken; InstanceIDListener reads it to decide
         * whether a refresh should fetch a new token.
         */
        private boolean m_tokenIsExpected;

        @Nullable
        static Firebase getInstance() {
            return s_instance;
        }

        @NotNull
        static Future<Firebase> getOrInitInstance(@NotNull final Context appContext, final boolean isProductionEnv) {
            // The outer check runs unsynchronised. If several tasks are queued before the first
            // one finishes, the second check, made under the class lock, keeps the instance to
            // one.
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

        String getToken() {
            // The flag is set before the fetch, so refreshes stay enabled even if the fetch
            // returns null or throws.
            m_tokenIsExpected = true;
            return FirebaseInstanceId.getInstance(m_firebaseApp).getToken();
        }

        void deleteToken() throws IOException {
            m_tokenIsExpected = false;
            FirebaseInstanceId.getInstance(m_firebaseApp).deleteInstanceId();
        }

        public boolean isTokenExpected() {
            return m_tokenIsExpected;
        }
    }
}
