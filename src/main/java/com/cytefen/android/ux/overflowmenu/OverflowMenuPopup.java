/*
 * Shows a modal list popup anchored to a view and dims the rest of the activity window while it is
 * open. show registers a global layout listener and an attach listener on the anchor, sets up the
 * ListPopupWindow, shows it and adds a half-opaque black overlay to the window root. On each
 * layout pass the dim is redrawn at the root's current size, and the popup is shown again to
 * follow the anchor or dismissed once the anchor is no longer shown. Dismissal removes the dim and
 * the listeners, notifies Callback and marks the instance as used, so it cannot be shown again.
 */
package com.cytefen.android.ux.overflowmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.util.Assume;
import com.cytefen.android.ux.R;

public class OverflowMenuPopup {
    public interface Callback {
        void onDismiss();
    }

    @Nullable
    public Callback m_listener;

    @NonNull
    public final Activity m_context;

    @NonNull
    public final ListPopupWindow m_popup;

    @NonNull
    public final OverflowMenuListAdapter m_adapter;

    @NonNull
    public final View m_anchorView;

    /**
     * The observer the layout listener was added to; non-null means the listener is registered,
     * which prevents adding it twice or removing it when it was never added.
     */
    @Nullable
    public ViewTreeObserver m_treeObserver;

    public final View m_windowRootView;

    public final int m_popupWidth;

    /**
     * Set when the popup is dismissed and never cleared, so each instance shows at most once.
     */
    public boolean m_wasDismissed;

    public OverflowMenuPopup(@NonNull Activity context, @NonNull View anchor,
            @NonNull OverflowMenuListAdapter adapter) {
        this(context, anchor, adapter, R.dimen.overflow_max_width);
    }

    public OverflowMenuPopup(@NonNull Activity context, @NonNull View anchor, @NonNull OverflowMenuListAdapter adapter,
            int popupWidthDimension) {
        m_popup = new ListPopupWindow(context);
        m_anchorView = anchor;
        m_adapter = adapter;
        m_context = context;
        m_popupWidth = context.getResources().getDimensionPixelSize(popupWidthDimension);
        // Runs after m_context is assigned, because getWindowRootView reads it.
        m_windowRootView = Assume.notNull(getWindowRootView());
    }

    public void setCallback(@Nullable Callback listener) {
        m_listener = listener;
    }

    public Callback getCallback() {
        return m_listener;
    }

    /**
     * Call this method to present this menu to the user.
     *
     * @return indicates whether the <code>OverflowMenuPopup</code> was shown or not.
     */
    @SuppressLint("RtlHardcoded")
    public boolean show() {
        // Calling show while open does nothing and still reports success.
        if (isShowing()) {
            return true;
        }

        if (m_wasDismissed) {
            return false;
        }

        addLayoutListener();
        addAttachStateChangeListener();
        initPopup();
        showPopupInternal();
        // The dim goes on after the popup is shown and uses the window root's size at that moment.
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

    public final PopupWindow.OnDismissListener m_onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Runs on every dismissal, whether from dismiss or from the popup window closing
            // itself, so all cleanup sits here.
            m_wasDismissed = true;
            clearDim(m_windowRootView);
            removeGlobalLayoutListener();
            removeAttachStateListener();
            if (m_listener != null) {
                m_listener.onDismiss();
            }
        }
    };

    public final void removeGlobalLayoutListener() {
        if (m_treeObserver != null) {
            // A dead ViewTreeObserver throws IllegalStateException on remove, so the anchor's
            // current observer is fetched instead.
            if (!m_treeObserver.isAlive()) {
                m_treeObserver = m_anchorView.getViewTreeObserver();
            }
            m_treeObserver.removeOnGlobalLayoutListener(m_globalLayoutListener);
            // Clearing the field lets a later addLayoutListener register the listener again.
            m_treeObserver = null;
        }
    }

    public final void removeAttachStateListener() {
        m_anchorView.removeOnAttachStateChangeListener(m_attachStateChangeListener);
    }

    public static void applyDim(View rootView) {
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // The bounds are fixed to the root's current size, which is why the layout listener clears
        // and reapplies the dim.
        colorDrawable.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        // 127 out of 255 makes the black about half opaque.
        colorDrawable.setAlpha(127);
        rootView.getOverlay().add(colorDrawable);
    }

    public static void clearDim(View rootView) {
        // clear removes every drawable on the root's overlay, not only the dim added by applyDim.
        rootView.getOverlay().clear();
    }

    public final void addAttachStateChangeListener() {
        m_anchorView.addOnAttachStateChangeListener(m_attachStateChangeListener);
    }

    public final ViewTreeObserver.OnGlobalLayoutListener m_globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that arrive after dismissal, before the listener is removed,
                    // do nothing.
                    if (!isShowing()) {
                        return;
                    }

                    clearDim(m_windowRootView);
                    applyDim(m_windowRootView);

                    // ListPopupWindow.show on an open popup updates its position and size, so the
                    // menu follows the anchor; a hidden anchor closes the menu.
                    if (m_anchorView.isShown()) {
                        showPopupInternal();
                    } else {
                        dismiss();
                    }
                }
            };

    public final View.OnAttachStateChangeListener m_attachStateChangeListener =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching drops both listeners but leaves the popup open.
                    removeGlobalLayoutListener();
                    removeAttachStateListener();
                }
            };

    public final void addLayoutListener() {
        // A non-null observer means the listener was added earlier, so only the stored observer is
        // refreshed.
        boolean treeObserverAlreadyExists = m_treeObserver != null;
        m_treeObserver = m_anchorView.getViewTreeObserver();
        if (!treeObserverAlreadyExists) {
            m_treeObserver.addOnGlobalLayoutListener(m_globalLayoutListener);
        }
    }

    @SuppressLint("RtlHardcoded")
    public final void initPopup() {
        Resources resources = m_context.getResources();
        m_popup.setOnDismissListener(m_onDismissListener);
        m_popup.setModal(true);
        m_popup.setAnchorView(m_anchorView);
        m_popup.setDropDownGravity(Gravity.RIGHT | Gravity.TOP);
        m_popup.setHorizontalOffset(-resources.getDimensionPixelSize(R.dimen.overflow_margin_right));
        // The list drops below the anchor's bottom edge, so subtracting the anchor's height and
        // top lifts it to the top of the anchor's parent, and the top margin then moves it down.
        // Example: top 10, height 48, margin 8 gives -50.
        m_popup.setVerticalOffset(-(m_anchorView.getHeight() + m_anchorView.getTop())
                + resources.getDimensionPixelSize(R.dimen.overflow_margin_top));
        m_popup.setContentWidth(m_popupWidth);
        // The popup does not interact with the input method, so it may be placed over the
        // keyboard.
        m_popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        m_popup.setAdapter(m_adapter);
    }

    public final void showPopupInternal() {
        m_popup.show();
        // The list view exists only once the popup is shown, so its setup follows every show.
        initListView();
    }

    public final void initListView() {
        ViewGroup listView = m_popup.getListView();
        if (listView != null) {
            // Touches are not split across rows, so two rows cannot be pressed at once.
            listView.setMotionEventSplittingEnabled(false);
        }
    }

    public final View getWindowRootView() {
        // Root of the activity window's decor view, which is the view the dim overlay covers.
        return m_context.getWindow().getDecorView().getRootView();
    }
}
