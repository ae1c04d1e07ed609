/*
 * Shows a dashboard's widgets in a RecyclerView that works in one of two modes: a single-column
 * layout manager for mobile mode, and a desktop layout manager that supports pinch zoom and
 * double-tap zoom. setData picks the mode once through initMode, then fills or refreshes a
 * DashboardAdapter through updateWidgets. After that it hands the display data and the widget
 * action listener to the matching layout manager and installs that manager. Nearly every method
 * reads the mode field through isMobileView, and reset clears it so the next setData can choose
 * again. Touch events go to RecyclerView first and then to the scale and gesture detectors built
 * in init.
 */
package com.cytefen.android.dashboards.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
import com.cytefen.android.dashboards.WidgetActionListener;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.ViewMode;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ScreenUtil;

import java.util.List;

public class DashboardView extends RecyclerView implements ImageLoadedListener {

    @Nullable
    public WidgetActionListener m_widgetActionListener;
    @Nullable
    public ScaleGestureDetector m_scaleGestureDetector;
    @Nullable
    public GestureDetector m_gestureDetector;
    /**
     * Null until initMode or setWidgetLayoutMode runs, and null again after reset; while it is
     * null, isMobileView returns false, so the desktop code paths are taken.
     */
    @Nullable
    public ViewMode m_widgetLayoutMode;
    /**
     * Both layout managers are created in the constructor and kept for the life of the view.
     * updateLayoutManager switches between them, and both save and restore their positions in the
     * same Bundle.
     */
    @NonNull
    public final SingleColumnLayoutManager m_singleColumnLayoutManager;
    @NonNull
    public final DesktopLayoutManager m_desktopLayoutManager;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout managers are built before init, so they exist before any gesture callback or
        // setData call reaches them.
        m_desktopLayoutManager = new DesktopLayoutManager(context, this);
        m_singleColumnLayoutManager = new SingleColumnLayoutManager(context, this);

        init(context);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        // RecyclerView handles scrolling first, and its result is what gets returned. Both
        // detectors still see every event, so a pinch or double tap is tracked even when
        // RecyclerView consumed the event.
        final boolean result = super.onTouchEvent(e);

        m_scaleGestureDetector.onTouchEvent(e);

        m_gestureDetector.onTouchEvent(e);

