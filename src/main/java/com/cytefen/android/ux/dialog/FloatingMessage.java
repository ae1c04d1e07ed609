package com.cytefen.android.ux.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.R;

/**
 * Shows an active message or, when there is none, a default message; tapping it reports a metrics event.
 */
public final class FloatingMessage extends FrameLayout {
    public final TextView m_message;
    public final ImageView m_icon;
    public final int m_standardActiveMessageTextColor;
    public final int m_defaultMessageTextColor;
    public final Resources m_resources;

    /**
     * True only once the delayed show callback has run; hideActiveMessage clears it.
     */
    public boolean m_active;
    public int m_defaultTextResId;
    public int m_defaultIconResId;
    /**
     * Non-null means refreshUi shows this text instead of the default, even after m_active turns
     * false, until refreshUi clears it during the hide.
     */
    public String m_activeText;
    public int m_activeIconResId;
    public int m_activeMessageTextColor;
    /**
     * Holds one of a queued show, a deferred dismiss or the timeout hide; assigning a new one
     * replaces the reference, so the old one must be removed first.
     */
    public Runnable m_pendingCallback;
    /**
     * With m_showUntilTime this marks the minimum display window, from the end of the show delay
     * until m_showUntilTime; both start at 0, so the first message never waits.
     */
    public long m_showAtTime;
    public long m_showUntilTime;
    public String m_secondStepText;
    /**
     * Only this callback makes a message active; removing it before it runs means that message
     * never appears.
     */
    public Runnable m_showPendingCallback;

    public FloatingMessage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMessage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_resources = context.getResources();
        // Inflated into this view, so the layout must define the message and icon views looked up
        // below.
        LayoutInflater.from(context).inflate(R.layout.floating_message, this, true);
        m_message = Assume.notNull((TextView)findViewById(R.id.message));
        m_icon = Assume.notNull((ImageView)findViewById(R.id.icon));
        m_defaultMessageTextColor = ContextCompat.getColor(getContext(), R.color.floating_message_text_color);
        m_standardActiveMessageTextColor = ContextCompat.getColor(getContext(), R.color.floating_message_text_color);

        // Reports whichever text is currently shown, active or default; nothing is reported when
        // there is no text.
        setOnClickListener((View view) -> {
            String text = getCurrentMessageText();
            if (!TextUtils.isEmpty(text)) {
                MetricsEvents.makeUIAction(Action.FLOATING_MESSAGE_TAPPED, text).report();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops posted callbacks and the two-step timer so they do not update the view after it is
        // detached.
        cancelPendingActions();

        super.onDetachedFromWindow();
    }

    /**
     * Updates the padding of the floating message.
     *
     * @param left   dimension resource for the left padding
     * @param top    dimension resource for the top padding
     * @param right  dimension resource for the right padding
     * @param bottom dimension resource for the bottom padding
     */
    public void updateSize(int left, int top, int right, int bottom) {
        // Arguments are dimension resource IDs, not pixel values.
        setPadding(
                m_resources.getDimensionPixelSize(left),
                m_resources.getDimensionPixelSize(top),
                m_resources.getDimensionPixelSize(right),
                m_resources.getDimensionPixelSize(bottom));
    }

    /**
     * Configures the default message which is shown when there is no active message.
     */
    public void setDefaultMessage(int textResId, int iconResId) {
        // Zero means no default text or icon; the rest of the class treats 0 as absent.
        m_defaultTextResId = textResId;
        m_defaultIconResId = iconResId;
        refreshUi();
    }

    /**
     * Clears the default message.
     */
    public void clearDefaultMessage() {
        setDefaultMessage(0, 0);
    }


    /**
     * Show a two step message that stays on screen until canceled.
     * Switches to the second message when the update timer finishes.
     */
    public void showTwoStepMessagePersistent(int firstMessageResId, int secondMessageResId, int icon, boolean animate) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        // With animate, the first text appears after 500 ms, and the second replaces it 8000 ms
        // after that.
        showActiveMessageImpl(getResources().getString(firstMessageResId), getResources().getString(secondMessageResId), icon, false, 1000L, animate ? 500 : 0);
    }

    /**
     * Show a message that stays on screen until canceled.
     */
    public void showActiveMessagePersistent(int textResId, int iconResId, boolean animate) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        showActiveMessageImpl(getResources().getString(textResId), null, iconResId, false, 1000L, animate ? 500 : 0);
    }

    /**
     * Show a message that stays on screen for a short timeout.
     */
    public void showActiveMessageWithTimeout(int textResId, int iconResId, int textColorId) {
        m_activeMessageTextColor = ContextCompat.getColor(getContext(), textColorId);
        showActiveMessageImpl(m_resources.getString(textResId), null, iconResId, true, 1000L, 0);
    }

    /**
     * Show a message that stays on screen until canceled, and gives additional control over the
     * color/position on screen.
     */
    public void showActiveMessagePersistent(int textResId, int iconResId, int backgroundColor, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean matchWidth) {
        showActiveMessage(textResId, iconResId, backgroundColor, textColor, paddingLeft, paddingTop, paddingRight, paddingBottom, matchWidth, false);
    }

