/*
 * Shows a dashboard's widgets in a RecyclerView that switches between two layout managers: a
 * single-column one for Mobile mode and a desktop one for Desktop mode. setData fixes the mode
 * once, from the panel display mode or from screen shape when that id is unknown. It then orders
 * widgets by group for Mobile, hands the shared DisplayData to the adapter and the active manager,
 * and installs that manager. Pinch and double-tap gestures reach only the desktop manager, which
 * also supplies the canvas scale used in dispatchDraw. The mode and both managers' positions are
 * written to a Bundle on save and read back on restore.
 */
package com.cytefen.android.activity.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.dashboard.WidgetActionListener;
import com.cytefen.android.model.Dashboard;
import com.cytefen.android.model.widgets.Widget;
import com.cytefen.android.util.ScaleGestureDetector;
import com.cytefen.android.util.ScreenUtil;

import java.util.List;

/**
 * DashboardView displays a list of dashboard widgets.
 */
public class DashboardView extends RecyclerView implements ImageLoadedListener {

    /**
     * Mode ids are the ordinal plus one, so Mobile is 1 and Desktop is 2; 0, the default read in
     * onRestoreInstanceState, matches neither.
     */
    public enum ViewMode {
        Mobile(2131822169),
        Desktop(2131822168);

        ViewMode(int contentDescription) {
        }

        public int getModeId() {
            return ordinal() + 1; // +1 for 1-based indices
        }

        /**
         * Any id other than 1 or 2 gives null, which initMode treats as "use the screen default"
         * and onRestoreInstanceState treats as "keep the current mode".
         */
        public static ViewMode getMode(int modeId) {
            if (modeId == Mobile.getModeId()) {
                return Mobile;
            }

            if (modeId == Desktop.getModeId()) {
                return Desktop;
            }

            return null;
        }
    }

    /**
     * Both detectors are created in init(), which every constructor reaches, so they are non-null
     * by the time onTouchEvent runs.
     */
    private ScaleGestureDetector m_scaleGestureDetector;
    private GestureDetector m_gestureDetector;

