/*
 * A FrameLayout that shows one level of the home navigation: a vertical list of home items, a grid
 * of work apps, or an empty-state panel, along with pull-to-refresh, two progress spinners, an
 * add-new button, a filter dismiss area and a side alphabet index. Each call to onViewModelUpdated
 * swaps in a new view model, picks which panel is visible, and re-registers an observer so
 * selection changes redraw only the affected rows. createListViews builds the list container and
 * rewrites the shared fields m_recyclerView, m_appSwitcherRecyclerView, m_emptyStateContainer and
 * m_linearLayoutManager. Folder transitions therefore build a fresh container, slide it in and
 * remove the old one. User actions are forwarded to a single Listener set by the host.
 */
package com.cytefen.android.activity.homenew.home.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytefen.android.R;
import com.cytefen.android.activity.homenew.home.viewmodel.EmptyState;
import com.cytefen.android.activity.homenew.home.viewmodel.INewHomeNavigationViewModel;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeDataItem;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeItem;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeListAbstractAdapter;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeListAdapter;
import com.cytefen.android.activity.homenew.home.viewmodel.NewHomeWorkAppsViewModel;
import com.cytefen.android.activity.sheet.view.floatingactionbutton.FloatingActionButton;
import com.cytefen.android.activity.workapp.appswitcher.AppsGridAdapter;
import com.cytefen.android.activity.workapp.appswitcher.SpacesItemDecoration;
import com.cytefen.android.activity.workapp.appswitcher.TileSize;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.model.WorkAppHomeItem;
import com.cytefen.android.util.Assume;
import com.cytefen.android.widgets.sidealphabet.SideAlphabeticalView;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kotlin.Unit;