    /**
     * Show a message that stays on screen for a short timeout, and gives additional control over the
     * color/position on screen.
     */
    public void showActiveMessageWithTimeout(int textResId, int iconResId, int backgroundColor, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean matchWidth) {
        showActiveMessage(textResId, iconResId, backgroundColor, textColor, paddingLeft, paddingTop, paddingRight, paddingBottom, matchWidth, true);
    }

    /**
     * backgroundColor is passed to setBackgroundResource and the paddings are dimension resource
     * IDs; background, padding and width stay on the inner layout, because the other show methods
     * do not reset them.
     */
    public void showActiveMessage(int textResId, int iconResId, int backgroundColor, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean matchWidth, boolean hide) {
        m_activeMessageTextColor = textColor;
        ((LinearLayout) findViewById(R.id.layout)).setBackgroundResource(backgroundColor);

        int left = m_resources.getDimensionPixelSize(paddingLeft);
        int top = m_resources.getDimensionPixelSize(paddingTop);
        int right = m_resources.getDimensionPixelSize(paddingRight);
        int bottom = m_resources.getDimensionPixelSize(paddingBottom);
        ((LinearLayout) findViewById(R.id.layout)).setPadding(left, top, right, bottom);

        int width = matchWidth ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
        ((LinearLayout) findViewById(R.id.layout)).setLayoutParams(new FrameLayout.LayoutParams(
                width, FrameLayout.LayoutParams.WRAP_CONTENT));

        showActiveMessageImpl(m_resources.getString(textResId), null, iconResId, hide, 1000L, 0);
    }

    /**
     * Shows an active message. The message will auto-hide after a short timeout.
     * Overrides any current active message.
     */
    public void showActiveMessageWithTimeout(int textResId, int iconResId) {
        showActiveMessageWithTimeout(m_resources.getString(textResId), iconResId);
    }

