/*
 * Draws a delegate's content as a RecyclerView grid of square tiles, scrolling and pinch-zooming
 * it and reporting taps in content coordinates. TileViewAdapter asks the ContentDelegate for the
 * content size, splits it into row-major tile positions and binds each TileView to its content
 * offset. TileLayoutManager holds the scroll offsets and a live layout scale, places only the
 * tiles that reach into the usable area, and scales each tile view around its top-left corner.
 * Touch events pass through ScrollGestureDetector to GestureListener, which forwards drags and
 * flings to RecyclerView scrolling, pinches to the layout manager and taps to TapListener. A pinch
 * changes only the layout manager's scale while the delegate is in draft mode; commitScale then
 * moves that scale into the delegate and reloads the grid, and onItemsChanged resets the layout
 * scale to 1.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.MathUtil;
import com.cytefen.android.util.ScrollGestureDetector;

/**
 * {@code TiledDrawView} is a scalable canvas view that draws its content as a grid of fixed-size tiles.
 * <p>
 * The on-screen tiles are managed by a {@link RecyclerView}, so tile views are recycled while scrolling and scaling.
 * </p>
 */
public final class TiledDrawView extends RecyclerView {
    /**
     * Edge length in content pixels of every tile at layout scale 1. Tile offsets, grid sizes,
     * layout params and the draw rectangle are all derived from it.
     */
    private static final int TILE_SIZE = 256;
    /**
     * Divided by TILE_SIZE, this gives the lowest relative pinch scale, 2 / 256 = 0.0078125,
     * unless the delegate's own minimum is higher.
     */
    private static final double SCALE_MINIMUM_TILE_VISIBILITY_RATIO = 2.0;
    /**
     * Multiplies the larger usable dimension measured in tiles to give the zoom-in cap used in
     * GestureListener.scale.
     */
    private static final double SCALE_MAXIMUM_ZOOM_IN_RATIO = 2.0;

    /**
     * Receives every touch event that handleTouchEvent passes on, and reports gestures to a
     * GestureListener bound to this view.
     */
    public final ScrollGestureDetector m_gestureDetector;
    /**
     * May be null. Every tap callback in GestureListener returns early while it is.
     */
    public TapListener m_tapListener;
    public TiledDrawView.LayoutScaleListener m_layoutScaleListener;
    /**
     * True only when both scroll behavior bits are set. When false, the three scale callbacks
     * return at once.
     */
    public final boolean m_enableZoom;
    public final boolean m_ignoreTouches;

    /**
     * Gate drag and fling for each axis separately. The constructor sets both together; only X has
     * a setter.
     */
    public boolean m_scrollEnabledX;
    public boolean m_scrollEnabledY;

    /**
     * Receives positions from getViewModelX/Y, which add the scroll offset and subtract the
     * centering start in layout pixels; they are not divided by the live layout scale.
     */
    public interface TapListener {
        /**
         * Occurs on touch down.
         *
         * @param x model X
         * @param y model Y
         */
        default void onDown(float x, float y) {
            // No operation
        }

        /**
         * Occurs on a single tap.
         *
         * @param x model X
         * @param y model Y
         */
        boolean onSingleTap(int x, int y);

        /**
         * Occurs on a double tap.
         *
         * @param x model X
         * @param y model Y
         */
        boolean onDoubleTap(int x, int y);

        /**
         * Occurs on a long press.
         *
         * @param x model X
         * @param y model Y
         */
        void onLongTap(int x, int y);

        /**
         * Occurs on a confirmed single tap.
         *
         * @param x model X
         * @param y model Y
         */
        boolean onSingleTapConfirmed(int x, int y);
    }

    /**
     * Translates ScrollGestureDetector callbacks into scrolling, scaling and tap calls on the
     * enclosing TiledDrawView, reading its layout manager and adapter at the moment of each call.
     */
    public final class GestureListener implements ScrollGestureDetector.Listener {
        @Override
        public boolean canScroll() {
            return m_scrollEnabledX || m_scrollEnabledY;
        }

        @Override
        public boolean isFlinged() {
            // A fling is in progress while RecyclerView is settling, which is its state during the
            // animated scroll that fling() starts.
            return getScrollState() == SCROLL_STATE_SETTLING;
        }

