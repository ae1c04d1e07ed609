/*
 * Shows a bottom-sliding banner with either a default message or a temporary active message that
 * overrides it. Every show request goes through showActiveMessageImpl, which waits until any
 * earlier message has finished its display window, then schedules the new content, and refreshUi
 * redraws it and slides the view in or out. Two-step messages switch to their second text when an
 * 8-second countdown ends. m_pendingCallback and m_showPendingCallback hold the posted runnables,
 * so cancelPendingActions can remove them. Detaching the view or dismissing the message clears
 * them.
 */
package com.cytefen.android.widgets;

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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytefen.android.R;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.util.Assume;

public final class FloatingMessage extends FrameLayout {
    private final TextView m_message;
    private final ImageView m_icon;
    /**
     * Only onFinish acts, 8000 ms after start(). It swaps in the second-step text once, then
     * clears it, so a later finish changes nothing. The timer is started by the show callback and
     * stopped by cancelPendingActions.
     */
    private final CountDownTimer m_messageUpdateTimer = new CountDownTimer(8000L, 1000L) {
        @Override
        public void onTick(long time) {

        }

        @Override
        public void onFinish() {
            if (m_secondStepText != null) {
                m_activeText = m_secondStepText;
                refreshUi();

                m_secondStepText = null;
            }
        }
    };
    private final Resources m_resources;
    private final int m_defaultMessageTextColor;
    private final int m_standardActiveMessageTextColor;

    /**
     * A value of 0 means there is no default message; refreshUi, hideActiveMessage and
     * getCurrentMessageText all test for 0.
     */
    private int m_defaultTextResId;
    private int m_defaultIconResId;

    /**
     * Stays set while the message is inactive only until refreshUi has drawn it once more during
     * the hide.
     */
    private String m_activeText;
    private String m_secondStepText;
    private int m_activeIconResId;
    private int m_activeMessageTextColor;
    /**
     * Wall-clock times from System.currentTimeMillis that bound the window in which new show
     * requests are deferred.
     */
    private long m_showUntilTime;
    private long m_showAtTime;
    private boolean m_active;

    /**
     * Kept so removeCallbacks can cancel them later. m_pendingCallback holds whichever of a
     * deferred show, a deferred dismiss or an auto-hide was posted last.
     */
    private Runnable m_pendingCallback;
    private Runnable m_showPendingCallback;

    public FloatingMessage(Context context) {
        this(context, null);
    }

    public FloatingMessage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_resources = context.getResources();

        LayoutInflater.from(context).inflate(R.layout.floating_message, this, true);
        View view = findViewById(R.id.floating_message_text);
        Assume.notNull(view);
        m_message = (TextView) view;

        view = findViewById(R.id.floating_message_icon);
        Assume.notNull(view);
        m_icon = (ImageView) view;

        // Both colors come from the same resource, so active text matches default text unless a
        // caller passes a color resource to showActiveMessageWithTimeout.
        m_defaultMessageTextColor = ContextCompat.getColor(getContext(), R.color.floating_message_text_color);
        m_standardActiveMessageTextColor = ContextCompat.getColor(getContext(), R.color.floating_message_text_color);

        // Reports the text currently on screen: the active text while m_active is set, otherwise
        // the default. Nothing is reported when both are absent.
        setOnClickListener(v -> {
            final String messageText = getCurrentMessageText();
            if (!TextUtils.isEmpty(messageText)) {
                MetricsEvents.makeUIAction(Action.FLOATING_MESSAGE_TAPPED, messageText).report();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops posted callbacks and stops the timer, so nothing fires after the view leaves the
        // window.
        cancelPendingActions();
        super.onDetachedFromWindow();
    }

    public void setDefaultMessage(int textResId, int iconResId) {
        m_defaultTextResId = textResId;
        m_defaultIconResId = iconResId;

        refreshUi();
    }

    public void clearDefaultMessage() {
        setDefaultMessage(0, 0);
    }

    /**
     * Never auto-hides; it stays until dismissed or replaced. Passing animate delays the show by
     * 500 ms, and the second text appears 8 s after the show callback runs.
     */
    public void showTwoStepMessagePersistent(int textResId, int secondStepTextResId, int iconResId, boolean animate) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        showActiveMessageImpl(getResources().getString(textResId), getResources().getString(secondStepTextResId), iconResId, false, 1000L, animate ? 500L : 0L);
    }

    public void showActiveMessagePersistent(int textResId, int iconResId, boolean animate) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        showActiveMessageImpl(getResources().getString(textResId), null, iconResId, false, 1000L, animate ? 500L : 0L);
    }