/**
 * The only constructor takes extra booleans, so this view is built in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
public final class NewHomeNavigationView extends FrameLayout {
    /**
     * Callbacks from this view to its host. Each call site checks m_listener for null, except the
     * work-app grid click, which requires it to be set.
     */
    public interface Listener {
        void onItemClick(NewHomeItem item);

        /**
         * The returned boolean is passed back to the list adapter as the long-click result. With
         * no listener set, the adapter receives false.
         */
        boolean onItemLongClick(NewHomeItem item);

        /**
         * Fired from onClickStreamEnded, once the user finishes a run of letter taps on the side
         * alphabet.
         */
        void onAlphabetIndexUsed();

        void onAddNewItemClicked();

        /**
         * Fired after the swipe gesture. The refresh spinner is already stopped by then, so the
         * host shows progress through startLoading.
         */
        void onRefreshRequested();

        void onClearFilterClicked();
    }

    /**
     * makeTransition accepts only four pairings of these values, passed to Transition.isEqual. Any
     * other pairing raises IllegalStateException.
     */
    public enum TransitionMode {
        Folder,
        ChildFolder,
        AddNewVisible,
        AddNewInvisible,
    }

    /**
     * Fixed at construction. It only decides whether the add-new button starts visible.
     */
    private final boolean m_isAddNewAvailable;
    /**
     * The container currently on screen. createListViews replaces it on every folder transition.
     */
    private ViewGroup m_visibleViewsContainer;
    /**
     * Holds the inflated empty_state layout. It is cleared before each refill.
     */
    private ViewGroup m_emptyStateContainer;
    private NewHomeListAdapter m_adapter;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    private ProgressBar m_backgroundProgress;
    private ProgressBar m_foregroundProgress;
    private RecyclerView m_recyclerView;
    private RecyclerView m_appSwitcherRecyclerView;
    private FrameLayout m_animatedViewsContainer;
    /**
     * Checked for null before every use, since it comes from findViewById on the inflated layout.
     */
    private com.cytefen.android.widgets.sidealphabet.SideAlphabeticalView m_sideAlphabeticalView;
    private FloatingActionButton m_addNewButton;
    /**
     * Created once in init and reused across containers. It is attached to the list only while the
     * view model supplies an alphabetical index.
     */
    private HeaderItemDecoration m_headerItemDecoration;
    private INewHomeNavigationViewModel m_viewModel;
    private Listener m_listener;
    /**
     * Always the layout manager of the current m_recyclerView, because both are assigned together
     * in createListViews.
     */
    private LinearLayoutManager m_linearLayoutManager;
    /**
     * A scratch rectangle, filled in place on each intercepted touch instead of allocating a new
     * one.
     */
    private final Rect m_hitRect = new Rect();
    private View m_filterDismissArea;

    /**
     * Redraws only the rows whose selection changed. Either item may be null: on a first selection
     * oldItem is null, so only newPosition is refreshed. While m_adapter is null, as when work
     * apps are shown or just after a folder transition, the callback does nothing.
     */
    private final INewHomeNavigationViewModel.Observer m_viewModelObserver = new INewHomeNavigationViewModel.Observer() {
        @Override
        public void onSelectedItemChanged(NewHomeItem oldItem, int oldPosition, NewHomeItem newItem, int newPosition) {
            if (m_adapter == null) {
                return;
            }
            if (oldItem != null) {
                m_adapter.notifyItemChanged(oldPosition);
            }
            if (newItem != null) {
                m_adapter.notifyItemChanged(newPosition);
            }
        }
    };

    /**
     * init runs inside the constructor, so the layout is inflated and the first list container
     * attached before it returns.
     */
    public NewHomeNavigationView(Context context, boolean isAddNewFileAvailable, boolean isFilterDismissVisible) {
        super(context);
        m_isAddNewAvailable = isAddNewFileAvailable;
        init(isFilterDismissVisible);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    public void updateFilterDismissAreaVisibility(boolean isVisible) {
        if (m_filterDismissArea != null) {
            m_filterDismissArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For folder changes, the current adapter is dropped and a new container is built and animated
     * in. The next onViewModelUpdated then creates a fresh adapter for the new list. The add-new
     * modes only toggle the button; INVISIBLE keeps its layout space, unlike the GONE used in
     * init.
     */
    public void makeTransition(Transition transition) {
        if (transition.isEqual(TransitionMode.Folder, TransitionMode.ChildFolder)) {
            if (m_recyclerView == null) {
                return;
            }

            // The old adapter's item click listener is cleared and m_adapter nulled, so
            // showHomeList later builds a new adapter for the new list.
            if (m_adapter != null) {
                m_adapter.setOnItemClickListener(null);
            }
            m_adapter = null;

            // The old container must be captured here, because createListViews overwrites
            // m_visibleViewsContainer and the list fields with the new views.
            ViewGroup oldContainer = m_visibleViewsContainer;
            ViewGroup newContainer = createListViews();
            attachView(newContainer);
            // Going deeper, the new container starts one old-container width to the right (for
            // example 1080 px) and slides to 0. Once that animation starts, the old container
            // fades to alpha 0 and is removed when the fade ends.
            newContainer.setX(oldContainer.getWidth());
            newContainer.animate().translationX(0).withStartAction(new Runnable() {
                @Override
                public void run() {
                    oldContainer.animate().alpha(0).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            detachContainer(oldContainer);
                        }
                    });
                }
            });
        } else if (transition.isEqual(TransitionMode.ChildFolder, TransitionMode.Folder)) {
            if (m_recyclerView == null) {
                return;
            }

            if (m_adapter != null) {
                m_adapter.setOnItemClickListener(null);
            }
            m_adapter = null;

            ViewGroup oldContainer = m_visibleViewsContainer;
            ViewGroup newContainer = createListViews();
            attachView(newContainer);
            // Going back, the new container starts one width to the left. The old one slides right
            // by its own width and is removed afterwards.
            newContainer.setX(-oldContainer.getWidth());
            newContainer.animate().translationX(0).withStartAction(new Runnable() {
                @Override
                public void run() {
                    oldContainer.animate().translationX(oldContainer.getWidth()).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            detachContainer(oldContainer);
                        }
                    });
                }
            });
        } else if (transition.isEqual(TransitionMode.AddNewVisible, TransitionMode.AddNewInvisible)) {
            if (m_addNewButton != null) {
                m_addNewButton.setVisibility(INVISIBLE);
            }
        } else if (transition.isEqual(TransitionMode.AddNewInvisible, TransitionMode.AddNewVisible)) {
            if (m_addNewButton != null) {
                m_addNewButton.setVisibility(VISIBLE);
            }
        } else {
            throw new IllegalStateException("transition not supported");
        }
    }

    /**
     * Order matters: the old observer is removed, the new model stored, the panel chosen, the
     * alphabet updated, and only then the observer added. This way observer callbacks always see
     * the adapter built for this model.
     */
    public void onViewModelUpdated(INewHomeNavigationViewModel viewModel) {
        if (m_viewModel != null) {
            m_viewModel.removeObserver(m_viewModelObserver);
        }
        m_viewModel = viewModel;
        // The model is stored before this early return, so onDetachedFromWindow and the
        // layout-change listener still act on the latest model.
        if (m_recyclerView == null || m_emptyStateContainer == null) {
            return;
        }

        // An empty state takes precedence over the items and hides both lists. The visitor picks a
        // drawable and strings per kind. The folder, filtered-out and workspace kinds pass a null
        // title, so only the message line shows.
        if (viewModel.getEmptyState() != null) {
            // Cleared because initEmptyState inflates into this container; without clearing, each
            // update would stack another copy.
            m_emptyStateContainer.removeAllViews();
            viewModel.getEmptyState().accept(new EmptyState.Visitor() {
                @Override
                public void visit(EmptyState.EmptyRecents emptyRecents) {
                    initEmptyState(
                        getResources().getDrawable(R.drawable.empty_home_recent, null),
                        getContext().getString(R.string.home_empty_state_recents_title),
                        getContext().getString(R.string.home_empty_state_recents_message));
                }

                @Override
                public void visit(EmptyState.EmptyFavorites emptyFavorites) {
                    initEmptyState(getResources().getDrawable(R.drawable.empty_home_favorite, null),
                        getContext().getString(R.string.home_empty_state_favorites_title),
                        getContext().getString(R.string.home_empty_state_favorites_message));
                }

                @Override
                public void visit(EmptyState.EmptyFolder emptyFolder) {
                    initEmptyState(getResources().getDrawable(R.drawable.empty_home_folder, null),
                        null,
                        getContext().getString(R.string.home_empty_state_this_folder_is_empty_title));
                }

                @Override
                public void visit(EmptyState.EmptyHome emptyHome) {
                    initEmptyState(getResources().getDrawable(R.drawable.empty_home_home, null),
                        getContext().getString(R.string.home_empty_state_home_title),
                        getContext().getString(R.string.home_empty_state_home_message));
                }

                @Override
                public void visit(EmptyState.EmptyFilteredOut emptyFilteredOut) {
                    initEmptyState(getResources().getDrawable(R.drawable.empty_home_filter, null),
                        null,
                        getContext().getString(R.string.home_empty_state_filtered_out_title));
                }

                @Override
                public void visit(EmptyState.EmptyWorkspace emptyWorkspace) {
                    initEmptyState(getResources().getDrawable(R.drawable.empty_home_workspace, null),
                        null,
                        getContext().getString(R.string.home_empty_state_empty_workspace_title));
                }

                private void initEmptyState(Drawable drawable, CharSequence title, CharSequence message) {
                    // With a non-null root, inflate attaches the layout and returns the root
                    // itself, so the lookups below search inside the container.
                    View contentView = inflate(getContext(), R.layout.empty_state, m_emptyStateContainer);
                    ImageView imageView = contentView.findViewById(R.id.empty_state_image_view);
                    TextView titleView = contentView.findViewById(R.id.empty_state_title);
                    TextView messageView = contentView.findViewById(R.id.empty_state_message);

                    imageView.setImageDrawable(drawable);
                    // A null title hides the title view. The message is always set.
                    if (title == null) {
                        titleView.setVisibility(GONE);
                    } else {
                        titleView.setText(title);
                    }
                    messageView.setText(message);
                }
            });
            m_recyclerView.setVisibility(View.GONE);
            m_appSwitcherRecyclerView.setVisibility(View.GONE);
            m_emptyStateContainer.setVisibility(View.VISIBLE);
        } else {
            m_emptyStateContainer.setVisibility(View.GONE);
            // Work-apps models get the grid; every other model gets the list.
            if (viewModel instanceof NewHomeWorkAppsViewModel) {
                showWorkAppsGallery((NewHomeWorkAppsViewModel) viewModel);
            } else {
                showHomeList(viewModel);
            }
        }
        // Runs in the empty state too, so the index strip is shown or hidden according to the
        // model either way.
        updateAlphabeticalViews(m_recyclerView, viewModel);
        // Observation started here is ended on the next update or in onDetachedFromWindow.
        viewModel.addObserver(m_viewModelObserver);
    }

    /**
     * Reuses the existing adapter by replacing its items, or builds one after a folder transition
     * has nulled it. Re-setting the adapter covers the case where it is not yet attached to the
     * current list. The final call triggers a full redraw.
     */
    private void showHomeList(INewHomeNavigationViewModel viewModel) {
        m_recyclerView.setVisibility(View.VISIBLE);
        m_appSwitcherRecyclerView.setVisibility(GONE);

        if (m_adapter == null) {
            m_adapter = createAdapter(viewModel);
            m_recyclerView.setAdapter(m_adapter);
        } else {
            m_adapter.setItems(viewModel.getItems());
        }
        if (m_recyclerView.getAdapter() != m_adapter) {
            m_recyclerView.setAdapter(m_adapter);
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * The grid list is made visible before the width check. If the view has not been laid out yet,
     * for example width 0 with 48 px padding giving maxWidth -96, the method returns with no grid.
     * The layout-change listener from onAttachedToWindow calls it again once a real width exists.
     */
    private void showWorkAppsGallery(NewHomeWorkAppsViewModel viewModel) {
        m_recyclerView.setVisibility(GONE);
        m_appSwitcherRecyclerView.setVisibility(VISIBLE);

        final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.workapps_switcher_horizontal_padding);
        final int maxWidth = getWidth() - horizontalPadding * 2;
        if (maxWidth <= 0) {
            return;
        }

        final int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_vertical);
        final int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.workapps_switcher_card_spacing_horizontal);

        final int smallCardWidth = getResources().getDimensionPixelSize(R.dimen.workapps_card_width);
        final int inset = getResources().getDimensionPixelSize(R.dimen.workapps_card_internal_margin);
        final int smallAppImageSize = smallCardWidth - inset * 2;
        final int smallCardHeight = getResources().getDimensionPixelSize(R.dimen.workapps_app_switcher_image_height);
        // Traced: a 200 px small card gives a 100 px large card width.
        final int largeCardWidth = smallCardWidth / 2;

        // TileSize fixes the column count. The same count goes to both GridLayoutManager and
        // SpacesItemDecoration, so the spacing lines up with the columns.
        TileSize size = TileSize.calculateTiles(maxWidth, horizontalSpacing, smallCardWidth, inset, smallAppImageSize, smallCardHeight, largeCardWidth);
        m_appSwitcherRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), size.getColumns()));
        for (int i = 0; i < m_appSwitcherRecyclerView.getItemDecorationCount(); i++) {
            m_appSwitcherRecyclerView.removeItemDecorationAt(i);
        }
        m_appSwitcherRecyclerView.addItemDecoration(new SpacesItemDecoration(verticalSpacing, horizontalSpacing, size.getColumns()));
        // Every item is cast to NewHomeDataItem, and its display item to WorkAppHomeItem, so a
        // work-apps model must hold only those; any other kind throws ClassCastException.
        List<WorkAppHomeItem> workAppHomeItems = viewModel.getItems().stream().map(item -> (NewHomeDataItem) item)
            .map(NewHomeDataItem::getHomeDisplayItem)
            .map(item -> (WorkAppHomeItem) item)
            .collect(Collectors.toList());
        final AppsGridAdapter adapter = new AppsGridAdapter(getContext(), workAppHomeItems, size);
        // Maps the tapped display item back to its NewHomeItem by reference identity (==),
        // scanning the items of the model captured when the grid was built. requireNonNull makes a
        // tap with no listener throw. Unit is returned because the callback is a Kotlin function.
        adapter.setOnItemClicked((appHomeDisplayItem) -> {
            for (NewHomeItem item : viewModel.getItems()) {
                if (item instanceof NewHomeDataItem) {
                    NewHomeDataItem newHomeDataItem = (NewHomeDataItem) item;
                    if (newHomeDataItem.getHomeDisplayItem() == appHomeDisplayItem) {
                        Objects.requireNonNull(m_listener).onItemClick(item);
                        return Unit.INSTANCE;
                    }
                }
            }
            return Unit.INSTANCE;
        });
        m_appSwitcherRecyclerView.setAdapter(adapter);

        // Padding is applied inside the list with clipToPadding off, so cards scroll through the
        // side padding instead of being cut at it.
        m_appSwitcherRecyclerView.setClipToPadding(false);
        m_appSwitcherRecyclerView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        m_appSwitcherRecyclerView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Requires both list fields to be set. The row is placed half the list height below the top; a
     * 1600 px list puts it at 800 px. After 500 ms the highlight is cleared and that row redrawn,
     * but only if a listener and an adapter still exist by then.
     */
    public void highlightItem(NewHomeItem item, int position) {
        Assume.notNull(m_recyclerView);
        Assume.notNull(m_linearLayoutManager);
        m_linearLayoutManager.scrollToPositionWithOffset(position, m_recyclerView.getHeight() / 2);
        if (m_adapter != null) {
            m_adapter.setHighlightPosition(position);
        }
        m_recyclerView.postDelayed(() -> {
            if (m_listener != null && m_adapter != null) {
                m_adapter.setHighlightPosition(-1);
                m_adapter.notifyItemChanged(position);
            }
        }, 500);
    }

    /**
     * Hides both spinners, whichever one startLoading showed.
     */
    public void clearLoadingProgress() {
        if (m_backgroundProgress != null) {
            m_backgroundProgress.setVisibility(INVISIBLE);
        }
        if (m_foregroundProgress != null) {
            m_foregroundProgress.setVisibility(INVISIBLE);
        }
    }

    /**
     * The foreground and background spinners are separate views; each call shows only one.
     */
    public void startLoading(boolean foreground) {
        if (foreground) {
            if (m_foregroundProgress != null) {
                m_foregroundProgress.setVisibility(VISIBLE);
            }
        } else {
            if (m_backgroundProgress != null) {
                m_backgroundProgress.setVisibility(VISIBLE);
            }
        }
    }

    public void scrollToTopWithAnimation() {
        if (m_recyclerView != null) {
            m_recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * While the side alphabet reports that the user is scrolling, touches outside its bounds are
     * intercepted here. onTouchEvent then forwards them back to the index, so a drag that leaves
     * the strip keeps moving the index. Touches inside its bounds reach it normally.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (m_sideAlphabeticalView == null) {
            return false;
        }
        m_sideAlphabeticalView.getHitRect(m_hitRect);
        // once the user starts scrolling, only the SideAlphabeticalView should get events until the touch completes
        if (m_sideAlphabeticalView.isUserScrolling() && !m_hitRect.contains((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (m_sideAlphabeticalView != null && m_sideAlphabeticalView.isUserScrolling()) {
            // Returns the index's own handling result, so this view consumes the event only if the
            // index does.
            return m_sideAlphabeticalView.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs after super.onMeasure, so the list's measured width is already current.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keep the header decoration's width in sync with the measured list width
        if (m_recyclerView != null && m_headerItemDecoration != null) {
            m_headerItemDecoration.setWidth(m_recyclerView.getMeasuredWidth());
        }
    }

    /**
     * Pairs with the addObserver call at the end of onViewModelUpdated.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (m_viewModel != null) {
            m_viewModel.removeObserver(m_viewModelObserver);
        }
    }

    /**
     * Reflows the work-app grid when this view's bounds change, for example on rotation. maxWidth
     * matches the formula in showWorkAppsGallery: left 0, right 1080 and 48 px padding give 984.
     * If the current adapter was built for 984, nothing is rebuilt. The cast holds because only
     * showWorkAppsGallery sets an adapter on that list.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (m_appSwitcherRecyclerView == null) {
                return;
            }
            // only reflow layout if we're actually showing the work apps
            if (!(m_viewModel instanceof NewHomeWorkAppsViewModel)) {
                return;
            }
            final int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.workapps_switcher_horizontal_padding);
            final int maxWidth = right - (left + horizontalPadding * 2);
            // check if we are actually still showing the layout with the given maxWidth before we bother refreshing
            AppsGridAdapter adapter = (AppsGridAdapter) m_appSwitcherRecyclerView.getAdapter();
            if (adapter != null && adapter.getTileSize().getAvailableWidth() == maxWidth) {
                return;
            }
            showWorkAppsGallery((NewHomeWorkAppsViewModel) m_viewModel);
        });
    }

    /**
     * Does nothing if either alphabet view is missing. The decoration is removed before being
     * added so repeated updates never attach it twice. The letter listener captures this model's
     * items but scrolls whatever m_recyclerView is current at tap time.
     */
    private void updateAlphabeticalViews(RecyclerView recyclerView, INewHomeNavigationViewModel viewModel) {
        if (m_headerItemDecoration == null || m_sideAlphabeticalView == null) {
            return;
        }

        if (viewModel.getAlphabeticalIndex() != null) {
            recyclerView.removeItemDecoration(m_headerItemDecoration);
            recyclerView.addItemDecoration(m_headerItemDecoration);

            m_sideAlphabeticalView.setVisibility(VISIBLE);
            m_sideAlphabeticalView.setIndexArray(viewModel.getAlphabeticalIndex());
            m_sideAlphabeticalView.setOnClickListener(new SideAlphabeticalView.OnClickListener<NewHomeItem>() {
                @Override
                public void onLetterClick(NewHomeItem arg, String tag) {
                    Assume.notNull(m_recyclerView);
                    // An item no longer in the list gives -1 and is ignored.
                    final int position = viewModel.getItems().indexOf(arg);
                    if (position < 0) {
                        return;
                    }
                    // Stopping any fling first keeps it from overriding the jump. Offset 0 puts
                    // the row at the top. The cast holds because createListViews always installs a
                    // LinearLayoutManager.
                    m_recyclerView.stopScroll();
                    ((LinearLayoutManager) m_recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }

                @Override
                public void onClickStreamEnded() {
                    if (m_listener != null) {
                        m_listener.onAlphabetIndexUsed();
                    }
                }
            });
        } else {
            recyclerView.removeItemDecoration(m_headerItemDecoration);
            m_sideAlphabeticalView.setVisibility(View.GONE);
        }
    }

    /**
     * The click handlers read m_listener at click time, so a listener set after the adapter is
     * built still receives clicks. A long click with no listener reports false.
     */
    private NewHomeListAdapter createAdapter(INewHomeNavigationViewModel viewModel) {
        NewHomeListAdapter adapter = new NewHomeListAdapter(getContext());
        adapter.setOnItemClickListener(new NewHomeListAbstractAdapter.OnItemClickListener() {
            @Override
            public void onClick(NewHomeItem item) {
                if (m_listener != null) {
                    m_listener.onItemClick(item);
                }
            }

            @Override
            public boolean onLongClick(NewHomeItem item) {
                return m_listener != null && m_listener.onItemLongClick(item);
            }
        });
        adapter.setItems(viewModel.getItems());
        return adapter;
    }

    /**
     * initRecyclerView runs last because attaching the first container needs
     * m_animatedViewsContainer, which is looked up above.
     */
    private void init(boolean isFilterDismissVisible) {
        View view = inflate(getContext(), R.layout.view_new_home_navigation_list, this);
        m_backgroundProgress = view.findViewById(R.id.progress_background);
        m_foregroundProgress = view.findViewById(R.id.progress_foreground);
        m_addNewButton = view.findViewById(R.id.fab_add_new);
        Assume.notNull(m_addNewButton);
        m_addNewButton.setListener(new FloatingActionButton.FloatingActionButtonClickListener() {
            @Override
            public void onFloatingActionButtonClicked() {
                if (m_listener != null) {
                    m_listener.onAddNewItemClicked();
                }
            }
        });
        m_addNewButton.setVisibility(m_isAddNewAvailable ? View.VISIBLE : View.GONE);
        m_addNewButton.setTooltip(getResources().getString(R.string.add_new_sheet_description));
        m_swipeRefreshLayout = view.findViewById(R.id.pull_to_refresh_sheets);
        m_swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // The metric is reported and the spinner stopped at once, before the host is told, so this
        // view never leaves the pull spinner running.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MetricsEvents.makeUIAction(Action.REFRESH).report();
                m_swipeRefreshLayout.setRefreshing(false);
                if (m_listener != null) {
                    m_listener.onRefreshRequested();
                }
            }
        });
        // Sets where the spinner ends its pull, measured from the top without scaling.
        m_swipeRefreshLayout.setProgressViewOffset(false, 0,
            getResources().getDimensionPixelSize(R.dimen.swipe_to_refresh_spinner_ending_position_offset));

        m_animatedViewsContainer = view.findViewById(R.id.music_box);
        m_sideAlphabeticalView = view.findViewById(R.id.side_alphabetical_view);

        m_headerItemDecoration = new HeaderItemDecoration(getContext());

        m_filterDismissArea = view.findViewById(R.id.filter_dismiss_area);
        m_filterDismissArea.setVisibility(isFilterDismissVisible ? View.VISIBLE : View.GONE);
        // A tap here only tells the host to clear the filter; visibility is changed separately
        // through updateFilterDismissAreaVisibility.
        m_filterDismissArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onClearFilterClicked();
                }
            }
        });

        initRecyclerView();
    }

    private void initRecyclerView() {
        ViewGroup containerView = createListViews();

        m_visibleViewsContainer = containerView;
        attachView(m_visibleViewsContainer);
    }

    /**
     * Builds a full-size container holding, in order, the item list, the empty-state container and
     * the app-switcher grid; later children draw on top. The fields assigned at the end point this
     * view at the new children, so callers must grab the old container first. Multi-touch
     * splitting is off, so one gesture is not split across rows.
     */
    private ViewGroup createListViews() {
        FrameLayout containerView = new FrameLayout(getContext());
        containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setMotionEventSplittingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.new_home_item_divider, null));
        recyclerView.addItemDecoration(dividerItemDecoration);
        FrameLayout emptyViewContainer = new FrameLayout(getContext());
        containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        containerView.addView(recyclerView);
        containerView.addView(emptyViewContainer);

        RecyclerView appSwitcherList = new RecyclerView(getContext());
        // Wraps its content and stays hidden until a work-apps model is shown.
        containerView.addView(appSwitcherList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        appSwitcherList.setVisibility(GONE);

        m_appSwitcherRecyclerView = appSwitcherList;
        m_linearLayoutManager = linearLayoutManager;
        m_recyclerView = recyclerView;
        m_emptyStateContainer = emptyViewContainer;
        m_visibleViewsContainer = containerView;
        return containerView;
    }

    /**
     * Adds the view at full size. If the animated container is missing, nothing is attached.
     */
    private void attachView(View view) {
        if (m_animatedViewsContainer != null) {
            m_animatedViewsContainer.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Removes a container once its exit animation has ended.
     */
    private void detachContainer(View container) {
        if (m_animatedViewsContainer != null) {
            m_animatedViewsContainer.removeView(container);
        }
    }
}