        @Override
        public void onDown(float x, float y) {
            // onDown is a default no-op in TapListener, so a listener only sees it if it overrides
            // it.
            if (m_tapListener != null) {
                TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager) getLayoutManager());
                m_tapListener.onDown(getViewModelX(layoutManager, x), getViewModelY(layoutManager, y));
            }
        }

        @Override
        public void drag(int distanceX, int distanceY) {
            // With both axes disabled nothing is scrolled. Otherwise the distance on a disabled
            // axis is zeroed so the movement is locked to the other axis.
            if (!m_scrollEnabledX && !m_scrollEnabledY) {
                return;
            }
            // RecyclerView.scrollBy ends up in
            // TileLayoutManager.scrollHorizontallyBy/scrollVerticallyBy, which clamp the distance
            // and lay out the tiles again.
            TiledDrawView.this.scrollBy(m_scrollEnabledX ? distanceX : 0, m_scrollEnabledY ? distanceY : 0);
        }

        @Override
        public void fling(int velocityX, int velocityY) {
            if (!m_scrollEnabledX && !m_scrollEnabledY) {
                return;
            }
            // Same axis masking as drag. RecyclerView then animates the scroll, and isFlinged
            // reports it meanwhile.
            TiledDrawView.this.fling(m_scrollEnabledX ? velocityX : 0, m_scrollEnabledY ? velocityY : 0);
        }

        @Override
        public void scaleBegin(int focusX, int focusY) {
            if (!m_enableZoom) {
                return;
            }
            // Puts the delegate into draft mode for the whole pinch. scaleEnd leaves it through
            // commitScale.
            Assume.notNull((TileViewAdapter)getAdapter()).scaleBegin();

            TiledDrawView.LayoutScaleListener layoutScaleListener = m_layoutScaleListener;
            if (layoutScaleListener != null) {
                layoutScaleListener.onLayoutScaleBegin();
            }
        }

        @Override
        public void scale(int focusX, int focusY, float scaleFactorX, float scaleFactorY) {
            if (!m_enableZoom) {
                return;
            }
            // The two axis factors are averaged into one uniform factor. A factor of exactly 1 is
            // a no-op step and returns before any clamping or callback.
            double scaleFactor = (scaleFactorX + scaleFactorY) / 2;
            if (scaleFactor == 1.f) {
                return;
            }

            TileLayoutManager tileLayoutManager = Assume.notNull((TileLayoutManager)getLayoutManager());
            TileViewAdapter tileViewAdapter = Assume.notNull((TileViewAdapter)getAdapter());
            // This is the live layout scale relative to the delegate's last committed scale,
            // because onItemsChanged resets it to 1 after each commit. The bounds below are
            // relative values for the same reason.
            double currentScale = tileLayoutManager.getScale();
            double newScale =  scaleFactor * currentScale;

            // Usable size inside the padding; it feeds both the bound queries and the zoom-in cap.
            int maxWidth = TiledDrawView.this.getWidth() - TiledDrawView.this.getPaddingLeft() - TiledDrawView.this.getPaddingRight();
            int maxHeight = TiledDrawView.this.getHeight() - TiledDrawView.this.getPaddingTop() - TiledDrawView.this.getPaddingBottom();
            // A view that has not been laid out, or a non-positive scale, cannot be bounded, so
            // the step is reported and skipped without changing the scale.
            if (maxWidth <= 0 || maxHeight <= 0 || newScale <= 0) {
                MetricsReporter.getInstance().reportException(
                        new Exception("TiledDrawView.scale invalid width height newscale"),
                        "Invalid width %f height %f new scale %f",
                        maxWidth, maxHeight, newScale);
                return;
            }

            // Zooming out: the floor is the larger of 2 / TILE_SIZE and the delegate's minimum
            // converted to a relative value. Example: a delegate minimum of 0.5 at a current
            // delegate scale of 2 gives 0.25, and max(0.0078125, 0.25) = 0.25.
            if (newScale < 1) {
                double minScale = Math.max(
                        SCALE_MINIMUM_TILE_VISIBILITY_RATIO / Math.min(TILE_SIZE, TILE_SIZE),
                        tileViewAdapter.getMinScaleBy(maxWidth, maxHeight));
                if (newScale < minScale) {
                    newScale = minScale;
                }
            } else {
                // Zoom-in limit: twice the larger view dimension measured in tiles, capped by the delegate's maximum.
                double maxScale = Math.min(
                        Math.max(
                                SCALE_MAXIMUM_ZOOM_IN_RATIO * maxWidth / TILE_SIZE,
                                SCALE_MAXIMUM_ZOOM_IN_RATIO * maxHeight / TILE_SIZE),
                        tileViewAdapter.getMaxScaleBy(maxWidth, maxHeight));
                // Example: a 1080×1920 usable area gives max(2·1080/256, 2·1920/256) = max(8.4375,
                // 15) = 15. That is then lowered to the delegate's relative maximum if smaller.
                if (newScale > maxScale) {
                    newScale = maxScale;
                }
            }

            // When clamping leaves the scale where it already is, the layout manager is not
            // touched and the scale listener is not called.
            if (newScale == currentScale) {
                return; // reached minimum or maximum zoom
            }

            // layoutTiles passes the scale to the tile views as a float, so a double that
            // overflows to float infinity is caught here.
            if ((float) newScale >= Float.POSITIVE_INFINITY) {
                MetricsReporter.getInstance().reportException(
                        new Exception("TiledDrawView.scale"),
                        "New scale %d reached float max value",
                        newScale);
                // Keep the current scale when the new one overflows a float.
                newScale = currentScale;
            }

            // Keeps the content point under the focus in place, recomputes and clamps the scroll
            // offsets, and requests a layout.
            tileLayoutManager.setScale(newScale, newScale, focusX, focusY);

            TiledDrawView.LayoutScaleListener layoutScaleListener = m_layoutScaleListener;
            if (layoutScaleListener != null) {
                layoutScaleListener.onLayoutScale(newScale, focusX, focusY);
            }
        }

        @Override
        public void scaleEnd(int focusX, int focusY) {
            if (!m_enableZoom) {
                return;
            }
            // commitScale hands the accumulated scale to the delegate, leaves draft mode and
            // reloads the grid before the listener hears the end.
            commitScale();

            TiledDrawView.LayoutScaleListener layoutScaleListener = m_layoutScaleListener;
            if (layoutScaleListener != null) {
                layoutScaleListener.onLayoutScaleEnd();
            }
        }

        @Override
        public void singleTap(float x, float y) {
            // The listener's boolean result is not used here or in the other tap callbacks.
            if (m_tapListener == null) {
                return;
            }

            TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager) getLayoutManager());
            m_tapListener.onSingleTap(getViewModelX(layoutManager, x), getViewModelY(layoutManager, y));
        }

        @Override
        public void singleTapConfirmed(float x, float y) {
            if (m_tapListener == null) {
                return;
            }

            TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager) getLayoutManager());
            m_tapListener.onSingleTapConfirmed(getViewModelX(layoutManager, x), getViewModelY(layoutManager, y));
        }

        @Override
        public void doubleTap(float x, float y) {
            if (m_tapListener == null) {
                return;
            }

            TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager) getLayoutManager());
            m_tapListener.onDoubleTap(getViewModelX(layoutManager, x), getViewModelY(layoutManager, y));
        }

        @Override
        public void longPress(float x, float y) {
            if (m_tapListener == null) {
                return;
            }

            TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager) getLayoutManager());
            m_tapListener.onLongTap(getViewModelX(layoutManager, x), getViewModelY(layoutManager, y));
        }

        /**
         * Example: with m_scrollX 300, a touch at 50.7 and no centering, the result is 300 + 50 -
         * 0 = 350. With centering, scroll is forced to 0, so a touch at 150 with m_contentStartX
         * 120 gives 30.
         */
        public final int getViewModelX(TileLayoutManager tileLayoutManager, float recyclerMotionEventX) {
            return tileLayoutManager.m_scrollX + (int) recyclerMotionEventX - tileLayoutManager.m_contentStartX;
        }

        public final int getViewModelY(TileLayoutManager tileLayoutManager, float recyclerMotionEventY) {
            return tileLayoutManager.m_scrollY + (int) recyclerMotionEventY - tileLayoutManager.m_contentStartY;
        }
    }

    /**
     * Called only when zoom is enabled, in the order begin, one onLayoutScale per applied step
     * with the clamped relative scale, then end after the scale has been committed.
     */
    public interface LayoutScaleListener {
        void onLayoutScaleBegin();
        void onLayoutScale(double scale, double focusX, double focusY);
        void onLayoutScaleEnd();
    }

    /**
     * Provides model-integration behavior.
     */
    public interface ContentDelegate {
        /*******************************************************************************************
         * Geometry methods
         *******************************************************************************************
         */

        double getCurrentScale();
        /**
         * Receives an absolute scale: TileViewAdapter.scaleBy passes the committed relative scale
         * times getCurrentScale().
         */
        void setScale(double scale);

        /**
         * Enables or disables Draft Mode, which is on while the user is scaling.
         * While Draft Mode is enabled, {@link #getHeight()} / {@link #getWidth()} and {@link #drawTile(int, int, int, int, Canvas)} may use lower fidelity implementations.
         */
        void setDraftMode(boolean enabled);

        // Units are measured in content pixels.
        int getWidth();
        /**
         * Read by TileViewAdapter.loadDimensions to size the tile grid. A width of 1000 gives
         * ceil(1000 / 256) = 4 columns.
         */
        int getHeight();

        /*******************************************************************************************
         * Render methods
         *******************************************************************************************
         */

        /**
         * Draw a single tile.
         * Must fill the entire rect (ex. must draw background fill color even when the tile is not within the content's bounds)
         * @param left Tile min x (inclusive).
         * @param top Tile min y (inclusive).
         * @param right Tile max x (exclusive).
         * @param bottom Tile max y (exclusive).
        */
        void drawTile(int left, int top, int right, int bottom, Canvas canvas);

        // Minimum and maximum scale for the given view size.
        double getMinScale(int width, int height);

        /**
         * Both bounds are absolute. TileViewAdapter divides them by getCurrentScale() to turn them
         * into bounds relative to the live layout scale.
         */
        double getMaxScale(int width, int height);
    }

    /**
     * Carries the layout flags, behavior flags, touch setting and XML attributes into the
     * constructor that takes InitSettings, from either code or XML.
     */
    public static final class InitSettings {
        public final int layoutFlags;
        public final int behaviorFlags;
        public final boolean ignoreTouches;
        public final AttributeSet attributes;

        /**
         * Settings built in code never ignore touches and pass no attribute set to RecyclerView.
         */
        public InitSettings(int layoutFlags, int behaviorFlags) {
            this.layoutFlags = layoutFlags;
            this.behaviorFlags = behaviorFlags;
            this.ignoreTouches = false;
            this.attributes = null;
        }

        public InitSettings(Context context, AttributeSet attrs) {
            this.attributes = attrs;
            // Reads this view's styleable with no default style attribute or resource, so values
            // come only from the XML attributes and the theme.
            TypedArray a = Assume.notNull(Assume.notNull(context.getTheme()).obtainStyledAttributes(
                    attrs,
                    R.styleable.TiledDrawView,
                    0 /* defStyleAttr */,
                    0 /* defStyleRes */));
            // The try/finally returns the TypedArray even when a read throws.
            try {
                // The indices address entries of the R.styleable.TiledDrawView array, so they must
                // match the order of that styleable's entries.
                int layoutFlags = a.getInt(3 /* layout flags */, 0);
                this.behaviorFlags = a.getInt(1 /* behavior flags */, BEHAVIOR_FLAG_NONE);
                this.ignoreTouches = a.getBoolean(2 /* ignore touches */, false);

                // Padding flags add the matching scroll padding to the layout flags.
                int paddingFlags = a.getInt(0, 0);
                // The padding attribute has its own bit layout (0x01 for X, 0x02 for Y) and is
                // translated into the layout flag bits. Example: a value of 3 adds
                // LAYOUT_FLAG_PADDING_X | LAYOUT_FLAG_PADDING_Y = 0x0C.
                if ((paddingFlags & 0x02) != 0) {
                    layoutFlags |= TiledDrawView.LAYOUT_FLAG_PADDING_Y;
                }
                if ((paddingFlags & 0x01) != 0) {
                    layoutFlags |= TiledDrawView.LAYOUT_FLAG_PADDING_X;
                }

                // Assigned once after the padding bits are merged, because the field is final.
                this.layoutFlags = layoutFlags;
            } finally {
                a.recycle();
            }
        }

        /**
         * The vertical-scroll flag selects scrollableViewStyle as the default style attribute
         * handed to RecyclerView's constructor; otherwise no default style is used.
         */
        public int getDefaultStyleAttr() {
            return ((behaviorFlags & BEHAVIOR_FLAG_Y_SCROLL) != 0) ? R.attr.scrollableViewStyle : 0;
        }
    }

    /**
     * One tile: draws the square of content at its content offset through the delegate. Its layout
     * box is always TILE_SIZE, and zoom is applied as a view scale.
     */
    public static final class TileView extends View {

        public ContentDelegate m_delegate;
        public int m_offsetX;
        public int m_offsetY;
        public boolean m_markedForRemoval;

        public TileView(Context context) {
            super(context);

            // Scale tiles around their top-left corner.
            setBackground(null);
            // Scaling around the top-left corner makes a scaled tile fill exactly the step of
            // TILE_SIZE · scale that layoutTiles advances between neighbors.
            setPivotX(0);
            setPivotY(0);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The delegate is cleared when the view is recycled, so a pooled tile draws nothing
            // until it is bound again.
            ContentDelegate delegate = m_delegate;
            if (delegate != null) {
                // The rectangle is [offset, offset + 256) in content pixels, so the last row and
                // column may extend past the content and must be filled by the delegate.
                delegate.drawTile(m_offsetX, m_offsetY, m_offsetX + TILE_SIZE, m_offsetY + TILE_SIZE, canvas);
            }
        }

        @Override
        public RecyclerView.LayoutParams getLayoutParams() {
            // Tile views are only ever attached to this RecyclerView, so their params are
            // RecyclerView.LayoutParams, which carry the adapter position used elsewhere.
            return (RecyclerView.LayoutParams)super.getLayoutParams();
        }

        public int getOffsetX() {
            return m_offsetX;
        }

        public int getOffsetY() {
            return m_offsetY;
        }

        /**
         * Binding a tile to the position it already shows skips invalidate(), so it is only
         * redrawn when its offsets actually change.
         */
        public void setOffsets(int offsetX, int offsetY) {
            if (offsetX == m_offsetX && offsetY == m_offsetY) {
                return;
            }
            m_offsetX = offsetX;
            m_offsetY = offsetY;

            invalidate();
        }

        /**
         * Used as the mark in layoutTiles' mark-and-sweep: every attached tile is marked first,
         * and each one laid out again is unmarked.
         */
        public void markForRemoval(boolean markedForRemoval) {
            m_markedForRemoval = markedForRemoval;
        }

        public boolean isMarkedForRemoval() {
            return m_markedForRemoval;
        }

        public void setDelegate(ContentDelegate delegate) {
            m_delegate = delegate;
        }
    }

    /**
     * Exposes the delegate's content as columnCount × rowCount row-major tile positions and
     * converts scale bounds between absolute and relative values.
     */
    public static final class TileViewAdapter extends Adapter<TileViewHolder> {
        public final ContentDelegate m_delegate;

        /**
         * Cached by loadDimensions and copied by the layout manager in onAdapterChanged and
         * onItemsChanged; they are only refreshed when loadDimensions runs.
         */
        public int m_width;
        public int m_height;

        public int m_columnCount;
        public int m_rowCount;

        @Override
        public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view; elements will be configured in onBindViewHolder.
            TileView view = new TileView(parent.getContext());
            // A single view type, so any recycled TileView can serve any position.
            return new TileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TileViewHolder viewHolder, int position) {
            TileView view = (TileView)viewHolder.itemView;
            view.setDelegate(Assume.notNull(m_delegate));
            // Example: with 4 columns, position 9 is column 1, row 2, giving offsets (256, 512).
            // Binding only happens for positions below getItemCount(), so m_columnCount is
            // non-zero here.
            view.setOffsets((position % m_columnCount) * TILE_SIZE, (position / m_columnCount) * TILE_SIZE);
        }

        @Override
        public void onViewRecycled(TileViewHolder viewHolder) {
            TileView view = (TileView)viewHolder.itemView;
            // Drops the delegate reference so a pooled view draws nothing and does not keep the
            // delegate alive.
            view.setDelegate(null);
        }

        @Override
        public int getItemCount() {
            // Zero whenever the delegate is null or reports a zero width or height.
            return m_columnCount * m_rowCount;
        }

        /**
         * Dimensions are loaded right away so the layout manager reads valid counts in
         * onAdapterChanged. The delegate is final, so changing it means creating a new adapter.
         */
        public TileViewAdapter(ContentDelegate delegate) {
            m_delegate = delegate;
            loadDimensions();
        }

        public void invalidateAll() {
            // One change notice per position; these reach TileLayoutManager.onItemsUpdated, which
            // invalidates the matching attached tiles.
            for (int i = 0, count = getItemCount(); i < count; ++i) {
                notifyItemChanged(i);
            }
        }

        public void invalidate(int left, int top, int right, int bottom) {
            // Converts a content-pixel rectangle to tile columns and rows clamped to the grid.
            // Example: left 300, top 0, right 700, bottom 255 give columns 1–2 and row 0, so
            // positions 1 and 2 with 4 columns. The tile holding right or bottom is included.
            int minX = Math.max(left / TILE_SIZE, 0);
            int minY = Math.max(top / TILE_SIZE, 0);
            int maxX = Math.min(right / TILE_SIZE, m_columnCount - 1);
            int maxY = Math.min(bottom / TILE_SIZE, m_rowCount - 1);
            for (int x = minX; x <= maxX; ++x) {
                for (int y = minY; y <= maxY; ++y) {
                    int positionIndex = (y * m_columnCount) + x;
                    notifyItemChanged(positionIndex);
                }
            }
        }

        public void scaleBegin() {
            ContentDelegate delegate = m_delegate;
            if (delegate == null) {
                return;
            }
            delegate.setDraftMode(true);
        }

        public void scaleEnd() {
            ContentDelegate delegate = m_delegate;
            if (delegate == null) {
                return;
            }
            delegate.setDraftMode(false);
        }

        public void scaleBy(double scale) {
            ContentDelegate delegate = m_delegate;
            if (delegate == null) {
                return;
            }

            // Turns the relative layout scale into an absolute delegate scale. Example: a delegate
            // at scale 2 and a pinch of 1.5 gives 3.
            delegate.setScale(scale * delegate.getCurrentScale());

            loadDimensions();
            // A full data-set change, so on the next layout TileLayoutManager.onItemsChanged
            // rebuilds its views and resets its live scale to 1.
            notifyDataSetChanged();
        }

        public double getMinScaleBy(int width, int height) {
            ContentDelegate delegate = m_delegate;
            // Without a delegate the bound is 1, which pins the relative scale in that direction.
            // Example: a minimum of 0.5 at current scale 2 gives 0.25.
            return delegate == null ? 1 : delegate.getMinScale(width, height) / delegate.getCurrentScale();
        }

        public double getMaxScaleBy(int width, int height) {
            ContentDelegate delegate = m_delegate;
            return delegate == null ? 1 : delegate.getMaxScale(width, height) / delegate.getCurrentScale();
        }

        public int getColumnCount() {
            return m_columnCount;
        }

        public int getRowCount() {
            return m_rowCount;
        }

        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }

        public void loadDimensions() {
            ContentDelegate delegate = m_delegate;
            if (delegate != null) {
                m_width = delegate.getWidth();
                m_height = delegate.getHeight();
                // Rounding up gives partial right and bottom strips a full tile. Example: 1000×600
                // content gives 4 × 3 = 12 positions.
                m_columnCount = (int)Math.ceil(m_width / (double)TILE_SIZE);
                m_rowCount = (int)Math.ceil(m_height / (double)TILE_SIZE);
            } else {
                m_width = 0;
                m_height = 0;
                m_columnCount = 0;
                m_rowCount = 0;
            }
        }
    }

    public static final class TileViewHolder extends RecyclerView.ViewHolder {

        public TileViewHolder(TileView view) {
            super(view);
        }
    }

    /**
     * Lays the tile grid out by hand: keeps scroll offsets in scaled pixels, a live scale,
     * centering starts and a position-to-view map, and places only the tiles that reach into the
     * usable area.
     */
    public static final class TileLayoutManager extends RecyclerView.LayoutManager {
        /**
         * Defines scrollX and scrollY coordinate of the screen
         */
        public int m_scrollX;
        public int m_scrollY;
        /**
         * Unscaled content size copied from the adapter; contentWidth()/contentHeight() scale it
         * and add padding.
         */
        public int m_contentWidth;
        public int m_contentHeight;

        /**
         * Live pinch scale relative to the delegate's committed scale. setScale changes it and
         * onItemsChanged resets it to 1.
         */
        public double m_scaleX;
        public double m_scaleY;

        /**
         * Defines the position in the view's content coordinate system (0,0 is the top left of the content) where the content starts to be drawn.  Its 0 by default unless the content is centered.
         */
        public int m_contentStartX;
        public int m_contentStartY;

        /**
         * Copies of the adapter's grid, refreshed in onAdapterChanged and onItemsChanged;
         * layoutTiles skips columns and rows beyond them.
         */
        public int m_rowCount;
        public int m_columnCount;

        /**
         * Lets layoutTiles reuse the attached view for a position and backs findViewByPosition.
         * Entries are removed when views are swept or all views are dropped.
         */
        public final SparseArray<TileView> m_viewsByAdapterPosition;
        public final int m_layoutFlags;
        /**
         * Scaled pixels added only to contentWidth(). It takes effect the next time contentWidth()
         * is computed.
         */
        public double horizontalExtraFreeSpace;

        public TileLayoutManager(int layoutFlags) {
            m_layoutFlags = layoutFlags;
            m_viewsByAdapterPosition = new SparseArray<>();
            m_scaleX = 1;
            m_scaleY = 1;
        }

        /**
         * Returns the current scale of the layout manager.
         */
        public double getScale() {
            // The two axes are set together by the pinch code, so the average equals either one
            // there.
            return (m_scaleX + m_scaleY) / 2.0;
        }

        /**
         * Keeps the content point under the focus at the same screen position by scaling the
         * scroll offset around it.
         */
        public void setScale(double scaleX, double scaleY, double focusX, double focusY) {
            double prevTileWidth = m_scaleX * TILE_SIZE;
            double prevTileHeight = m_scaleY * TILE_SIZE;

            // Adjust scroll values by ratio of onscreen content area.
            double prevScreenPositionX = m_scrollX + focusX;
            double prevScreenPositionY = m_scrollY + focusY;
            double ratioX = prevScreenPositionX / prevTileWidth;
            double ratioY = prevScreenPositionY / prevTileHeight;

            m_scaleX = scaleX;
            m_scaleY = scaleY;

            // Algebraically ratioX · TILE_SIZE · newScale − focusX. Example: scale 1 → 2, scroll
            // 100, focus 200: ratio 300/256, 300 · 2 = 600, new scroll 600 − 200 = 400, so that
            // point stays 200 px from the left.
            m_scrollX = (int)(ratioX * TILE_SIZE * m_scaleX - (prevTileWidth * ratioX - m_scrollX));
            m_scrollY = (int)(ratioY * TILE_SIZE * m_scaleY - (prevTileHeight * ratioY - m_scrollY));

            onAfterGeometryChange();
        }

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            // Every tile gets a fixed TILE_SIZE box; zoom changes the view scale, not the layout
            // size.
            return new RecyclerView.LayoutParams(TILE_SIZE, TILE_SIZE);
        }

        @Override
        public void onAdapterChanged(Adapter oldAdapter, Adapter newAdapter) {
            // Attached views and mapped positions belong to the old adapter, so they are dropped
            // before the new grid is read.
            removeAllViews();
            m_viewsByAdapterPosition.clear();

            TileViewAdapter tileViewAdapter = (TileViewAdapter)newAdapter;
            m_rowCount = tileViewAdapter.getRowCount();
            m_columnCount = tileViewAdapter.getColumnCount();
            m_contentWidth = tileViewAdapter.getWidth();
            m_contentHeight = tileViewAdapter.getHeight();
            onAfterGeometryChange();
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // No predictive pre-layout pass is requested, so layoutTiles runs once per layout.
            return false;
        }

        @Override
        public void onItemsChanged(RecyclerView recyclerView) {
            // Runs after notifyDataSetChanged from reload or scaleBy. All views are dropped
            // because every position may now show different content.
            removeAllViews();
            m_viewsByAdapterPosition.clear();

            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Measured with the old scale, before the reset below. Example: scroll 400, usable
            // width 1000, scaled width 3000 gives a center ratio of (400 + 500) / 3000 = 0.3.
            int contentScaledWidth = contentWidth();
            int contentScaledHeight = contentHeight();
            double scrollRatioWidth = 0;
            double scrollRatioHeight = 0;

            // Remember the relative position of the view's center so it can be kept after reloading.
            if (availableWidth < contentScaledWidth) {
                scrollRatioWidth = ((double) m_scrollX + availableWidth / 2) / contentScaledWidth;
            }

            if (availableHeight < contentScaledHeight) {
                scrollRatioHeight = ((double) m_scrollY + availableHeight / 2) / contentScaledHeight;
            }

            TileViewAdapter tileViewAdapter = Assume.notNull((TileViewAdapter)recyclerView.getAdapter());
            m_rowCount = tileViewAdapter.getRowCount();
            m_columnCount = tileViewAdapter.getColumnCount();
            m_contentWidth = tileViewAdapter.getWidth();
            m_contentHeight = tileViewAdapter.getHeight();

            // The delegate now renders at the committed scale, so the layout shows it at 1.
            m_scaleX = 1;
            m_scaleY = 1;

            // The center is restored on both axes only when either center flag is set; otherwise
            // the old offsets stay and are just clamped. Example: ratio 0.3 with a new width of
            // 3000 gives 900 − 500 = 400.
            if ((m_layoutFlags & LAYOUT_FLAG_CENTER_X) == LAYOUT_FLAG_CENTER_X || (m_layoutFlags & LAYOUT_FLAG_CENTER_Y) == LAYOUT_FLAG_CENTER_Y) {
                m_scrollX = (int)(scrollRatioWidth * contentWidth() + 0.5) - (availableWidth / 2);
                m_scrollY = (int)(scrollRatioHeight * contentHeight() + 0.5) - (availableHeight / 2);
            }
            onAfterGeometryChange();
        }

        @Override
        public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
            // This callback is only called for specific items to be redrawn, not removed/re-added (as notifyDataSetChanged does);
            // So we are free to update the View instances associated with those items, but we must not directly change the RecyclerView's list of children.

            for (int i = 0, count = getChildCount(); i < count; ++i) {
                TileView view = Assume.notNull((TileView)getChildAt(i));
                // Matches by layout position; invalidate() makes the tile call the delegate's
                // drawTile again without rebinding it.
                int viewPosition = view.getLayoutParams().getViewLayoutPosition();
                if (viewPosition >= positionStart && viewPosition < positionStart + itemCount) {
                    view.invalidate();
                }
            }
        }

        /**
         * Clamps the scroll to [0, scaled content − usable], or to 0 when the content fits, and
         * requests a layout. Example: content 3000, usable 1000 and scroll 2500 becomes 2000.
         */
        public final void onAfterGeometryChange() {
            int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int contentMaxScrollX = contentWidth() - availableWidth;
            if (contentMaxScrollX <= 0) {
                contentMaxScrollX = 0;
            }
            int contentMaxScrollY = contentHeight() - availableHeight;
            if (contentMaxScrollY <= 0) {
                contentMaxScrollY = 0;
            }
            m_scrollX = MathUtil.clamp(m_scrollX, 0, contentMaxScrollX);
            m_scrollY = MathUtil.clamp(m_scrollY, 0, contentMaxScrollY);

            requestLayout();
        }

        @Override
        public View findViewByPosition(int position) {
            return m_viewsByAdapterPosition.get(position);
        }

        /**
         * @return Whether we can scroll horizontally.
         */
        @Override
        public boolean canScrollHorizontally() {
            // A view that is still scrolled counts as scrollable even if the content now fits, so
            // it can scroll back to 0.
            if (m_scrollX > 0) { return true; }
            return contentWidth() > getWidth() - getPaddingLeft() - getPaddingRight();
        }

        /**
         * @return Whether we can scroll vertically.
         */
        @Override
        public boolean canScrollVertically() {
            if (m_scrollY > 0) { return true; }
            return contentHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
        }

        /**
         * Returns the distance actually consumed. Example: content 3000, client 1000, scroll 1900,
         * dx 300 is cut to 100, giving scroll 2000. Scroll 50 with dx −80 is cut to −50.
         */
        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Check if there is anything to scroll.
            int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int scrollWidthDifference = contentWidth() - clientWidth;

            if (dx > 0 && scrollWidthDifference <= 0) {
                return 0;
            }

            // Constrain scrolling to limit.
            scrollWidthDifference = Math.max(scrollWidthDifference, 0);
            if (m_scrollX + dx >= scrollWidthDifference) {
                dx = scrollWidthDifference - m_scrollX;
            } else if (dx < 0 && m_scrollX + dx <= 0) {
                dx = -m_scrollX;
            }

            // Offset children views.
            m_scrollX = MathUtil.clamp(m_scrollX + dx, 0, scrollWidthDifference);
            layoutTiles(recycler, state);

            return dx;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Vertical scrolling is ignored until a layout has attached at least one tile.
            if (getChildCount() == 0) {
                return 0;
            }

            int tileHeight = tileHeight();
            int clientHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int scrollHeightDifference = contentHeight() - clientHeight;

            if (dy > 0 && scrollHeightDifference <= 0) {
                return 0;
            }

            // Constrain scrolling to limit.
            scrollHeightDifference = Math.max(scrollHeightDifference, 0);
            // The early limit applies only within one scaled tile of an edge. Example: range 2000,
            // tile 256, scroll 1900 and dy 300 give dy = min(300, 100) = 100.
            if (dy > 0) {
                if (m_scrollY > scrollHeightDifference - tileHeight) {
                    dy = Math.min(dy, scrollHeightDifference - m_scrollY);
                }
            } else {
                if (m_scrollY < tileHeight) {
                    dy = Math.max(dy, -m_scrollY);
                }
            }

            // Offset children views.
            int newScrollY = MathUtil.clamp(m_scrollY + dy, 0, scrollHeightDifference);
            // Recomputed from the clamped result so the caller learns exactly how far the content
            // moved.
            dy = newScrollY - m_scrollY;
            m_scrollY = newScrollY;
            layoutTiles(recycler, state);

            return dy;
        }

        @Override
        public int computeHorizontalScrollOffset(RecyclerView.State state) {
            // Offsets, extents and ranges are in scaled pixels and feed RecyclerView's scrollbars
            // and fixScroll.
            return m_scrollX;
        }

        @Override
        public int computeVerticalScrollOffset(RecyclerView.State state) {
            return m_scrollY;
        }

        @Override
        public int computeHorizontalScrollExtent(RecyclerView.State state) {
            // The extent is one scaled tile, or 0 for empty content.
            return contentWidth() == 0 ? 0 : tileWidth();
        }

        @Override
        public int computeVerticalScrollExtent(RecyclerView.State state) {
            return contentHeight() == 0 ? 0 : tileHeight();
        }

        @Override
        public int computeHorizontalScrollRange(RecyclerView.State state) {
            // Scaled content minus the usable width; it is negative when the content fits.
            return contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
        }

        @Override
        public int computeVerticalScrollRange(RecyclerView.State state) {
            return contentHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Do not layout children of empty views.
            if (getItemCount() == 0) {
                // With no positions, every attached view goes to scrap and the map is cleared, so
                // no stale tile stays on screen.
                detachAndScrapAttachedViews(recycler);
                m_viewsByAdapterPosition.clear();
                return;
            }

            // Load new tiles, reuse whenever possible.
            layoutTiles(recycler, state);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            // The RecyclerView measures itself from its measure specs rather than from the tiles.
            return false;
        }

        /**
         * Lays out the visible tiles, re-using existing tile views where possible.
         */
        public final void layoutTiles(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Works out where the first visible tile starts, marks every attached tile, walks
            // columns then rows from that tile until the usable size is passed, reuses or fetches
            // each tile, and finally recycles the tiles still marked.
            int widthUsable = getWidth() - getPaddingLeft() - getPaddingRight();
            int heightUsable = getHeight() - getPaddingTop() - getPaddingBottom();
            int widthScaled = contentWidth();
            int heightScaled = contentHeight();

            double tileWidthScaled = TILE_SIZE * m_scaleX;
            double tileHeightScaled = TILE_SIZE * m_scaleY;
            double offsetX;
            double offsetY;

            // Content narrower than the usable width is centered and pinned at scroll 0. Example:
            // usable 1080, scaled 600 gives offset 240 and m_contentStartX 240, which
            // getViewModelX subtracts.
            if (widthScaled < widthUsable && (m_layoutFlags & LAYOUT_FLAG_CENTER_X) != 0) {
                offsetX = (widthUsable - widthScaled) / 2;

                m_scrollX = 0;
                m_contentStartX = (int) offsetX;
            } else {
                // Otherwise the first column starts left of the padding by the part already
                // scrolled off. Example: scale 1.5 (tile 384), scroll 1000: 1000 % 384 = 232, so
                // offset = paddingLeft − 232, and the first column is 1000 / 384 = 2.
                offsetX = getPaddingLeft() - m_scrollX % tileWidthScaled;

                m_contentStartX = 0;
            }

            if (heightScaled < heightUsable && (m_layoutFlags & LAYOUT_FLAG_CENTER_Y) != 0) {
                offsetY = (heightUsable - heightScaled) / 2;

                m_scrollY = 0;
                m_contentStartY = (int) offsetY;
            } else {
                offsetY = getPaddingTop() - m_scrollY % tileHeightScaled;

                m_contentStartY = 0;
            }

            // Mark all existing views for removal; each view we re-use is unmarked below
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                Assume.notNull((TileView)getChildAt(i)).markForRemoval(true);
            }

            // Lay out and create views from left to right/top to bottom; re-using TileView instances when possible.
            double startOffsetY = offsetY;
            int tileCountX = (int)(m_scrollX / tileWidthScaled);
            // Columns past the grid still advance the offset through continue; they just place
            // nothing.
            for (int x = tileCountX; offsetX < widthUsable; offsetX += tileWidthScaled, ++x) {
                if (x >= m_columnCount) {
                    continue;
                }
                int tileCountY = (int)(m_scrollY / tileHeightScaled);
                // The row walk restarts at the first visible row for each column, with offsetY
                // reset after the column.
                for (int y = tileCountY; offsetY < heightUsable; offsetY += tileHeightScaled, ++y) {
                    if (y >= m_rowCount) {
                        continue;
                    }
                    // Position an adapter position's tile
                    int positionIndex = (y * m_columnCount) + x;
                    // Guard against a stale copied grid that is larger than the adapter's current
                    // item count.
                    if (positionIndex < getItemCount()) {

                        TileView tileView = m_viewsByAdapterPosition.get(positionIndex);
                        if (tileView == null) {
                            // getViewForPosition binds through onBindViewHolder, setting the
                            // tile's delegate and offsets, before it is added and measured against
                            // the TILE_SIZE params.
                            tileView = (TileView)recycler.getViewForPosition(positionIndex);
                            addView(tileView);
                            measureChildWithMargins(tileView, 0, 0);
                            m_viewsByAdapterPosition.put(positionIndex, tileView);
                        }
                        tileView.markForRemoval(false);
                        // The box is always TILE_SIZE while the step between tiles is the scaled
                        // size. With the pivot at the corner, scale 0.5 draws each 256 box as 128
                        // px, exactly the step to the next tile.
                        layoutDecorated(
                            tileView,
                            (int) offsetX,
                            (int) offsetY,
                            (int) (offsetX + TILE_SIZE),
                            (int) (offsetY + TILE_SIZE));

                        // Scale the tile.
                        tileView.setScaleX((float)m_scaleX);
                        tileView.setScaleY((float)m_scaleY);
                    }
                }

                offsetY = startOffsetY;
            }

            // Remove visible views that are not needed anymore; they will still need to be re-used above, so this needs to happen after we calculate the number of items we need.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                TileView tileView = Assume.notNull((TileView)getChildAt(i));

                if (tileView.isMarkedForRemoval()) {
                    // The map entry is removed while the view's position is still readable from
                    // its params, before it is detached.
                    m_viewsByAdapterPosition.remove(getPosition(tileView));
                    detachViewAt(i);
                    recycler.recycleView(tileView);
                    // detachViewAt shifts later children down, so the index and count step back to
                    // check the next child.
                    --count;
                    --i;
                }
            }
        }

        public final int tileWidth() {
            // Rounded to the nearest pixel. Example: scale 1.3 gives (int)(332.8 + 0.5) = 333.
            return (int)(TILE_SIZE * m_scaleX + 0.5);
        }

        public final int tileHeight() {
            return (int)(TILE_SIZE * m_scaleY + 0.5);
        }

        public final int contentWidth() {
            int horizontalPadding = (m_layoutFlags & LAYOUT_FLAG_PADDING_X) == LAYOUT_FLAG_PADDING_X ?
                    (int)((getWidth() - getPaddingLeft() - getPaddingRight()) * SCROLL_PADDING_X_RATIO) : 0;
             // Scaled width plus extra free space, plus 40% of the usable width when X padding is
             // on. Example: width 1000 at scale 2 with usable 1000 gives 2000 + 400 = 2400,
             // scrollable space past the right edge.
             return (int) (m_contentWidth * m_scaleX + 0.5 + horizontalExtraFreeSpace) + horizontalPadding;
        }

        public final int contentHeight() {
            int verticalPadding = (m_layoutFlags & LAYOUT_FLAG_PADDING_Y) == LAYOUT_FLAG_PADDING_Y ?
                    (int)((getHeight() - getPaddingTop() - getPaddingBottom()) * SCROLL_PADDING_Y_RATIO) : 0;
            // Like contentWidth(), with 65% of the usable height as padding and no extra free
            // space.
            return (int) (m_contentHeight * m_scaleY + 0.5) + verticalPadding;
        }
    }

    // Layout flags for the TiledDrawView.
    public static final int LAYOUT_FLAG_CENTER_X = 0x01;
    /**
     * Center flags center content smaller than the view and pin its scroll; padding flags, which
     * InitSettings can also set from XML, add scroll room after the content.
     */
    public static final int LAYOUT_FLAG_CENTER_Y = 0x02;
    public static final int LAYOUT_FLAG_PADDING_Y = 0x04;
    public static final int LAYOUT_FLAG_PADDING_X = 0x08;
    /**
     * Fractions of the usable size added to the scrollable content by the padding flags.
     */
    private static final float SCROLL_PADDING_Y_RATIO = 0.65f;
    private static final float SCROLL_PADDING_X_RATIO = 0.4f;

    // Behavior flags for the TiledDrawView.
    public static final int BEHAVIOR_FLAG_NONE = 0;
    public static final int BEHAVIOR_FLAG_Y_SCROLL = 0x01;
    public static final int BEHAVIOR_FLAG_X_SCROLL = 0x02;
    /**
     * The default for the two-argument constructor, and the only value that enables zooming.
     */
    public static final int BEHAVIOR_FLAG_ALL_SCROLL = BEHAVIOR_FLAG_Y_SCROLL | BEHAVIOR_FLAG_X_SCROLL;

    public TiledDrawView(Context context, int layoutFlags) {
        this(context, layoutFlags, BEHAVIOR_FLAG_ALL_SCROLL);
    }

    public TiledDrawView(Context context, int layoutFlags, int behaviorFlags) {
        this(context, new InitSettings(layoutFlags, behaviorFlags));
    }

    public TiledDrawView(Context context, AttributeSet attrs) {
        this(context, new InitSettings(context, attrs));
    }

    /**
     * All constructors end here. The style attribute chosen by InitSettings is passed to
     * RecyclerView before the layout manager is installed.
     */
    public TiledDrawView(Context context, InitSettings settings) {
        super(context, settings.attributes, settings.getDefaultStyleAttr());
        setLayoutManager(new TileLayoutManager(settings.layoutFlags));
        // With no item animator, change notices neither animate nor cross-fade tiles.
        setItemAnimator(null);
        setBackground(null);

        m_ignoreTouches = settings.ignoreTouches;

        // The Y bit enables scrolling and scrollbars on both axes. The X bit alone enables
        // neither; it only counts toward m_enableZoom below.
        if ((settings.behaviorFlags & BEHAVIOR_FLAG_Y_SCROLL) == BEHAVIOR_FLAG_Y_SCROLL) {
            m_scrollEnabledX = true;
            m_scrollEnabledY = true;
            setVerticalScrollBarEnabled(true);
            setHorizontalScrollBarEnabled(true);
            // Lets the view's own draw pass run, which is where scrollbars are drawn.
            setWillNotDraw(false);
        }

        m_enableZoom = ((settings.behaviorFlags & BEHAVIOR_FLAG_ALL_SCROLL) == BEHAVIOR_FLAG_ALL_SCROLL);
        m_gestureDetector = new ScrollGestureDetector(context, new GestureListener(), false, this);
    }

    @SuppressWarnings("WeakerAccess")
    public void setScrollEnabledX(boolean enabled) {
        // Only the X axis can be toggled after construction; Y keeps its constructor value.
        m_scrollEnabledX = enabled;
    }

    /**
     * Scrolls back by any overshoot past the current range. Example: offset 2300 with range 2000
     * calls scrollBy(−300) on that axis.
     */
    public void fixScroll() {
        int currentScrollX = computeHorizontalScrollOffset();
        int maxScrollX = computeHorizontalScrollRange();
        int currentScrollY = computeVerticalScrollOffset();
        int maxScrollY = computeVerticalScrollRange();
        int finalScrollX = 0;
        int finalScrollY = 0;

        //scroll x if overflowed
        if (currentScrollX > maxScrollX) {
            finalScrollX = maxScrollX - currentScrollX;
        }

        //scroll y if overflowed
        if (currentScrollY > maxScrollY) {
            finalScrollY = maxScrollY - currentScrollY;
        }

        //fix scroll
        if (finalScrollX != 0 || finalScrollY != 0) {
            scrollBy(finalScrollX, finalScrollY);
        }
    }

    public void setTapListener(TapListener tapListener) {
        m_tapListener = tapListener;
    }

    public void setLayoutScaleListener(LayoutScaleListener layoutScaleListener) {
        m_layoutScaleListener = layoutScaleListener;
    }

    /**
     * Each call creates a new adapter, so the layout manager's onAdapterChanged drops all tiles
     * and reads the new grid.
     */
    public void setContentDelegate(ContentDelegate delegate) {
        setAdapter(new TileViewAdapter(delegate));
    }

    /**
     * Updates internal data structures for a new model. Generally this just means reloading the dimensions.
     */
    public void reload() {
        // Does nothing before a delegate is set. Otherwise it rereads the delegate size, and the
        // full change notice makes onItemsChanged reset the live scale and, with centering, keep
        // the view's center.
        TileViewAdapter ta = (TileViewAdapter)getAdapter();
        if (ta == null) {
            return;
        }

        ta.loadDimensions();
        ta.notifyDataSetChanged();
    }

    public void invalidateModel() {
        // Redraws every tile through onItemsUpdated; the grid size is not reread.
        TileViewAdapter ta = (TileViewAdapter)getAdapter();
        if (ta == null) {
            return;
        }

        ta.invalidateAll();
    }

    /**
     * Coordinates are content pixels at the delegate's current scale; the rectangle is mapped to
     * tiles by TileViewAdapter.invalidate.
     */
    public void invalidateModel(int minX, int minY, int maxX, int maxY) {
        TileViewAdapter ta = (TileViewAdapter)getAdapter();
        if (ta == null) {
            return;
        }

        ta.invalidate(minX, minY, maxX, maxY);
    }

    public int getChildOffsetX(int childIndex) {
        // The index is a child index, not an adapter position; the result is the tile's content
        // offset.
        return ((TileView)getChildAt(childIndex)).getOffsetX();
    }

    public int getChildOffsetY(int childIndex) {
        return ((TileView)getChildAt(childIndex)).getOffsetY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without calling super bypasses RecyclerView's own touch handling and
        // leaves the event to the parent.
        if (m_ignoreTouches) {
            return false;
        }
        return handleTouchEvent(event);
    }

    /**
     * Also lets a caller feed events directly, which works even when m_ignoreTouches is set.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        return m_gestureDetector.onTouchEvent(event);
    }

    /**
     * Applies a live layout scale directly, without draft mode, the pinch bounds or a listener
     * call; commitScale is what moves it into the delegate.
     */
    public void setLayoutScale(double scaleX, double scaleY, double focusX, double focusY) {
        TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager)getLayoutManager());
        layoutManager.setScale(scaleX, scaleY, focusX, focusY);
    }

    @SuppressWarnings("WeakerAccess")
    public void commitScale() {
        TileLayoutManager tileLayoutManager = Assume.notNull((TileLayoutManager)getLayoutManager());
        TileViewAdapter tileViewAdapter = Assume.notNull((TileViewAdapter)getAdapter());

        // Read before scaleBy, because the resulting onItemsChanged resets the live scale to 1.
        double scale = tileLayoutManager.getScale();

        // Draft mode is turned off before the delegate receives its new scale and the grid is
        // reloaded.
        tileViewAdapter.scaleEnd();
        tileViewAdapter.scaleBy(scale);
    }

    public void setHorizontalExtraFreeSpace(double horizontalExtraFreeSpace) {
        TileLayoutManager layoutManager = Assume.notNull((TileLayoutManager)getLayoutManager());
        // Stored on the layout manager; contentWidth() adds it from then on.
        layoutManager.horizontalExtraFreeSpace = horizontalExtraFreeSpace;
    }
}