    /**
     * Auto-hides after 1000 ms, or 1300 ms if the view is hidden. The text color is resolved from
     * the given color resource instead of the standard one.
     */
    public void showActiveMessageWithTimeout(int textResId, int iconResId, int messageTextColorResId) {
        m_activeMessageTextColor = ContextCompat.getColor(getContext(), messageTextColorResId);
        showActiveMessageImpl(m_resources.getString(textResId), null, 0, true, 1000L, 0L);
    }

    public void showActiveMessageWithTimeout(int textResId, int iconResId) {
        showActiveMessageWithTimeout(m_resources.getString(textResId), iconResId);
    }

    public void showActiveMessageWithTimeout(String text, int iconResId) {
        m_activeMessageTextColor = m_standardActiveMessageTextColor;
        showActiveMessageImpl(text, null, iconResId, true, 1000L, 0L);
    }

    /**
     * Cancels any queued show first. If the active message is still inside its window, this method
     * reposts itself for the remaining time (m_showUntilTime minus now). Otherwise it hides at
     * once.
     */
    public void dismissActiveMessage() {
        cancelPendingActions();
        if (!m_active) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (!checkIfPreviousMessageExpired()) {
            // queue up call for when the message is gone.
            m_pendingCallback = this::dismissActiveMessage;
            postDelayed(m_pendingCallback, m_showUntilTime - currentTime);
        } else {
            hideActiveMessage();
        }
    }

    public void dismissActiveMessageImmediately() {
        cancelPendingActions();
        hideActiveMessage();
    }

    /**
     * Example with delayTime 0, as the timeout variants pass, at time T on a visible view: delay
     * is 1000, show-at is T and show-until is T+1000, and the auto-hide fires at T+1000. On a
     * hidden view both become T+1300.
     */
    private void showActiveMessageImpl(String text, String secondStepText, int iconResId, boolean dismissAfterDelay, long displayTime, long delayTime) {
        if (!checkIfPreviousMessageExpired()) {
            // Replacing the pending callback means only the latest deferred request survives; when
            // it runs, the window check is done again.
            removeCallbacks(m_pendingCallback);

            // queue up call for when the message is gone.
            m_pendingCallback = () -> showActiveMessageImpl(text, secondStepText, iconResId, dismissAfterDelay, displayTime, delayTime);
            long currentTime = System.currentTimeMillis();
            postDelayed(m_pendingCallback, m_showUntilTime - currentTime);
            return;
        }

        // Clears the old auto-hide, any queued show, the timer and the second step before the new
        // message is scheduled.
        cancelPendingActions();

        long delay = displayTime;
        if (getVisibility() != VISIBLE) {
            // leave some time at the tail end to allow the slide out animation to complete.
            delay += 300L;
        }

        long currentTime = System.currentTimeMillis();
        m_showUntilTime = currentTime + delay + delayTime;
        m_showAtTime = currentTime + delayTime;
        if (dismissAfterDelay) {
            // queue up an auto-hide of the message.
            m_pendingCallback = this::hideActiveMessage;
            postDelayed(m_pendingCallback, delay);
        }

        // Fields change only when this runs, after delayTime; until then the previous content
        // stays on screen.
        m_showPendingCallback = () -> {
            m_active = true;
            m_activeText = text;
            m_activeIconResId = iconResId;
            m_secondStepText = secondStepText;

            if (secondStepText != null) {
                m_messageUpdateTimer.start();
            }

            refreshUi();
        };
        postDelayed(m_showPendingCallback, delayTime);
    }

