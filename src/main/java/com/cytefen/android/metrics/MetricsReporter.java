/*
 * Gathers the app's analytics and crash-reporting calls behind one process-wide instance.
 * createInstance builds that instance, and getInstance, which MetricsEvent.report and
 * MetricsScreen.report use, throws until it exists. UI-action events, screen views and user data
 * reach Amplitude only after setCurrentEnvironment has created the client and turned reporting on.
 * Log messages of severity 4 and up, exceptions, the user ID and context keys go to Crashlytics
 * only when metrics were enabled at construction. Apptentive engagements wait in a queue until
 * asynchronous registration succeeds and reportEngagements drains them, while the last screen and
 * last user ID are kept for later calls.
 */
package com.cytefen.android.metrics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import apptentive.com.android.feedback.Apptentive;
import apptentive.com.android.feedback.ApptentiveConfiguration;
import apptentive.com.android.feedback.EngagementResult;
import apptentive.com.android.feedback.RegisterResult;
import apptentive.com.android.util.LogLevel;

import com.amplitude.android.Amplitude;
import com.amplitude.android.Configuration;
import com.amplitude.common.Logger;
import com.amplitude.core.events.Identify;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cytefen.android.logger.LogSink;
import com.cytefen.android.logger.Message;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.EnvironmentUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("VisibleForTests")
public final class MetricsReporter {
    /**
     * Volatile so that the unlocked null checks in createInstance and getInstance see an instance
     * fully published by the synchronized block.
     */
    public static volatile MetricsReporter s_instance = null;

    /**
     * Fixed at construction; when false, the Crashlytics calls, the log sink and the Amplitude
     * setup in setCurrentEnvironment are all skipped.
     */
    public final boolean m_enableMetrics;

    /**
     * Only the first call's flag counts: once an instance exists, later calls return it whatever
     * enableMetrics they pass.
     */
    public static MetricsReporter createInstance(boolean enableMetrics) {
        if (s_instance == null) {
            synchronized (MetricsReporter.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check still create only one instance.
                if (s_instance == null) {
                    s_instance = new MetricsReporter(enableMetrics);
                }
            }
        }

        return s_instance;
    }

    public static MetricsReporter getInstance() {
        if (s_instance == null) {
            throw new IllegalStateException("MetricsReporter.getInstance() called before MetricsReport.createInstance()");
        }

        return s_instance;
    }

    /**
     * Registers the Crashlytics sink with the app logger only when metrics are enabled, so
     * m_logSink stays null otherwise.
     */
    public MetricsReporter(boolean enableMetrics) {
        m_enableMetrics = enableMetrics;

        // forward error log messages to Crashlytics
        if (enableMetrics) {
            com.cytefen.android.logger.Logger.addSink(m_logSink = new CrashlyticsLogSink());
        }

        m_engagementEvents = new LinkedList<>();
        m_apptentiveInitialized = new AtomicBoolean();
    }

