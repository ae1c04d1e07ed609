/*
 * Shows an overflow menu as a modal ListPopupWindow anchored to a view, and dims the whole
 * activity window with a half-transparent black overlay on its root view. show registers a global
 * layout listener and an attach-state listener on the anchor, configures and opens the popup, then
 * adds the dim. On each layout pass the dim is rebuilt at the root's current size, and the popup
 * is reshown, or dismissed if the anchor is no longer shown. Any dismissal clears the dim, removes
 * both listeners, notifies the Callback and marks the instance as dismissed, after which show
 * refuses to reopen it.
 */
package com.cytefen.android.widgets.overflowmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOverlay;
import android.view.ViewTreeObserver;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytefen.android.R;
import com.cytefen.android.util.Assume;

public class OverflowMenuPopup {

    public interface Callback {
        void onDismiss();
    }

    private final View m_windowRootView;
    private final ListPopupWindow m_popup;
    private final View m_anchorView;
    private final OverflowMenuListAdapter m_adapter;
    private final Activity m_context;
    private final int m_popupWidth;

    /**
     * Set only by the dismiss listener and never reset, so after the first dismissal isShowing
     * stays false and show returns false.
     */
    private boolean m_wasDismissed;
    private OverflowMenuPopup.Callback m_listener;
    /**
     * The observer the layout listener was registered on; null means none is registered, which
     * addLayoutListener checks to avoid adding it twice.
     */
    private ViewTreeObserver m_treeObserver;

    private final PopupWindow.OnDismissListener m_onDismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            m_wasDismissed = true;
            clearDim(m_windowRootView);
            removeGlobalLayoutListener();
            removeAttachStateListener();
            if (m_listener != null) {
                m_listener.onDismiss();
            }
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener m_globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if (!isShowing()) {
                return;
            }

            // The overlay is cleared before adding the new dim so dims do not stack, and the new
            // dim takes the root's current size, e.g. after a rotation.
            clearDim(m_windowRootView);
            applyDim(m_windowRootView);

            if (m_anchorView.isShown()) {
                // Calling show again on the open popup lets it recompute its position against the
                // anchor's new layout.
                showPopupInternal();
            } else {
                dismiss();
            }
        }
    };

    private final View.OnAttachStateChangeListener m_attachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching the anchor drops both listeners even if the popup has not been dismissed,
            // so they do not outlive the anchor's window.
            removeGlobalLayoutListener();
            removeAttachStateListener();
        }
    };

    public OverflowMenuPopup(Activity context, View anchorView, OverflowMenuListAdapter adapter) {
        m_popup = new ListPopupWindow(context);
        m_anchorView = anchorView;
        m_adapter = adapter;
        m_context = context;
        m_popupWidth = m_context.getResources().getDimensionPixelSize(R.dimen.overflow_max_width);
        View windowRootView = getWindowRootView();
        Assume.notNull(windowRootView);
        m_windowRootView = windowRootView;
    }

    public void setCallback(OverflowMenuPopup.Callback listener) {
        m_listener = listener;
    }

    public Callback getCallback() {
        return m_listener;
    }

    @SuppressLint("RtlHardcoded")
    public boolean show() {
        // An already open popup returns true without registering its listeners a second time.
        if (isShowing()) {
            return true;
        }

        // We do not allow menu re-use
        if (m_wasDismissed) {
            return false;
        }

        addLayoutListener();
        addAttachStateChangeListener();
        initPopup();
        showPopupInternal();
        applyDim(m_windowRootView);
        return true;
    }

    public void dismiss() {
        if (isShowing()) {
            m_popup.dismiss();
        }
    }

    public boolean isShowing() {
        return !m_wasDismissed && m_popup.isShowing();
    }

    private void removeGlobalLayoutListener() {
        if (m_treeObserver != null) {
            // An observer goes dead when its tree is merged into another, and removing from a dead
            // one throws IllegalStateException, so the anchor's current observer is used instead.
            if (!m_treeObserver.isAlive()) {
                m_treeObserver = m_anchorView.getViewTreeObserver();
            }
            m_treeObserver.removeOnGlobalLayoutListener(m_globalLayoutListener);
            m_treeObserver = null;
        }
    }

    private void removeAttachStateListener() {
        m_anchorView.removeOnAttachStateChangeListener(m_attachStateChangeListener);
    }

    private static void applyDim(View root) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, root.getWidth(), root.getHeight());
        // 0.5 * 255 = 127.5, cast to 127, which is just under half opacity.
        dim.setAlpha((int) (0.5f * 255));
        ViewOverlay overlay = root.getOverlay();
        overlay.add(dim);
    }

    private static void clearDim(View root) {
        ViewOverlay overlay = root.getOverlay();
        // Removes every drawable in the root overlay, not only the dim added by applyDim.
        overlay.clear();
    }

    private void addAttachStateChangeListener() {
        m_anchorView.addOnAttachStateChangeListener(m_attachStateChangeListener);
    }

    private void addLayoutListener() {
        // The stored observer is refreshed on every call, but the listener is added only when none
        // is registered yet.
        final boolean addListener = m_treeObserver == null;
        m_treeObserver = m_anchorView.getViewTreeObserver();
        if (addListener) {
            m_treeObserver.addOnGlobalLayoutListener(m_globalLayoutListener);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void initPopup() {
        m_popup.setOnDismissListener(m_onDismissListener);
        m_popup.setModal(true);
        m_popup.setAnchorView(m_anchorView);
        m_popup.setDropDownGravity(Gravity.TOP|Gravity.RIGHT);
        // A negative offset moves the right-aligned popup left by the right-margin dimension.
        m_popup.setHorizontalOffset(-m_context.getResources().getDimensionPixelSize(R.dimen.overflow_margin_right));
        // Y offset to place popup against toolbar top
        m_popup.setVerticalOffset(-(m_anchorView.getHeight() + m_anchorView.getTop()) + m_context.getResources().getDimensionPixelSize(R.dimen.overflow_margin_top));
        m_popup.setContentWidth(m_popupWidth);
        m_popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        m_popup.setAdapter(m_adapter);
    }

    private void showPopupInternal() {
        m_popup.show();
        initListView();
    }

    private void initListView() {
        ListView list = m_popup.getListView();
        if (list != null) {
            // With splitting off, a touch that starts on one row is not split across rows, so two
            // rows cannot be pressed by separate fingers at once.
            list.setMotionEventSplittingEnabled(false);
        }
    }

    private View getWindowRootView() {
        return m_context.getWindow().getDecorView().getRootView();
    }
}