    /**
     * Returns false only while now is strictly between show-at and show-until. Before any show,
     * both times are 0, so it returns true. Example: with show-at T+500 and show-until T+1500, the
     * result is true at T+200, false at T+800 and true at T+1500.
     */
    private boolean checkIfPreviousMessageExpired() {
        long currentTime = System.currentTimeMillis();
        return currentTime <= m_showAtTime || currentTime >= m_showUntilTime;
    }

    private void hideActiveMessage() {
        m_active = false;
        // With no default, the old text is kept so refreshUi still draws it while the view slides
        // out. With a default, clearing the text makes refreshUi fall through to the default
        // branch.
        if (m_defaultTextResId != 0) {
            m_activeText = null;
        }
        refreshUi();
    }

    /**
     * Active text wins over the default; null when neither exists.
     */
    private String getCurrentMessageText() {
        if (m_active) {
            return m_activeText;
        }

        if (m_defaultTextResId != 0) {
            return getResources().getString(m_defaultTextResId);
        }
        return null;
    }

    private void refreshUi() {
        final int ACTIVE = View.VISIBLE;
        final int INACTIVE = View.INVISIBLE;

        // With no active text and no default, the view becomes INVISIBLE, so it keeps its layout
        // space.
        int newVisibility = INACTIVE;
        if (m_activeText != null) {
            m_message.setText(m_activeText);
            m_message.setContentDescription(m_activeText);
            m_message.setTextColor(m_activeMessageTextColor);

            if (m_activeIconResId != 0) {
                m_icon.setImageResource(m_activeIconResId);
                m_icon.setVisibility(ACTIVE);
            } else {
                m_icon.setImageResource(0);
                m_icon.setVisibility(View.GONE);
            }

            newVisibility = m_active ? ACTIVE : INACTIVE;

            if (!m_active) {
                // Cleared after the last draw during a hide, so the next refresh shows the default
                // or nothing.
                m_activeText = null;
            }
        } else if (m_defaultTextResId != 0) {
            newVisibility = ACTIVE;

            m_message.setText(m_defaultTextResId);
            m_message.setContentDescription(getResources().getString(m_defaultTextResId));
            m_message.setTextColor(m_defaultMessageTextColor);

            if (m_defaultIconResId != 0) {
                m_icon.setImageResource(m_defaultIconResId);
                m_icon.setVisibility(ACTIVE);
            } else {
                m_icon.setImageResource(0);
                m_icon.setVisibility(View.GONE);
            }
        }

        // Only visibility changes are animated; text changes on a view that is already visible
        // apply without a transition.
        if (getVisibility() != newVisibility) {
            if (newVisibility == ACTIVE) {
                // setY with the view's own top resets its vertical translation before it slides
                // in.
                setY(getTop());
            }

            // The target is limited to this class, so the parent's other children are not
            // animated.
            final Transition transition = new Slide(Gravity.BOTTOM)
                    .addTarget(FloatingMessage.class)
                    .setDuration(300L)
                    .setInterpolator((newVisibility == ACTIVE)
                            ? new OvershootInterpolator(0.9f)
                            : new LinearInterpolator());

            // Requires the parent to be a ViewGroup.
            TransitionManager.beginDelayedTransition((ViewGroup) getParent(), transition);
            setVisibility(newVisibility);
        }
    }

    private void cancelPendingActions() {
        removeCallbacks(m_pendingCallback);
        m_pendingCallback = null;

        removeCallbacks(m_showPendingCallback);
        m_showPendingCallback = null;

        m_messageUpdateTimer.cancel();
        // Dropping the second step means a two-step message cancelled within 8 s never shows its
        // second text.
        m_secondStepText = null;
    }
}
