/*
 * A settings child screen where the user types feedback and sends it. A text watcher counts the
 * length in code points on every edit, shows an over-limit warning above 10000, and enables the
 * send action only for lengths 1 to 10000. The options menu is invalidated only when that enabled
 * state flips. save, which the keyboard's send action also calls, posts the text with the app
 * version through the session and shows delayed progress. It registers the call so that success
 * calls onSave(true) and a failure shows a feedback-specific error message.
 */
package com.cytefen.android.activity.homenew.settings;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Session;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.util.KeyboardUtil;
import com.cytefen.smsheet.async.CallbackFuture;

final class FeedbackController extends SettingsChildController {

    private View m_rootView;
    /**
     * Result of the latest length check. It is reset to false each time the view is created, so an
     * empty field starts disabled.
     */
    private boolean m_sendActionEnabled;

    FeedbackController(Context context, Session session, Listener listener) {
        super(context, session, listener);
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.FEEDBACK.report();
    }

    @Override
    public View createView(ViewGroup parent) {
        if (getOwner() == null) {
            throw new IllegalStateException("not attached");
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        m_rootView = Assume.notNull(inflater.inflate(R.layout.controller_feedback, parent, false));

        final EditText feedbackText = (EditText) m_rootView.findViewById(R.id.comments);
        final TextView feedbackTooLongWarning = (TextView) m_rootView.findViewById(R.id.length_message);

        m_sendActionEnabled = false;

        feedbackText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME send action is consumed; any other action returns false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    save();
                    return true;
                }
                return false;
            }
        });

        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean sendActionWasEnabled = m_sendActionEnabled;
                // Resetting first means the over-limit branch leaves sending disabled.
                m_sendActionEnabled = false;

                // Counts code points so that a surrogate pair such as an emoji counts as one. For
                // example, 9999 letters plus one emoji is 10001 chars but 10000 code points, which
                // is still allowed.
                final int currentLength = s.toString().codePointCount(0, s.length());

                // check to see if user's entry exceeds maximum size allowed for feedback
                if (currentLength > 10000) {
                    // The message shows the excess: 10025 code points gives 25.
                    feedbackTooLongWarning.setText(getContext().getString(R.string.feedback_too_long, currentLength - 10000));
                    feedbackTooLongWarning.setVisibility(View.VISIBLE);
                } else {
                    feedbackTooLongWarning.setVisibility(View.GONE);

                    // but only allow the "send" action if a message was entered
                    m_sendActionEnabled = currentLength > 0;
                }

                // Invalidates the menu only when the enabled state changes, not on every
                // keystroke.
                if (m_sendActionEnabled != sendActionWasEnabled) {
                    getActionsController().invalidateOptionsMenu();
                }
            }
        });
        return m_rootView;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.title_feedback);
    }

    @Override
    protected int getSaveMenuItemTitleResource() {
        return R.string.action_send;
    }

    @Override
    protected boolean canSave() {
        return m_sendActionEnabled;
    }

    @Override
    protected void save() {
        // Guards the keyboard path, which can call save while the text is empty or too long.
        if (!m_sendActionEnabled) {
            return;
        }

        // Reads the text from the field at send time rather than caching it.
        final Editable comment = ((EditText) m_rootView.findViewById(R.id.comments)).getText();

        getActionsController().showDelayedProgress(getContext().getString(R.string.sending_feedback), null);

        final CallbackFuture future = getSession().sendFeedback(comment.toString(), AppController.getInstance().getAppInfo().appVersion);

        // Ties the future to a callback: clearProgress dismisses the progress dialog shown above,
        // and success reports a completed save.
        getCurrentCall().setCurrent(future, new DefaultCallback<Object>(getOwner(), future) {
            @Override
            public void clearProgress() {
                getActionsController().dismissActiveDialog();
            }

            @Override
            public void onSuccess(Object v) {
                onSave(true);
            }

            @Override
            public String getErrorMessage(Throwable error) {
                String message = ErrorUtil.getErrorMessage(getContext(), error);
                // Puts the general error message inside the feedback-specific error string.
                return getContext().getString(R.string.error_sending_feedback, message);
            }
        });
    }

    @Override
    public void onDestroy(boolean isFinishing) {
        // Hides the keyboard for this screen's views before the base class tears the screen down.
        KeyboardUtil.hideKeyboardFromView(m_rootView);
        super.onDestroy(isFinishing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }
}