    /**
     * This is the only place m_amplitude is created and m_enableAmplitudeReporting set, so any
     * events, screens, user IDs or user properties reported before it runs never reach Amplitude.
     */
    public void setCurrentEnvironment(Context context, String environment, String region, Boolean logAmplitudeEvents) {
        context = Assume.notNull(context.getApplicationContext());

        // Returning here leaves m_amplitude null, which turns every Amplitude path in this class
        // into a no-op.
        if (!m_enableMetrics) {
            return;
        }

        EnvironmentUtil.Companion environmentUtil = EnvironmentUtil.Companion;
        // Because && binds tighter than ||, reporting is on for production in the commercial US
        // region or whenever logAmplitudeEvents is true. For example, a test environment with
        // logAmplitudeEvents true still reports. The flag is recomputed on each call, so a later
        // call can turn reporting off while keeping the client.
        m_enableAmplitudeReporting = environmentUtil.isProduction(environment) && environmentUtil.isCommercialUS(region) || logAmplitudeEvents;

        // The client is built once; later calls reuse it and only recompute the flag and the
        // Crashlytics keys.
        if (m_amplitude == null) {
            Configuration configuration = new Configuration(
                    context.getString(R.string.amplitude_key),
                    context
            );
            m_amplitude = new Amplitude(configuration);
        }

        // Debug logging is switched on here, and a later call with false does not switch it back
        // off.
        if (logAmplitudeEvents) {
            m_amplitude.getLogger().setLogMode(Logger.LogMode.DEBUG);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("Environment", environment);
        FirebaseCrashlytics.getInstance().setCustomKey("Current Region", region);
    }

    /**
     * Returns at once after a successful registration. Otherwise registration runs on a new
     * background thread, so the caller does not wait, and reportEngagements keeps returning early
     * until the callback sets the flag. The context is cast to Application, so it must be one.
     */
    public void registerApptentive(Context context, boolean production) {
        if (m_apptentiveInitialized.get()) {
            return;
        }

        HandlerThread thread = new HandlerThread("Apptentive main thread");
        thread.start();

        Handler handler = new Handler(thread.getLooper());
        handler.post(() -> registerApptentiveInternal((Application) context, production));
        // quitSafely still delivers messages already due, including the registration just posted,
        // so the thread ends after that one task.
        thread.quitSafely();
    }

    public final void registerApptentiveInternal(Application application, boolean production) {
        String apptentiveKey = production ? "YOUR_APPTENTIVE_KEY" : "YOUR_APPTENTIVE_TEST_KEY";
        String apptentiveSignature = production ? "YOUR_APPTENTIVE_SIGNATURE" : "YOUR_APPTENTIVE_TEST_SIGNATURE";

        // Create a configuration object
        ApptentiveConfiguration configuration = new ApptentiveConfiguration(
                apptentiveKey,
                apptentiveSignature
        );

        configuration.setLogLevel(LogLevel.Error);

        // Only a Success result sets the flag; any other result leaves it false, so a later
        // registerApptentive call tries again.
        Apptentive.register(application, configuration, result -> {
            boolean initialized = result instanceof RegisterResult.Success;
            m_apptentiveInitialized.set(initialized);
        });
    }

    /**
     * Does nothing until setCurrentEnvironment has created the client. Each map entry becomes one
     * set in a single identify call. Unlike event tracking, it does not check
     * m_enableAmplitudeReporting.
     */
    public void setAmplitudeUserProperties(Map<String, Object> userProperties) {
        if (m_amplitude == null) {
            return;
        }

        // Update user properties
        Identify identify = new com.amplitude.android.events.Identify();
        for (Map.Entry<String, Object> userProperty : userProperties.entrySet()) {
            identify.set(userProperty.getKey(), userProperty.getValue());
        }
        m_amplitude.identify(identify);
    }

    /**
     * Report an event to Amplitude.
     */
    public void reportEvent(MetricsEvent metricsEvent) {
        reportAmplitudeEvent(metricsEvent);
    }

    /**
     * Queue an Apptentive engagement to be sent by {@link #reportEngagements()}.
     * @param apptentiveEngagement The encapsulated Apptentive engagement identifier
     */
    public void reportApptentiveEvent(ApptentiveEngagement apptentiveEngagement) {
        // Only queues the engagement; nothing is sent until reportEngagements runs.
        m_engagementEvents.add(apptentiveEngagement.getValue());
    }

    /**
     * Report current screen information.
     */
    public void reportScreen(MetricsScreen screen) {
        // The screen is stored before any Amplitude check, so later UI-action events carry it even
        // when the screen view itself was not tracked.
        m_screen = screen;
        reportAmplitudeScreen(screen.getValue());
    }

    /**
     * Report a timing. Amplitude takes UI actions only, so timings go to the log.
     */
    public void reportTiming(MetricsTimingResult timing) {
        com.cytefen.android.logger.Logger.v("Timing: %s %s %s %d ms", timing.category, timing.name, timing.label, timing.value);
    }

    public void reportException(Throwable throwable, String fmt, Object... args) {
        // These two network failures return before logging, so they reach neither the app log nor
        // Crashlytics.
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            return;
        }

        com.cytefen.android.logger.Logger.e(throwable, fmt, args);

        if (m_enableMetrics) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    /**
     * Crashlytics records every report as non-fatal; the flag only marks fatal ones in the log.
     */
    public void reportException(Throwable throwable, boolean isFatal, String fmt, Object... args) {
        // For example, fmt "Sync failed: %s" with isFatal true is logged as "fatal: Sync failed:
        // %s" with the same args.
        reportException(throwable, isFatal ? "fatal: " + fmt : fmt, args);
    }

    public void reportLog(String string) {
        if (m_enableMetrics) {
            FirebaseCrashlytics.getInstance().log(string);
        }
    }

    /**
     * Sends at most one engagement per call. The callback calls back in when no interaction was
     * shown, so the queue drains one by one until an interaction appears or the queue is empty.
     * Each engagement is polled before engage runs, so it is not retried.
     */
    public void reportEngagements() {
        if (!m_apptentiveInitialized.get()) {
            return;
        }

        // Engagements stay queued when this check fails, so a later call can still send them.
        if (!Apptentive.INSTANCE.isRegistered()) {
            com.cytefen.android.logger.Logger.e("Apptentive isn't registered with an activity - cannot submit Apptentive events");
            return;
        }

        String engagement = m_engagementEvents.poll();
        if (engagement == null) {
            return;
        }

        Apptentive.engage(engagement, null, result -> {
            com.cytefen.android.logger.Logger.v("Apptentive engagement result = %1$s", result.toString());
            if (!(result instanceof EngagementResult.InteractionShown)) {
                // no interaction was shown, move on to the next queued engagement
                reportEngagements();
            }
        });
    }

    /**
     * For example, sheetName "Budget" and sheetId 42 give the key value "Budget_42".
     */
    public void setCurrentGrid(String sheetName, long sheetId) {
        if (m_enableMetrics) {
            FirebaseCrashlytics.getInstance().setCustomKey("Current Sheet", sheetName + "_" + sheetId);
        }
    }

    /**
     * Only userId is forwarded; change detection and conversion happen in setUserId.
     */
    public void setUserInfo(String userId, String userName) {
        setUserId(userId);
    }

    /**
     * A null locale is recorded as an empty string.
     */
    public void setLocale(Locale locale) {
        if (m_enableMetrics) {
            FirebaseCrashlytics.getInstance().setCustomKey("locale",
                locale == null ? "" : locale.toString()
            );
        }
    }

    /**
     * Only events whose category string equals UI_ACTION's value pass. Properties are merged after
     * label and value, so a property keyed "label" or "value" replaces them, while "screen" is
     * written last and always wins. For example, label "menu" with no value and no current screen
     * is tracked as just {label=menu}.
     */
    public final void reportAmplitudeEvent(MetricsEvent metricsEvent) {
        if (m_amplitude == null
                || !m_enableAmplitudeReporting
                || !metricsEvent.getCategory().equals(Category.UI_ACTION.getValue())) {
            return;
        }

        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("label", metricsEvent.getLabel());
        eventProperties.put("value", metricsEvent.getValue());

        Map<String, Object> properties = metricsEvent.getProperties();
        if (properties != null) {
            eventProperties.putAll(properties);
        }

        // Report current screen if exists
        String currentScreen = m_screen != null ? m_screen.getValue() : null;
        eventProperties.put("screen", currentScreen);
        // Dropping nulls here leaves out a missing label, value or screen instead of sending the
        // key empty.
        eventProperties.entrySet().removeIf(stringObjectEntry -> stringObjectEntry.getValue() == null);

        m_amplitude.track(metricsEvent.getAction(), eventProperties);

        com.cytefen.android.logger.Logger.v("Amplitude event: %s, properties: %s", metricsEvent.getAction(), eventProperties);
    }

    /**
     * Because of this early return, the Crashlytics Screen key is updated only while Amplitude
     * reporting is active too.
     */
    public final void reportAmplitudeScreen(String screen) {
        if (m_amplitude == null || !m_enableAmplitudeReporting) {
            return;
        }

        // Report screen
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("screen", screen);
        m_amplitude.track("ScreenView", eventProperties);
        com.cytefen.android.logger.Logger.v("Amplitude screen: %s", screen);

        if (m_enableMetrics) {
            FirebaseCrashlytics.getInstance().setCustomKey("Screen", screen);
        }
    }

    /**
     * Formats each qualifying message into one buffer that is reused across messages and copies
     * the text into the Crashlytics log.
     */
    public static final class CrashlyticsLogSink implements LogSink {
        public final StringBuilder m_buffer;

        public CrashlyticsLogSink() {
            m_buffer = new StringBuilder(256);
        }

        @Override
        public boolean prepare() {
            return true;
        }

        @Override
        public void log(Message msg) {
            // only forward messages of severity 4 and above
            if (msg.getSeverity() < 4) {
                return;
            }

            msg.format(0, m_buffer);

            try {
                FirebaseCrashlytics.getInstance().log(m_buffer.toString());
            } finally {
                // Clearing in finally means a failing Crashlytics call cannot leave text in the
                // buffer that would prefix the next message.
                m_buffer.setLength(0);
            }
        }

        @Override
        public long getFlushTimeout() {
            // Each message is sent as it arrives, so flush has nothing to write.
            return Long.MAX_VALUE;
        }

        @Override
        public void flush() {
        }
    }

    /**
     * Returns true only when userId is non-null and differs from the stored one; a null ID keeps
     * the previous one. The ID is stored even when metrics are off or Amplitude does not exist
     * yet, so repeating the same ID later returns false and sends nothing.
     */
    public final boolean setUserId(String userId) {
        // Only transmit non-null user IDs that are different from the previous user ID
        boolean changed = userId != null && !userId.equals(m_userId);
        if (changed) {
            m_userId = userId;

            String deobfuscatedUserId;
            try {
                deobfuscatedUserId = Long.toString(deobfuscate(Long.parseLong(m_userId)));
            } catch (NumberFormatException e) {
                deobfuscatedUserId = m_userId;
            }

            if (m_enableMetrics) {
                FirebaseCrashlytics.getInstance().setUserId(deobfuscatedUserId);
            }

            if (m_amplitude != null) {
                m_amplitude.setUserId(deobfuscatedUserId);
            }
        }

        return changed;
    }

    // Reverses the obfuscation applied to numeric user IDs
    public static long deobfuscate(long id) {
        // Works in three steps: XOR with the constant, then shift left by 11 bits, which drops the
        // top 11 bits, then reverse the order of all 64 bits.
        return Long.reverse((id ^ 0x13614e784L) << 11);
    }

    /**
     * The last screen passed to reportScreen, read by reportAmplitudeEvent; it is null until the
     * first report.
     */
    public MetricsScreen m_screen;
    /**
     * Null until setCurrentEnvironment runs with metrics enabled; every Amplitude path checks it
     * first.
     */
    public Amplitude m_amplitude;
    public boolean m_enableAmplitudeReporting;

    /**
     * The raw ID as passed to setUserId, kept for change detection rather than the converted form
     * that is sent out.
     */
    public String m_userId;
    public CrashlyticsLogSink m_logSink;
    /**
     * Engagement identifiers in arrival order, filled by reportApptentiveEvent and polled by
     * reportEngagements.
     */
    public final Queue<String> m_engagementEvents;
    /**
     * Written by the registration callback and read by other methods; it is true only after a
     * Success result.
     */
    public final AtomicBoolean m_apptentiveInitialized;
}