        return result;
    }

    public boolean canScrollUp() {
        // Desktop mode always reports false. In mobile mode the single-column manager's scroll
        // offset decides, so an offset of 0 at the top gives false.
        return getLayoutManager() == m_singleColumnLayoutManager && m_singleColumnLayoutManager.getScrollY() > 0;
    }

    public void reset() {
        // Clearing the mode lifts initMode's once-only guard, so the next setData may choose a
        // different mode; both layout managers also drop their own state.
        m_widgetLayoutMode = null;

        if (m_singleColumnLayoutManager != null) {
            m_singleColumnLayoutManager.reset();
        }

        if (m_desktopLayoutManager != null) {
            m_desktopLayoutManager.reset();
        }
    }

    public void onConfigurationChanged() {
        // Only the single-column manager is told about configuration changes, and only in mobile
        // mode.
        if (isMobileView()) {
            m_singleColumnLayoutManager.onConfigurationChanged();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The mobile manager gets the new size before RecyclerView's own onSizeChanged runs.
        if (isMobileView()) {
            m_singleColumnLayoutManager.onSizeChanged(w, h, oldw, oldh);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setData(@NonNull final Dashboard.Content content, @NonNull DisplayData props, int viewMode, @Nullable String layout) {
        final List<Widget> widgetList = content.getWidgets();
        WidgetGrouping widgetGrouping = new WidgetGrouping(widgetList);

        // initMode must run before isMobileView is read. After the first call it keeps the earlier
        // mode, so viewMode and layout only count on the first setData or after a reset.
        initMode(viewMode, layout);

        if (isMobileView()) {
            // The mobile-style flag is set on props before updateWidgets, so a newly built adapter
            // and the layout manager both get display data that matches the mode.
            props.setUseMobileStyle(true);

            // Mobile mode shows widgets in the order WidgetGrouping produces, while desktop mode
            // keeps the content's own list order.
            widgetGrouping.calculateWidgetGrouping(false);
            updateWidgets(props, widgetGrouping.getWidgetsInGroupOrder(), content.getDefaultWidgetBackgroundColor());

            // The manager receives whatever m_widgetActionListener holds at this moment, so a
            // listener set before setData reaches it.
            m_singleColumnLayoutManager.setData(props, m_widgetActionListener);
            updateLayoutManager(m_singleColumnLayoutManager);
        } else {
            props.setUseMobileStyle(false);

            updateWidgets(props, widgetList, content.getDefaultWidgetBackgroundColor());
            m_desktopLayoutManager.setData(props, m_widgetActionListener);
            updateLayoutManager(m_desktopLayoutManager);
        }

        setBackgroundColor(content.getBackgroundColor());
    }

    public void setWidgetActionListener(@Nullable WidgetActionListener listener) {
        // Storing the listener lets later setData calls pass it to the layout manager. The loop
        // pushes it to WidgetView children that already exist.
        m_widgetActionListener = listener;

        // If the view is attached, need to iterate through the children and manually set the listener
        for (int index = 0, count = getChildCount(); index < count; ++index) {
            final View view = getChildAt(index);
            if (view instanceof WidgetView) {
                ((WidgetView) view).setWidgetActionListener(listener);
            }
        }
    }

    @Override
    public void notifyImageLoaded(String url) {
        // for now, ignore the URL and just forward the notification to any child view
        for (int index = 0, count = getChildCount(); index < count; ++index) {
            final View view = getChildAt(index);
            if (view instanceof ImageLoadedListener) {
                ((ImageLoadedListener) view).notifyImageLoaded(url);
            }
        }
    }

    public void onActivityPause() {
        // Only HtmlWidgetView children are paused or resumed here; other widget views are skipped.
        for (int index = 0, count = getChildCount(); index < count; ++index) {
            final View view = getChildAt(index);
            if (view instanceof HtmlWidgetView) {
                ((HtmlWidgetView) view).onActivityPause();
            }
        }
    }

    public void onActivityResume() {
        for (int index = 0, count = getChildCount(); index < count; ++index) {
            final View view = getChildAt(index);
            if (view instanceof HtmlWidgetView) {
                ((HtmlWidgetView) view).onActivityResume();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing in mobile mode. The double-tap handler calls this with a null view and a null
     * widget, passing only the tap's y coordinate.
     */
    public void zoomToWidgetView(View widgetView, Widget widget, int y) {
        if (m_desktopLayoutManager != null) {
            if (!isMobileView()) {
                m_desktopLayoutManager.zoomToWidgetView(widgetView, widget, y);
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // In mobile mode, and whenever no pinch is in progress, the children draw unscaled.
        if (isMobileView()) {
            super.dispatchDraw(canvas);
            return;
        }

        // While a pinch is in progress, all child drawing is scaled by the desktop manager's
        // canvas scale, with the same factor on both axes. The save and restore pair keeps that
        // scale from affecting anything drawn after the children.
        if (m_desktopLayoutManager.isScaling()) {
            canvas.save();

            final int scrollOffsetX = 0;
            final int scrollOffsetY = 0;
            canvas.translate(scrollOffsetX, scrollOffsetY);
            canvas.scale(m_desktopLayoutManager.getCanvasScale(), m_desktopLayoutManager.getCanvasScale());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public boolean isMobileView() {
        return m_widgetLayoutMode == ViewMode.Mobile;
    }

    @Nullable
    public ViewMode getWidgetLayoutMode() {
        return m_widgetLayoutMode;
    }

    /**
     * Tablets always count as able to use the server layout. On other devices only a width
     * strictly greater than the height does: 2340x1080 landscape gives true, while 1080x2340
     * portrait, or a square screen, gives false.
     */
    public final boolean canUseServerLayout() {
        // if we're on a tablet ... always show desktop mode
        if (ScreenUtil.isTablet(getContext())) {
            return true;
        }

        if (getResources().getDisplayMetrics().widthPixels <= getResources().getDisplayMetrics().heightPixels) {
            return false;
        }

        // otherwise, we're on a phone and in landscape mode ... we should show desktop mode
        return true;
    }

    /**
     * Returns false and changes nothing when the same mode is already set. Otherwise it updates
     * the accessibility description and, if an adapter exists, its display data's mobile style,
     * then returns true.
     */
    public boolean setWidgetLayoutMode(@NonNull ViewMode widgetLayoutMode) {
        if (widgetLayoutMode == m_widgetLayoutMode) {
            return false;
        } else {
            m_widgetLayoutMode = widgetLayoutMode;

            if (m_widgetLayoutMode == ViewMode.Mobile) {
                setContentDescription(getResources().getString(R.string.dashboard_mobile_root_description));
            } else {
                setContentDescription(getResources().getString(R.string.dashboard_desktop_root_description));
            }

            // Any adapter on this view must be a DashboardAdapter, or this cast fails.
            final DashboardAdapter adapter = (DashboardAdapter) getAdapter();
            if (adapter != null) {
                adapter.getDisplayData().setUseMobileStyle(isMobileView());
            }

            return true;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is passed to the superclass unchanged.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
        } else {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("superState"));

            // A missing viewMode key reads as 0, and when ViewMode.getMode returns null the
            // current mode is kept. A restored mode is set directly, so a later setData's initMode
            // keeps it.
            final ViewMode mode = ViewMode.getMode(bundle.getInt("viewMode", 0));
            if (mode != null) {
                setWidgetLayoutMode(mode);
            }

            m_desktopLayoutManager.restorePosition(bundle);
            if (m_singleColumnLayoutManager != null) {
                m_singleColumnLayoutManager.restorePosition(bundle);
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under superState so onRestoreInstanceState can unwrap it.
        // viewMode is written only once a mode has been chosen, and both layout managers write
        // into this same bundle, so their keys must not collide.
        bundle.putParcelable("superState", super.onSaveInstanceState());

        if (m_widgetLayoutMode != null) {
            bundle.putInt("viewMode", m_widgetLayoutMode.getModeId());
        }

        m_desktopLayoutManager.savePosition(bundle);
        if (m_singleColumnLayoutManager != null) {
            m_singleColumnLayoutManager.savePosition(bundle);
        }

        return bundle;
    }

    public final void updateLayoutManager(LayoutManager layoutManager) {
        // Setting the same manager again does nothing. Switching clears the recycled view pool, so
        // holders created under the previous manager are not reused by the new one.
        if (getLayoutManager() != layoutManager) {
            setLayoutManager(layoutManager);
            getRecycledViewPool().clear();
        }
    }

    public final void updateWidgets(@NonNull DisplayData displayData, final @NonNull List<Widget> widgetList, Integer defaultWidgetBackgroundColor) {
        // A null content color falls back to the widget_background_color resource.
        int finalDefaultWidgetBackgroundColor = (defaultWidgetBackgroundColor != null) ? defaultWidgetBackgroundColor
                : ContextCompat.getColor(getContext(), R.color.widget_background_color);

        RecyclerView.Adapter adapter = getAdapter();
        // The first call creates the adapter, and later calls reuse it through setItems.
        if (adapter == null) {
            final DashboardAdapter dashboardAdapter = new DashboardAdapter(widgetList, displayData,
                    finalDefaultWidgetBackgroundColor);
            setAdapter(dashboardAdapter);
        } else {
            DashboardAdapter dashboardAdapter = (DashboardAdapter) adapter;
            dashboardAdapter.setItems(widgetList, finalDefaultWidgetBackgroundColor);
        }
    }

    public void initMode(int viewMode, @Nullable String layout) {
        // the widget layout mode can only be set one time ... you must reset the dashboard to allow it to change.
        if (m_widgetLayoutMode != null) {
            return;
        }

        // The mode is chosen in this order: an explicit mode from the caller, then Desktop
        // whenever a non-empty layout string is given, then the device default. For example, a
        // viewMode for which getMode returns null, with layout "" on a portrait phone, gives
        // Mobile.
        final ViewMode mode = ViewMode.getMode(viewMode);
        if (mode != null) {
            // mode explicitly set by caller
            setWidgetLayoutMode(mode);
        } else {
            if (layout != null && !layout.isEmpty()) {
                // a layout definition means desktop mode
                setWidgetLayoutMode(ViewMode.Desktop);
            } else {
                // use the system default value
                setWidgetLayoutMode(getDefaultViewMode());
            }
        }
    }

    private ViewMode getDefaultViewMode() {
        return canUseServerLayout() ? ViewMode.Desktop : ViewMode.Mobile;
    }

    private void init(@NonNull Context context) {
        // Suppress `canTargetParentAnimation` warning.
        //noinspection AndroidLintCanTargetParentAnimation
        setHasFixedSize(false);
        setPreserveFocusAfterLayout(false);

        // Initialize the scale gesture detector handling
        m_scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                // The scale callbacks act only in desktop mode. Layout is requested only when a
                // pinch starts and ends; each step in between only invalidates, redrawing through
                // dispatchDraw's canvas scale without a layout pass.
                if (m_desktopLayoutManager != null) {
                    if (!isMobileView()) {
                        m_desktopLayoutManager.onScaleStart(detector.getFocusX(), detector.getFocusY());
                        requestLayout();
                    }
                }
                return true;
            }

            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                if (m_desktopLayoutManager != null) {
                    if (!isMobileView()) {
                        // Each factor is the span ratio since the previous event, per axis, or 1
                        // when the previous span on that axis is zero. A span
                        // going from 200 to 220 pixels gives 1.1, so the layout manager scales in
                        // small steps on every event.
                        final float scaleFactorX = detector.getPreviousSpanX() != 0f
                                ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                        final float scaleFactorY = detector.getPreviousSpanY() != 0f
                                ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;

                        m_desktopLayoutManager.onScale(scaleFactorX, scaleFactorY);
                        invalidate();
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                if (m_desktopLayoutManager != null) {
                    if (!isMobileView()) {
                        m_desktopLayoutManager.onScaleEnd();
                        requestLayout();
                    }
                }
            }
        });
        // Disable quick scale behavior.
        m_scaleGestureDetector.setQuickScaleEnabled(false);

        // Disable scale gestures triggered from a stylus.
        m_scaleGestureDetector.setStylusScaleEnabled(false);

        // A double tap is consumed in desktop mode, where it zooms using the tap's y coordinate;
        // in mobile mode, returning false leaves the event unhandled.
        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isMobileView()) {
                    zoomToWidgetView(null, null, (int) (e.getY())); // Scroll to the widget that was clicked on
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Every item view must be a WidgetView, and each one is told when RecyclerView recycles
        // its holder.
        setRecyclerListener(viewHolder -> ((WidgetView) viewHolder.itemView).onRecycled());
    }
}