    /**
     * Both managers are built once and kept, so a mode switch swaps between these instances in
     * updateLayoutManager and each keeps its own saved position.
     */
    private final DesktopLayoutManager m_desktopLayoutManager;
    private final SingleColumnLayoutManager m_singleColumnLayoutManager;
    /**
     * Null until initMode or a restored state sets it; while null, isMobileView() is false, so
     * drawing, gestures and zoom follow the Desktop paths.
     */
    private ViewMode m_widgetLayoutMode;
    private WidgetActionListener m_widgetActionListener;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        m_desktopLayoutManager = new DesktopLayoutManager(context, this);
        m_singleColumnLayoutManager = new SingleColumnLayoutManager(context, this);

        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // RecyclerView handles scrolling first and its result is what gets returned; the scale and
        // gesture detectors see every event too, but their results never change the return value.
        boolean eventIsHandled  = super.onTouchEvent(event);
        m_scaleGestureDetector.onTouchEvent(event);
        m_gestureDetector.onTouchEvent(event);
        return eventIsHandled;
    }

    /**
     * In Desktop mode this answers false whatever the desktop manager's scroll position.
     */
    public boolean canScrollUp() {
        LayoutManager layoutManager = getLayoutManager();
        // can only scroll up if in SingleColumnLayoutManager AND we aren't already at the top
        return layoutManager == m_singleColumnLayoutManager && m_singleColumnLayoutManager.getScrollY() > 0;
    }

    /**
     * Clearing the mode makes the next setData choose it again through initMode; the layout
     * manager itself is not swapped until then.
     */
    public void reset() {
        m_widgetLayoutMode = null;
        if (m_singleColumnLayoutManager != null) {
            m_singleColumnLayoutManager.reset();
        }
        if (m_desktopLayoutManager != null) {
            m_desktopLayoutManager.reset();
        }
    }

    /**
     * Only the single-column manager is told; in Desktop mode a configuration change is ignored
     * here.
     */
    public void onConfigurationChanged() {
        if (isMobileView()) {
            m_singleColumnLayoutManager.onConfigurationChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width/height may have changed, so we need to re-calculate our offsets.
        if (isMobileView()) {
            m_singleColumnLayoutManager.onSizeChanged(w, h, oldw, oldh);
        }

        // The single-column manager sees the new size before RecyclerView's own handling runs.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The mode is chosen only on the first call or after reset(), so later calls keep the current
     * mode even if panelDisplayMode differs; Mobile reorders widgets by grouping while Desktop
     * keeps the content's order.
     */
    public void setData(Dashboard.Content content, DisplayData displayData, int panelDisplayMode) {
        List<Widget> widgets = content.getWidgets();
        WidgetGrouping grouping = new WidgetGrouping(widgets);

        initMode(panelDisplayMode);

        if (isMobileView()) {
            // The style flag is set before the adapter gets displayData, since DashboardViewHolder
            // reads it to force borders off.
            displayData.setUseMobileStyle(true);

            grouping.calculateWidgetGrouping(false);
            List<Widget> orderedWidgets = grouping.getWidgetsInGroupOrder();
            updateWidgets(displayData, orderedWidgets);

            m_singleColumnLayoutManager.setData(displayData, m_widgetActionListener);
            updateLayoutManager(m_singleColumnLayoutManager);
        } else {
            displayData.setUseMobileStyle(false);

            updateWidgets(displayData, widgets);

            m_desktopLayoutManager.setData(displayData, m_widgetActionListener);
            updateLayoutManager(m_desktopLayoutManager);
        }

        // Mobile style uses the app's dashboard background, otherwise the dashboard's own color
        setBackgroundColor(displayData.shouldUseMobileStyle() ? ContextCompat.getColor(getContext(), R.color.dashboard_background_color) : content.getBackgroundColor());
    }

    /**
     * Stores the listener for later setData calls, which pass it to the active layout manager, and
     * pushes it to the widget views attached right now.
     */
    public void setWidgetActionListener(WidgetActionListener widgetActionListener) {
        m_widgetActionListener = widgetActionListener;
        // Update children
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            if (child instanceof WidgetView) {
                ((WidgetView) child).setWidgetActionListener(widgetActionListener);
            }
        }
    }

    @Override
    public void notifyImageLoaded(String imageUrl) {
        // Update children
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            if (child instanceof ImageLoadedListener) {
                ((ImageLoadedListener) child).notifyImageLoaded(imageUrl);
            }
        }
    }

    /**
     * Only HtmlWidgetView children receive pause and resume, and only those attached as children
     * at the time of the call.
     */
    public void onActivityPause() {
        // Update children
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            if (child instanceof HtmlWidgetView) {
                ((HtmlWidgetView) child).onActivityPause();
            }
        }
    }

    public void onActivityResume() {
        // Update children
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            if (child instanceof HtmlWidgetView) {
                ((HtmlWidgetView) child).onActivityResume();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Ignored in Mobile mode; the double-tap handler calls this with a null view and widget and
     * the tap's y position as the offset.
     */
    public void zoomToWidgetView(View view, Widget widget, int widgetOverlapOffset) {
        if (m_desktopLayoutManager == null || isMobileView()) {
            return;
        }

        m_desktopLayoutManager.zoomToWidgetView(view, widget, widgetOverlapOffset);
    }

    public boolean isMobileView() {
        return m_widgetLayoutMode == ViewMode.Mobile;
    }

    /**
     * For example, a 1920x1080 screen in landscape returns true, while 1080x1920 in portrait
     * returns false unless ScreenUtil counts the device as a tablet.
     */
    public boolean canUseServerLayout() {
        // Tablets, or phones in landscape, can use the server layout
        return ScreenUtil.isTablet(getContext()) || getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns false and changes nothing when the mode is unchanged; otherwise it stores the mode,
     * updates the accessibility description and the adapter's mobile-style flag. It does not swap
     * the layout manager, which only happens in setData.
     */
    public boolean setWidgetLayoutMode(ViewMode widgetLayoutMode) {
        if (widgetLayoutMode == m_widgetLayoutMode) {
            return false;
        }

        m_widgetLayoutMode = widgetLayoutMode;

        // update the panel display view description reflecting the new mode
        if (m_widgetLayoutMode == ViewMode.Mobile) {
            setContentDescription(getResources().getString(2131820930));
        } else {
            setContentDescription(getResources().getString(2131820928));
        }

        // Update the adapter
        DashboardAdapter adapter = (DashboardAdapter) getAdapter();
        // The adapter is null before the first setData, because updateWidgets is what creates it.
        if (adapter != null) {
            adapter.getDisplayData().setUseMobileStyle(isMobileView());
        }

        return true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle, which onSaveInstanceState below never produces, goes
        // straight to RecyclerView.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("superState");
        super.onRestoreInstanceState(superState);

        // A missing key reads as 0, which getMode maps to null, so the current mode is left alone.
        ViewMode viewMode = ViewMode.getMode(bundle.getInt("viewMode", 0));
        if (viewMode != null) {
            setWidgetLayoutMode(viewMode);
        }

        // Both managers read positions from the same bundle that holds superState and viewMode, so
        // their keys share one namespace.
        m_desktopLayoutManager.restorePosition(bundle);
        if (m_singleColumnLayoutManager != null) {
            m_singleColumnLayoutManager.restorePosition(bundle);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("superState", superState);
        // The key is left out while no mode is chosen, so a later restore keeps whatever mode is
        // current then.
        if (m_widgetLayoutMode != null) {
            bundle.putInt("viewMode", m_widgetLayoutMode.getModeId());
        }

        m_desktopLayoutManager.savePosition(bundle);
        if (m_singleColumnLayoutManager != null) {
            m_singleColumnLayoutManager.savePosition(bundle);
        }

        return bundle;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While the desktop manager reports scaling, children are drawn through one uniform scale
        // from the top-left corner; for example, a scale of 1.5 draws a child at x=100 at x=150.
        // Otherwise, and always in Mobile mode, they are drawn unscaled.
        if (isMobileView()) {
            super.dispatchDraw(canvas);
        } else if (m_desktopLayoutManager.isScaling()) {
            canvas.save();
            canvas.translate(0f, 0f);
            canvas.scale(m_desktopLayoutManager.getCanvasScale(), m_desktopLayoutManager.getCanvasScale());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * The manager is set only when it differs, and the recycled view pool is cleared only on a
     * real switch, so views recycled under one manager are not reused under the other.
     */
    private void updateLayoutManager(LayoutManager layoutManager) {
        if (getLayoutManager() != layoutManager) {
            setLayoutManager(layoutManager);
            //noinspection ConstantConditions
            getRecycledViewPool().clear();
        }
    }

    /**
     * The first call creates the adapter with this displayData; later calls only replace the
     * items, so the adapter keeps the DisplayData instance it was created with.
     */
    private void updateWidgets(DisplayData displayData, List<Widget> widgets) {
        if (getAdapter() == null) {
            setAdapter(new DashboardAdapter(widgets, displayData));
        } else {
            ((DashboardAdapter) getAdapter()).setItems(widgets);
        }
    }

    /**
     * Picks the initial view mode if none has been set yet
     */
    private void initMode(int panelDisplayMode) {
        // Once set, the mode is kept across setData calls until reset() clears it.
        if (m_widgetLayoutMode != null) {
            return;
        }

        // For example, panelDisplayMode 2 picks Desktop, while 0 or 3 fall back to
        // getDefaultViewMode().
        ViewMode mode = ViewMode.getMode(panelDisplayMode);
        if (mode != null) {
            setWidgetLayoutMode(mode);
        } else {
            setWidgetLayoutMode(getDefaultViewMode());
        }
    }

    private ViewMode getDefaultViewMode() {
        return canUseServerLayout() ? ViewMode.Desktop : ViewMode.Mobile;
    }

    private void init(Context context) {
        setHasFixedSize(false);
        setPreserveFocusAfterLayout(false);

        // Each callback returns early in Mobile mode. In Desktop mode, start and end request a
        // layout around the pinch, while each step only invalidates so dispatchDraw redraws with
        // the updated canvas scale.
        m_scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (m_desktopLayoutManager == null || isMobileView()) {
                    return true;
                }

                m_desktopLayoutManager.onScaleStart(detector.getFocusX(), detector.getFocusY());
                requestLayout();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (m_desktopLayoutManager == null || isMobileView()) {
                    return true;
                }

                // This is the span ratio since the previous event. For example, a span going from
                // 200 to 220 px gives 1.1, or 1 when the previous span is zero.
                float scaleX = detector.getPreviousSpanX() != 0f ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                float scaleY = detector.getPreviousSpanY() != 0f ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;

                m_desktopLayoutManager.onScale(scaleX, scaleY);
                invalidate();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (m_desktopLayoutManager == null || isMobileView()) {
                    return;
                }

                m_desktopLayoutManager.onScaleEnd();
                requestLayout();
            }
        });

        // Quick scale and stylus scale are switched off, so only pinches reach the listener above.
        m_scaleGestureDetector.setQuickScaleEnabled(false);
        m_scaleGestureDetector.setStylusScaleEnabled(false);

        m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Returning false in Mobile mode leaves the double tap unhandled.
                if (isMobileView()) {
                    return false;
                }

                zoomToWidgetView(null, null, (int) event.getY());
                return true;
            }
        });

        // notify widget views when they get recycled
        setRecyclerListener(holder -> {
            // Every item view is assumed to be a WidgetView; any other view type would make this
            // cast throw ClassCastException.
            WidgetView widgetView = (WidgetView) holder.itemView;
            widgetView.onRecycled();
        });
    }
}