    /**
     * Shows an active message. The message will auto-hide after a short timeout.
     * Overrides any current active message.
     */
    public void showActiveMessageWithTimeout(final String text, int iconResId) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        showActiveMessageImpl(text, null, iconResId, true, 1000L, 0);
    }

    /**
     * Shows an active message with a TimeOut. Overrides any current active message.
     */
    public void showActiveMessageWithTimeout(final String text, int iconResId, TimeOut timeOut) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        // Example: EXTENDED_TIMEOUT hides after 5000 ms, or 5300 ms if the view was hidden when
        // shown.
        showActiveMessageImpl(text, null, iconResId, true, timeOut.duration, 0);
    }

    /**
     * Dismisses the active message if there is one. If there is no active message this is a no-op.
     */
    public void dismissActiveMessage() {
        // Drops any queued message and the two-step timer before deciding whether to hide.
        cancelPendingActions();
        if (!m_active) {
            return;
        }

        long now = System.currentTimeMillis();
        // Still inside the minimum display window: retry when the window ends instead of cutting
        // the message short.
        if (!checkIfPreviousMessageExpired()) {
            m_pendingCallback = this::dismissActiveMessage;
            postDelayed(m_pendingCallback, m_showUntilTime - now);
        } else {
            hideActiveMessage();
        }
    }

    /**
     * Dismisses the active message if there is one. If there is no active message this is a no-op.
     * Cancels pending messages.
     */
    public void dismissActiveMessageImmediately() {
        cancelPendingActions();
        hideActiveMessage();
    }

    public void showActiveMessageImpl(final String text, final String secondStepText, final int iconResId, final boolean timeout, final long displayLengthMS, long delayMS) {
        // Only the latest request is queued, so earlier queued requests are lost. A message still
        // in its show delay counts as expired, so a new request replaces it at once.
        if (!checkIfPreviousMessageExpired()) {
            // There's already an active message on-screen, and it hasn't hit its
            // minimum display time. Enqueue the latest message for later display.
            removeCallbacks(m_pendingCallback);
            m_pendingCallback = () -> showActiveMessageImpl(text, secondStepText, iconResId, timeout, displayLengthMS, delayMS);

            long now = System.currentTimeMillis();
            postDelayed(m_pendingCallback, m_showUntilTime - now);
            return;
        }

        // There's no pending message. Display this message immediately and prevent others from
        // being displayed until this one has decayed.
        cancelPendingActions();

        // The extra 300 ms matches the slide transition, so a message that slides in still gets
        // its full display time. Example: 1000 ms while hidden becomes 1300; with a 500 ms delay,
        // m_showAtTime = now + 500 and m_showUntilTime = now + 1800.
        long messageDisplayLength = getVisibility() == View.VISIBLE
                ? displayLengthMS
                : displayLengthMS + 300;

        long now = System.currentTimeMillis();
        m_showUntilTime = now + messageDisplayLength + delayMS;
        m_showAtTime = now + delayMS;

        if (timeout) {
            m_pendingCallback = () -> hideActiveMessage();
            // Counted from now, not from the end of delayMS.
            postDelayed(m_pendingCallback, messageDisplayLength);
        }

        // State changes only when this runs, so a request cancelled during its delay leaves the
        // current text and flags untouched.
        m_showPendingCallback = () -> {
            m_active = true;
            m_activeText = text;
            m_activeIconResId = iconResId;
            m_secondStepText = secondStepText;

            if (m_secondStepText != null) {
                // The timer runs 8000 ms from the moment the message appears.
                m_messageUpdateTimer.start();
            }

            refreshUi();
        };

        postDelayed(m_showPendingCallback, delayMS);
    }

    public boolean checkIfPreviousMessageExpired() {
        long now = System.currentTimeMillis();
        // Both fields are 0 at first, so this is true before any message has been shown.
        return now <= m_showAtTime || now >= m_showUntilTime;
    }

    public void hideActiveMessage() {
        m_active = false;
        // With a default, clearing here lets refreshUi switch straight to the default. Without
        // one, the text is kept so the view slides out still showing it, and refreshUi then clears
        // it.
        if (m_defaultTextResId != 0) {
            m_activeText = null; // re-evaluate default text
        }
        refreshUi();
    }

    private String getCurrentMessageText() {
        if (m_active) {
            return m_activeText;
        } else if (m_defaultTextResId != 0) {
            return getResources().getString(m_defaultTextResId);
        }
        return null;
    }

    public void refreshUi() {
        int required;

        // Active text takes precedence over the default even when m_active is false; see
        // hideActiveMessage.
        if (m_activeText != null) {
            m_message.setText(m_activeText);
            m_message.setContentDescription(m_activeText);
            m_message.setTextColor(m_activeMessageTextColor);
            if (m_activeIconResId != 0) {
                m_icon.setImageResource(m_activeIconResId);
                m_icon.setVisibility(VISIBLE);
            } else {
                m_icon.setImageResource(0);
                m_icon.setVisibility(GONE);
            }

            Logger.d("Bottom toast \"%s\" is %s", m_activeText, m_active ? "visible" : "hidden");

            if (!m_active) {
                // We're showing the active text. When it is dismissed we should refresh the
                // ui to show the default text.
                m_activeText = null;
                required = INVISIBLE;
            } else {
                required = VISIBLE;
            }
        } else if (m_defaultTextResId != 0) {
            m_message.setText(m_defaultTextResId);
            m_message.setContentDescription(getResources().getString(m_defaultTextResId));
            m_message.setTextColor(m_defaultMessageTextColor);
            if (m_defaultIconResId != 0) {
                m_icon.setImageResource(m_defaultIconResId);
                m_icon.setVisibility(VISIBLE);
            } else {
                m_icon.setImageResource(0);
                m_icon.setVisibility(GONE);
            }

            required = VISIBLE;
        } else {
            required = INVISIBLE;
        }

        // The transition runs only when visibility actually changes; text and icon updates alone
        // are applied without animation.
        if (getVisibility() != required) {
            if (required == VISIBLE) {
                // setY(getTop()) resets translationY to 0, so the slide-in starts from the
                // laid-out position rather than from an earlier offset.
                setY(getTop());
            }

            Transition transition = new Slide(Gravity.BOTTOM)
                    .addTarget(FloatingMessage.class)
                    .setDuration(300)
                    .setInterpolator(required == VISIBLE ? new OvershootInterpolator(0.9f) : new LinearInterpolator());

            ViewGroup parent = (ViewGroup)getParent();
            // Must come before setVisibility so the change is captured and animated; this requires
            // the parent to be a ViewGroup.
            TransitionManager.beginDelayedTransition(parent, transition);

            setVisibility(required);
        }
    }

    public void cancelPendingActions() {
        // dismissActiveMessage may have been called before the active message toast was ever shown;
        // catch that case here
        removeCallbacks(m_pendingCallback);
        m_pendingCallback = null;

        removeCallbacks(m_showPendingCallback);
        m_showPendingCallback = null;

        // Stopping the timer and clearing the second text means a two-step message cancelled early
        // never switches.
        m_messageUpdateTimer.cancel();
        m_secondStepText = null;
    }

    // switches a two step message to its second text once finished
    public final CountDownTimer m_messageUpdateTimer = new CountDownTimer(8000, 1000) {
        // Only onFinish matters; the 1000 ms tick interval has no effect.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The null check skips the switch when the message was cancelled or replaced; clearing
            // afterwards makes the switch happen once.
            if (m_secondStepText != null) {
                m_activeText = m_secondStepText;
                refreshUi();
                m_secondStepText = null;
            }
        }
    };

    public enum TimeOut {
        EXTENDED_TIMEOUT(5000L);

        /**
         * Milliseconds.
         */
        public final long duration;

        TimeOut(long duration) {
            this.duration = duration;
        }
    }
}
