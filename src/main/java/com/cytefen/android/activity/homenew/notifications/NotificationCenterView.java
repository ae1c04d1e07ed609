/*
 * Shows a swipe-to-refresh list of notification summaries with a trailing "no more" footer, an
 * empty or no-service state, a new-items banner, and a details pane that slides over the list. A
 * controller feeds it through setData and the other package-private calls and hears back through
 * the Listener about refresh, delete, click and previous/next navigation. The opening and the
 * closing slide both attach one animator listener: while a slide runs, m_openTransitionPlaying is
 * set and a further show or dismiss is stored in m_pendingTransition, to run when the slide ends.
 * The adapter reads m_viewModel at bind time, so its count, ids and row types follow whichever
 * model setData last stored.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.NotificationSummary;
import com.cytefen.android.model.Notifications;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.GroupFaceView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public final class NotificationCenterView extends FrameLayout {
    /**
     * Tracks the details slide: it marks a transition as playing when a slide starts, and when the
     * slide ends it either runs the single queued show or dismiss or clears the flag, then tidies
     * the details-view reference.
     */
    private final Animator.AnimatorListener m_transitionListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Raised for both the opening and the closing slide; the navigation buttons,
            // showDetails and dismissDetails all check it before acting.
            m_openTransitionPlaying = true;
            if (m_detailsView instanceof DetailsViewInterface) {
                ((DetailsViewInterface)m_detailsView).onTransitionStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The flag stays set on this path, because the queued call may start the next slide at
            // once. The field is cleared before the call runs, so the call can't run a second
            // time.
            if (m_pendingTransition != null) {
                Runnable pendingTransition = m_pendingTransition;
                m_pendingTransition = null;
                pendingTransition.run();
            } else {
                m_openTransitionPlaying = false;
            }
            // Runs after the queued call, so the cleanup sees whichever details view the queued
            // call left attached.
            cleanupDetailViewAfterTransition();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled slide drops any queued show or dismiss rather than running it; the flag
            // is not changed here.
            m_pendingTransition = null;
            cleanupDetailViewAfterTransition();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // not implemented.
        }
    };

    private RecyclerView m_recyclerView;
    private NotificationCenterViewModel m_viewModel;
    private Listener m_listener;
    private Adapter m_adapter;
    /**
     * Must be set through setBitmapCache before the adapter creates its first notification row,
     * because onCreateViewHolder hands it to each face view.
     */
    private @Nullable BitmapCache m_bitmapCache;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    /**
     * The list's default item animator, kept so that setData can turn animations off for in-place
     * refreshes and restore them for a new model.
     */
    private RecyclerView.ItemAnimator m_itemAnimations;
    private SmoothProgressBar m_smoothProgressBar;
    private View m_noNotificationsView;
    private View m_newNotificationsIndicator;
    private TextView m_newNotificationText;
    /**
     * Running total shown in the new-items banner; showNewItemsAvailable adds to it and
     * hideNewItemsAvailable resets it to zero.
     */
    private int m_newNotificationCount;

    private ViewGroup m_detailsContainer;
    /**
     * The details view currently shown or about to be shown. It is replaced in showDetails and set
     * to null by the cleanup once it is no longer a child of m_detailsContainer.
     */
    private @Nullable View m_detailsView;
    private @Nullable View m_detailsNavigationBar;
    private @Nullable View m_detailsNavigationPrevious;
    private @Nullable View m_detailsNavigationNext;
    /**
     * True while a details slide animates; show and dismiss requests made meanwhile are deferred
     * instead of run.
     */
    private boolean m_openTransitionPlaying;
    /**
     * At most one deferred show or dismiss; a newer request overwrites an older one that has not
     * run yet.
     */
    private Runnable m_pendingTransition;

    /**
     * Adapter position of the row to tint, or -1 for none; only read rows use the tint.
     */
    private int m_highlightPosition = -1;

    public NotificationCenterView(Context context) {
        this(context, null);
    }

    public NotificationCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here, so init runs exactly once, whichever constructor the
     * inflater picks.
     */
    public NotificationCenterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    void setListener(Listener listener) {
        m_listener = listener;
    }

    void setBitmapCache(BitmapCache bitmapCache) {
        m_bitmapCache = bitmapCache;
    }

    /**
     * Reuses the empty-state view with the no-service text instead of the model's empty-state
     * text.
     */
    void notifyNoService() {
        configureNoServiceView(m_noNotificationsView);
        m_noNotificationsView.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores models that are not loaded. The same instance refreshed in place rebinds everything
     * without animation. A new model appended while the list is scrolled away from the top is
     * announced as numberOfAppendedItems rows inserted at position 0, so the rows already on
     * screen keep their place. Every other new model rebinds everything. For example, a new model
     * with 3 appended items while row 5 is first visible gives notifyItemRangeInserted(0, 3).
     */
    void setData(NotificationCenterViewModel viewModel, boolean viewModelIsAppended, int numberOfAppendedItems) {
        if (!viewModel.isLoaded()) {
            return;
        } else if (m_viewModel == viewModel) {
            didDisplayEmptyState(viewModel);

            // Same model refreshed in place: update without item animations.
            m_recyclerView.setItemAnimator(null);
            m_adapter.notifyDataSetChanged();
            return;
        } else {
            m_recyclerView.setItemAnimator(m_itemAnimations);
        }

        m_viewModel = viewModel;
        // The refresh spinner is stopped only for a non-empty model that is not appended; an
        // appended model leaves it as it is.
        if (!didDisplayEmptyState(viewModel)) {
            if (viewModelIsAppended) {
                if (!isPositionOnTop()) {
                    m_adapter.notifyItemRangeInserted(0, numberOfAppendedItems);
                    return;
                }
            } else {
                m_swipeRefreshLayout.setRefreshing(false);
            }
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Assumes the LinearLayoutManager set in init. With no visible rows the first visible position
     * is RecyclerView.NO_POSITION, so this returns false.
     */
    boolean isPositionOnTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)m_recyclerView.getLayoutManager();
        return layoutManager.findFirstVisibleItemPosition() == 0;
    }

    void setPreviousNavigationEnable(boolean enable) {
        if (m_detailsNavigationPrevious != null) {
            m_detailsNavigationPrevious.setEnabled(enable);
        }
    }

    void setNextNavigationEnable(boolean enable) {
        if (m_detailsNavigationNext != null) {
            m_detailsNavigationNext.setEnabled(enable);
        }
    }

    /**
     * Rebinds a single row, for example after the status of its notification changes.
     */
    void updateItem(int position) {
        m_adapter.notifyItemChanged(position);
    }

    /**
     * The outgoing details view is told its data changed and its transition ended before it is
     * replaced. The deferred lambda reads m_detailsView only when it runs, so if a later
     * showDetails replaces the field first, the later view is the one that gets shown.
     */
    void showDetails(View detailView, DetailsShowMode showMode) {
        if (m_detailsView instanceof DetailsViewInterface) {
            ((DetailsViewInterface)m_detailsView).notifyDataChange();
            ((DetailsViewInterface)m_detailsView).onTransitionEnd();
        }
        m_detailsView = detailView;

        if (m_openTransitionPlaying) {
            m_pendingTransition = () -> doShowDetails(showMode);
        } else {
            doShowDetails(showMode);
        }
    }

    @SuppressLint("RtlHardcoded")
    void doShowDetails(DetailsShowMode showMode) {
        switch (showMode) {
        case FROM_NOTIFICATION_LIST:
            m_detailsContainer.addView(m_detailsView);
            m_detailsContainer.setVisibility(View.VISIBLE);
            // Puts the container one list-width to the right, then animates its translation to 0,
            // so the pane slides in from the right edge over the list.
            m_detailsContainer.setX(m_recyclerView.getWidth());
            m_detailsContainer.animate()
                .setListener(m_transitionListener)
                .translationX(0);
            break;

        case NAVIGATE_PREVIOUS:
        // Previous/next adds the new view at once, with no animation and no listener, so
        // m_openTransitionPlaying is not raised.
        case NAVIGATE_NEXT:
            m_detailsContainer.addView(m_detailsView);
            m_detailsContainer.setVisibility(View.VISIBLE);
            break;

        default:
            throw new IllegalStateException("unexpected DetailsShowMode");
        }

        // The navigation bar is shown for every accepted mode, including after previous/next.
        if (m_detailsNavigationBar != null) {
            m_detailsNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deferral works as in showDetails: while a slide plays, the dismiss waits for it to end and
     * replaces any show that was queued.
     */
    void dismissDetails(DetailsDismissMode dismissMode) {
        if (m_openTransitionPlaying) {
            m_pendingTransition = () -> doDismissDetails(dismissMode);
        } else {
            doDismissDetails(dismissMode);
        }
    }

    void showLoadProgress() {
        // Stops the pull-to-refresh spinner so that only the progress bar shows while loading.
        m_swipeRefreshLayout.setRefreshing(false);
        m_smoothProgressBar.setVisibility(View.VISIBLE);
    }

    void clearLoadProgress() {
        m_smoothProgressBar.setVisibility(View.GONE);
    }

    void scrollToTop(boolean smooth) {
        if (smooth) {
            m_recyclerView.smoothScrollToPosition(0);
        } else {
            m_recyclerView.scrollToPosition(0);
        }
        // Reaching the top makes the new-items banner pointless, so it is hidden and its count
        // reset.
        hideNewItemsAvailable();
    }

    void scrollToPosition(int position) {
        m_recyclerView.scrollToPosition(position);
    }

    /**
     * Only stores the position; the row picks up the tint the next time it binds. After one second
     * the tint is cleared and the row is rebound, but only if the position is still within the
     * current item count.
     */
    void highlight(int position) {
        if (m_recyclerView == null) {
            return;
        }
        m_highlightPosition = position;
        m_recyclerView.postDelayed(() -> {
            m_highlightPosition = -1;
            if (m_adapter != null && position < m_adapter.getItemCount()) {
                m_adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @SuppressLint("RtlHardcoded")
    private void doDismissDetails(DetailsDismissMode dismissMode) {
        switch (dismissMode) {
        case NAVIGATE_TO_LIST:
            // Resets the pane to its resting place first, so the slide always starts from the left
            // edge.
            m_detailsContainer.setX(0);
            // Slides out to the right. The outgoing view is removed only in the end action, so the
            // content stays visible during the slide. A show queued during the slide runs in the
            // end listener, before the end action, so its view stays and keeps the pane open. The
            // end action does not run if the animation is cancelled.
            final View outgoingView = m_detailsContainer.getChildAt(0);
            m_detailsContainer.animate()
                .setListener(m_transitionListener)
                .translationX(m_detailsContainer.getWidth())
                .withEndAction(() -> {
                    m_detailsContainer.removeView(outgoingView);
                    // Hidden only when no view remains, so a view added by a show that ran during
                    // the slide keeps the pane on screen.
                    if (m_detailsContainer.getChildCount() == 0) {
                        m_detailsContainer.setVisibility(View.GONE);
                    }
                });
            if (m_detailsNavigationBar != null) {
                m_detailsNavigationBar.setVisibility(View.GONE);
            }
            break;

        case KEEP_DETAILS_OPEN:
            m_detailsContainer.removeAllViews();
            break;

        default:
            throw new IllegalStateException("dismiss mode not expected");
        }
    }

    /**
     * Shows the empty state and hides the new-items banner when the model has no items, and
     * returns true then. Otherwise the empty view is made INVISIBLE rather than GONE, so it keeps
     * its space in the layout.
     */
    private boolean didDisplayEmptyState(final NotificationCenterViewModel viewModel) {
        if (viewModel.getItems().isEmpty()) {
            configureEmptyStateView(m_noNotificationsView, viewModel);
            m_noNotificationsView.setVisibility(View.VISIBLE);
            hideNewItemsAvailable();
            return true;
        } else {
            m_noNotificationsView.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    private void init() {
        // Inflating with this as the parent attaches the layout, so root is this view and the
        // later findViewById calls search the same tree.
        View root = inflate(getContext(), R.layout.view_notification_center, this);
        root.setBackgroundResource(R.color.notification_center_background);

        m_swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        m_swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // A user pull is reported as a refresh metric and asks the listener for a forced fetch.
        m_swipeRefreshLayout.setOnRefreshListener(() -> {
            MetricsEvents.makeUIAction(Action.REFRESH).report();
            m_listener.onRefresh(Notifications.Freshness.ForceFetch);
        });
        // No scaling, start offset 0, and a dimension resource for where the spinner comes to
        // rest.
        m_swipeRefreshLayout.setProgressViewOffset(
                false,
                0,
                getResources().getDimensionPixelSize(R.dimen.swipe_to_refresh_spinner_ending_position_offset)
        );

        m_recyclerView = root.findViewById(R.id.recycler_view);

        m_adapter = new Adapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        m_recyclerView.setLayoutManager(layoutManager);
        m_recyclerView.setAdapter(m_adapter);

        // Saved before any change, so setData can put this exact animator back after disabling
        // animations.
        m_itemAnimations = m_recyclerView.getItemAnimator();

        m_detailsContainer = root.findViewById(R.id.details_container);
        m_smoothProgressBar = root.findViewById(R.id.main_progress_bar);

        m_detailsNavigationBar = root.findViewById(R.id.details_navigation_bar);
        m_detailsNavigationPrevious = root.findViewById(R.id.details_navigation_previous);
        m_detailsNavigationNext = root.findViewById(R.id.details_navigation_next);

        // Rows can't be dragged (0 drag flags) and may be swiped left or right to delete.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The footer row is not swipeable, and no row is swipeable while the listener says
                // deletion is not allowed; returning 0 disables the swipe for that holder.
                return ((ViewHolderBase)viewHolder).isSwipeable() && m_listener.canDelete()
                        ? super.getSwipeDirs(recyclerView, viewHolder)
                        : 0;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The layout position indexes the model items directly, because notification rows
                // come before the single footer.
                int position = viewHolder.getLayoutPosition();
                NotificationSummary.Status status = m_viewModel.getItems().get(position).getStatus();
                // Unread and Unseen are both reported as UNREAD, matching the unread styling in
                // update.
                Label label = (status == NotificationSummary.Status.Unread || status == NotificationSummary.Status.Unseen) ?
                        Label.UNREAD :
                        Label.READ;
                MetricsReporter.getInstance().reportEvent(MetricsEvents.makeUIAction(Action.DELETE, label));
                m_listener.onDelete(m_viewModel, position);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Pull-to-refresh is turned off while a row is being swiped, so a sideways swipe
                // can't also start a refresh; any other action state turns it back on.
                m_swipeRefreshLayout.setEnabled(actionState != ItemTouchHelper.ACTION_STATE_SWIPE);
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(m_recyclerView);

        m_noNotificationsView = findViewById(R.id.empty_state);
        m_newNotificationsIndicator = findViewById(R.id.new_notifications_indicator);
        m_newNotificationText = findViewById(R.id.title);
        // Closing the banner only hides it and resets the count; the listener is not told.
        findViewById(R.id.close_button).setOnClickListener((View v) -> hideNewItemsAvailable());
        m_newNotificationsIndicator.setOnClickListener((View v) -> {
            if (m_listener != null) {
                m_listener.onNewNotificationIndicatorClick();
            }
            hideNewItemsAvailable();
        });

        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both callbacks hide the banner once the list rests with row 0 as its first
                // visible row. onScrolled also covers jumps such as scrollToPosition, which change
                // the visible range without going through a scroll state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0) {
                    hideNewItemsAvailable();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstVisibleItemPosition() == 0) {
                    hideNewItemsAvailable();
                }
            }
        });

        View v;

        v = m_detailsNavigationPrevious;
        Assume.notNull(v);
        v.setOnClickListener((View view) -> {
            // Navigation clicks during a slide are ignored, so only one previous/next step can
            // start per transition.
            if (m_openTransitionPlaying) return;
            Assume.notNull(m_viewModel);
            m_listener.onNavigatePreviousNotification(m_viewModel);
        });

        v = m_detailsNavigationNext;
        Assume.notNull(v);
        v.setOnClickListener((View view) -> {
            if (m_openTransitionPlaying) return;
            Assume.notNull(m_viewModel);
            m_listener.onNavigateNextNotification(m_viewModel);
        });
    }

    /**
     * Fills the shared empty-state view with an icon and the model's two empty-state texts, making
     * all three visible.
     */
    private void configureEmptyStateView(View emptyStateView, NotificationCenterViewModel viewModel) {
        ImageView icon = emptyStateView.findViewById(R.id.icon);
        final Drawable d = emptyStateView.getResources().getDrawable(R.drawable.ic_no_push_notifications, null);
        icon.setImageDrawable(d);
        icon.setVisibility(View.VISIBLE);

        TextView primaryText = emptyStateView.findViewById(R.id.primary_text);
        primaryText.setText(viewModel.getEmptyStatePrimaryText());
        primaryText.setVisibility(View.VISIBLE);

        TextView secondaryText = emptyStateView.findViewById(R.id.secondary_text);
        secondaryText.setText(viewModel.getEmptyStateSecondaryText());
        secondaryText.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same view as the empty state but hides the primary text and puts the no-service
     * message in the secondary text.
     */
    private void configureNoServiceView(View noServiceView) {
        ImageView icon = noServiceView.findViewById(R.id.icon);
        final Drawable d = noServiceView.getResources().getDrawable(R.drawable.ic_no_push_notifications, null);
        icon.setImageDrawable(d);
        icon.setVisibility(View.VISIBLE);

        TextView primaryText = noServiceView.findViewById(R.id.primary_text);
        primaryText.setVisibility(View.GONE);

        TextView secondaryText = noServiceView.findViewById(R.id.secondary_text);
        secondaryText.setText(R.string.no_service_view_primary_text);
        secondaryText.setVisibility(View.VISIBLE);
    }

    /**
     * Counts add up while the banner is showing: calls with 2 and then 3 show the plural text for
     * 5.
     */
    public void showNewItemsAvailable(int newItemsCount) {
        m_newNotificationCount += newItemsCount;
        m_newNotificationText.setText(getResources().getQuantityString(R.plurals.new_notifications_indicator, m_newNotificationCount, m_newNotificationCount));
        m_newNotificationsIndicator.setVisibility(View.VISIBLE);
    }

    private void hideNewItemsAvailable() {
        m_newNotificationsIndicator.setVisibility(View.GONE);
        m_newNotificationCount = 0;
    }

    /**
     * The view's parent differs from the container once it has been removed, for example by
     * KEEP_DETAILS_OPEN or the slide-out end action. The view is told its transition ended when no
     * slide is still playing, or when it has been removed, and a removed view's reference is
     * dropped.
     */
    private void cleanupDetailViewAfterTransition() {
        // if m_detailsView was removed let's remove the reference.
        boolean removeReference = m_detailsView != null && (m_detailsView.getParent() != m_detailsContainer);

        if (!m_openTransitionPlaying || removeReference) {
            if (m_detailsView instanceof DetailsViewInterface) {
                ((DetailsViewInterface)m_detailsView).onTransitionEnd();
            }
        }
        if (removeReference) {
            m_detailsView = null;
        }
    }

    /**
     * Common type for the two row kinds, so the adapter can bind any holder and the touch callback
     * can ask any holder whether it may be swiped.
     */
    private abstract static class ViewHolderBase extends RecyclerView.ViewHolder {

        ViewHolderBase(View itemView) {
            super(itemView);
        }

        abstract public void bind(int position);

        public abstract boolean isSwipeable();

    }

    /**
     * The trailing footer row; its content comes from its layout, so binding does nothing and it
     * never swipes.
     */
    private static final class NoMoreViewHolder extends ViewHolderBase {
        NoMoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }

        @Override
        public boolean isSwipeable() {
            return false;
        }
    }

    /**
     * One notification row; it is styled from the status of its summary and forwards clicks to the
     * listener with the current position.
     */
    private final class NotificationViewHolder extends ViewHolderBase {
        private final View m_unread;
        private final GroupFaceView m_faceView;
        private final TextView m_timestamp;
        private final TextView m_subject;
        private final TextView m_message;

        NotificationViewHolder(View itemView) {
            super(itemView);

            m_unread = itemView.findViewById(R.id.notification_unread_indicator);
            m_faceView = itemView.findViewById(R.id.summary_group_faces);
            m_timestamp = itemView.findViewById(R.id.notification_timestamp_summary);
            m_subject = itemView.findViewById(R.id.notification_subject);
            m_message = itemView.findViewById(R.id.notification_message);

            //noinspection UnusedVariable
            View foreground = itemView.findViewById(R.id.foreground);

            itemView.setClickable(true);
            itemView.setOnClickListener(m_onNotificationClickedListener);
        }

        /**
         * The position argument is not used; the holder's current adapter position picks the item
         * from m_viewModel.
         */
        @Override
        public void bind(int position) {
            update(m_viewModel.getItems().get(getAdapterPosition()));
        }

        void update(SummaryViewModel viewModel) {
            int adapterPosition = getAdapterPosition();
            // Checks for -1 first, so a holder without a position never matches the -1 that means
            // no highlight.
            boolean highlightExpectedItem  = (adapterPosition != -1 && adapterPosition == m_highlightPosition);

            Context context = NotificationCenterView.this.getContext();
            Resources resources = NotificationCenterView.this.getResources();

            @StyleRes int appearanceSubject;
            @StyleRes int appearanceMessage;
            @ColorRes int backgroundRes;
            @DrawableRes int foregroundRes;
            int unreadVisibility;

            // Unread and Unseen share the bold styling and the visible dot; all other statuses use
            // the read styling, which is the only branch where the highlight tint applies.
            if (viewModel.getStatus() == NotificationSummary.Status.Unread || viewModel.getStatus() == NotificationSummary.Status.Unseen) {
                appearanceSubject = R.style.NotificationCenter_TextAppearance_ListItem_Subject_Unread;
                appearanceMessage = R.style.NotificationCenter_TextAppearance_ListItem_Message_Unread;
                backgroundRes = R.color.notification_background_unread;
                foregroundRes = R.drawable.notification_list_item_foreground_unread;
                unreadVisibility = View.VISIBLE;
            } else {
                appearanceSubject = R.style.NotificationCenter_TextAppearance_ListItem_Subject;
                appearanceMessage = R.style.NotificationCenter_TextAppearance_ListItem_Message;
                backgroundRes = highlightExpectedItem
                        ? R.color.impact_blue_opacity_12
                        : R.color.notification_background_read;
                foregroundRes = R.drawable.notification_list_item_foreground_read;
                unreadVisibility = View.INVISIBLE;
            }

            @ColorInt int backgroundColor = ResourcesCompat.getColor(resources, backgroundRes, context.getTheme());
            itemView.setBackgroundColor(backgroundColor);
            // The foreground drawable is swapped together with the background on each bind,
            // because a recycled holder may have shown the other status before.
            itemView.setForeground(resources.getDrawable(foregroundRes, context.getTheme()));
            m_unread.setVisibility(unreadVisibility);
            m_subject.setText(viewModel.getSubject());
            TextViewCompat.setTextAppearance(m_subject, appearanceSubject);
            String message = viewModel.getMessage();
            m_message.setText(message);
            // Null or empty messages hide the message line so that the row collapses.
            m_message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            TextViewCompat.setTextAppearance(m_message, appearanceMessage);
            m_faceView.setPersons(viewModel.getUserListViewModel().getUsers());
            m_timestamp.setText(viewModel.getRelativeTimestampWithChangedBy());
        }

        @Override
        public boolean isSwipeable() {
            return true;
        }

        private final View.OnClickListener m_onNotificationClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A holder whose item was removed or is waiting for layout reports NO_POSITION,
                // and the click is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                m_listener.onClick(m_viewModel, position);
            }
        };
    }

    /**
     * Lists the model's items followed by one footer. With 3 items the count is 4: positions 0 to
     * 2 are notifications and 3 is the footer. With no model the count is 0.
     */
    private final class Adapter extends RecyclerView.Adapter<ViewHolderBase> {
        private final static int INDEX_TYPE_NOTIFICATION = 0;
        private final static int INDEX_TYPE_NO_MORE = 1;

        private Adapter() {
            // Stable ids let the list match rows to notification ids across notifyDataSetChanged,
            // so changed rows can animate instead of just being redrawn.
            setHasStableIds(true);
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case INDEX_TYPE_NOTIFICATION: {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_notification, parent, false);
                    GroupFaceView groupFaceView = view.findViewById(R.id.summary_group_faces);
                    // The cache must already be set; every face view created here shares the one
                    // cache.
                    BitmapCache bitmapCache = m_bitmapCache;
                    Assume.notNull(bitmapCache);
                    groupFaceView.setBitmapCache(bitmapCache);
                    return new NotificationViewHolder(view);
                }
                case INDEX_TYPE_NO_MORE: {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_no_more_to_load, parent, false);
                    return new NoMoreViewHolder(v);
                }
                default:
                    // Only the two types from getItemViewType are ever requested, so this branch
                    // is not reached.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolderBase holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (isLastItem(position)) {
                return INDEX_TYPE_NO_MORE;
            } else {
                return INDEX_TYPE_NOTIFICATION;
            }
        }

        @Override
        public int getItemCount() {
            // add extra one for "no_more_to_load".
            return m_viewModel == null
                ? 0
                : m_viewModel.getItems().size() + 1;
        }

        @Override
        public long getItemId(int position) {
            // The footer uses -1, which no notification id should share.
            return isLastItem(position)
                ? -1
                : m_viewModel.getItems().get(position).getId();
        }

        /**
         * Only called once getItemCount is non-zero, so m_viewModel is set by then; the position
         * just past the last item is the footer.
         */
        private boolean isLastItem(int position) {
            return position == m_viewModel.getItems().size();
        }
    }

    /**
     * Callbacks to the owner of the list. The view doesn't change data itself; refresh, delete,
     * open and navigation all go through here.
     */
    public interface Listener {
        void onRefresh(Notifications.Freshness freshness);

        boolean canDelete();

        void onDelete(NotificationCenterViewModel viewModel, int position);

        void onClick(NotificationCenterViewModel viewModel, int position);

        void onNavigatePreviousNotification(NotificationCenterViewModel viewModel);

        void onNavigateNextNotification(NotificationCenterViewModel viewModel);

        void onNewNotificationIndicatorClick();
    }

    /**
     * FROM_NOTIFICATION_LIST slides the pane in from the right; the two navigation modes add the
     * view without animation.
     */
    enum DetailsShowMode {
        FROM_NOTIFICATION_LIST, NAVIGATE_PREVIOUS, NAVIGATE_NEXT
    }

    /**
     * NAVIGATE_TO_LIST slides the pane out and hides the navigation bar; KEEP_DETAILS_OPEN only
     * empties the pane for the next view.
     */
    enum DetailsDismissMode {
        NAVIGATE_TO_LIST, KEEP_DETAILS_OPEN
    }
}
