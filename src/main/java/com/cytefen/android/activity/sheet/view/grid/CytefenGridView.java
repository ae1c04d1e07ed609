package com.cytefen.android.activity.sheet.view.grid;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.ArraySet;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.R;
import com.cytefen.android.activity.row.view.ErrorPopup;
import com.cytefen.android.activity.sheet.GridActivity;
import com.cytefen.android.activity.sheet.statemachine.GridSelection;
import com.cytefen.android.activity.sheet.statemachine.GridStateMachine;
import com.cytefen.android.activity.sheet.viewmodel.ActionRow;
import com.cytefen.android.activity.sheet.viewmodel.ColumnViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridDisplayState;
import com.cytefen.android.activity.sheet.viewmodel.GridRow;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModel;
import com.cytefen.android.activity.sheet.viewmodel.GridViewModelData;
import com.cytefen.android.activity.sheet.viewmodel.RowViewModel;
import com.cytefen.android.activity.sheet.viewmodel.SheetViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.CellViewModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.ColumnHeaderCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.MainGridCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowIndexCell;
import com.cytefen.android.activity.sheet.viewmodel.grid.RowShadowModel;
import com.cytefen.android.activity.sheet.viewmodel.grid.TileViewModel;
import com.cytefen.android.framework.model.CellValue;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.Label;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.model.CellEditor;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.DataValidationUtil;
import com.cytefen.android.util.IntervalTimer;
import com.cytefen.android.util.MathUtil;
import com.cytefen.android.util.ViewUtil;
import com.cytefen.android.ux.celldraw.CellDrawUtil;
import com.cytefen.android.widgets.TiledDrawView;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;

import java.util.Collection;

public class CytefenGridView extends FrameLayout implements GridDropdownHolder.GridDataSource {
    /**
     * Callbacks the state machine invokes on this view; registered in init and removed again in
     * clear.
     */
    private final GridStateMachine.GridActionHandler m_actionHandler = new GridStateMachine.GridActionHandler() {
        @Override
        public void save(boolean isValid, boolean isEditMode, @Nullable Label saveEvent) {
            // The arguments are not used here; a save only records the current grid scale and
            // scroll offsets into the display state.
            saveScrollState();
        }

        @Override
        public void ensureSelectionVisible(final GridSelection selection, final boolean delayed) {
            // When the selection is showing an invalid-data failure, SCROLL_PENDING lets
            // scrollSelectionWithinUnobstructed move the state to SCROLLING if it scrolls or
            // NOT_SCROLLING if it does not, so the validation popup waits for the scroll to
            // settle; any other style resets the state to null.
            if (isSaveFailureInvalidData(m_gridStateMachine.getSelectionStyle())) {
                m_errorScrollState = ScrollState.SCROLL_PENDING;
            } else {
                m_errorScrollState = null;
            }

            m_displayState.clear();

            // A running fling would keep changing the scroll offsets that the selection area is
            // measured against, so it is stopped first.
            m_mainGridView.stopScroll();

            // Each axis is checked only when the selection uses it: a row selection skips the
            // column check and a column selection skips the row check, so only a cell is checked
            // on both axes.
            boolean isColumnValid = !(selection.isCell() || selection.isColumn()) || m_model.isValidGridColumn(selection.x);
            boolean isRowValid = !(selection.isCell() || selection.isRow()) || m_model.isValidGridRow(selection.y);

            if (isColumnValid && isRowValid) {
                // An immediate request animates the scroll; a delayed one waits 500 ms and then
                // jumps without animation.
                if (!delayed) {
                    scrollSelectionWithinUnobstructed(selection, true, true);
                } else {
                    postDelayed(() -> scrollSelectionWithinUnobstructed(selection, false, true), 500);
                }
            }
        }

        @Override
        public void startDraggingRows(int rowIndex) {
            // Row drags started from the state machine are handed to the item listener.
            m_gridItemListener.startRowDrag(rowIndex);
        }
    };

    /**
     * One shadow builder serves every column resize, since it keeps no per-drag state.
     */
    private final ColumnResizeShadowBuilder m_columnResizeShadowBuilder = new ColumnResizeShadowBuilder();
    /**
     * Scratch tile model reused by the bitmap load callback for every tile it inspects.
     */
    private final TileViewModel m_tileViewModelCache = new TileViewModel();
    /**
     * The single row-drag listener; installed as this view's drag listener only while a row drag
     * runs and reset by clear.
     */
    private final OnDragRowListener m_dragListener = new OnDragRowListener();
    private final GridStateMachine.OnGridSelectionChangeListener m_gridSelectionChangeListener = new SelectionChangeListener();

    /**
     * Scale shared with the view model; holds the grid scale and the two header scales, plus their
     * limits.
     */
    private DrawScale m_drawScale;

    private View m_upperLeft;
    private TiledDrawView m_columnHeader;
    private TiledDrawView m_rowHeader;
    private TiledDrawView m_mainGridView;

    /**
     * Created once in init; attached to the tiled views by load only while a model is present, and
     * detached for a null model.
     */
    protected TiledDrawView.ContentDelegate m_mainGridContentDelegate;
    protected TiledDrawView.ContentDelegate m_columnHeaderContentDelegate;
    protected TiledDrawView.ContentDelegate m_rowHeaderContentDelegate;

    private GridDisplayCache m_displayCache;
    private GridViewModelData m_model;
    private GridStateMachine m_gridStateMachine;

    private GridActivity.EditorDataSource m_editorDataSource;

    /**
     * Makes the unmeasured-row metric fire at most once per loaded model; load resets it.
     */
    private boolean m_hasDrawnUnmeasuredRow;
    /**
     * Defaults to false, so scrollSelectionWithinUnobstructed does nothing until
     * enableAutoscroll(true) is called.
     */
    private boolean m_autoscrollEnabled;

    private ScrollPositionListener m_scrollPositionListener;

    /**
     * Progress of showing the validation popup: null means none in progress; displayDataValidation
     * sets INITIALIZING and then SCROLL_PENDING, scrolling turns that into SCROLLING, and the
     * scroll listener's idle state or a no-op scroll yields NOT_SCROLLING, when the popup may
     * show.
     */
    private ScrollState m_errorScrollState;
    private EditBarController m_editBarController;
    private ErrorPopup m_errorPopup;

    protected GridItemListener m_gridItemListener;
    protected DropdownDataProvider m_dropdownDataProvider;
    private View m_dropdownView;
    private GridTapListener m_gridTapListener;
    private CellDraw m_cellDraw;
    private BitmapCache.LoadCallback m_bitmapCacheCallback;
    protected GridDisplayState m_displayState;
    /**
     * When null the unobstructed rect stays empty, so the usable width and height become minus the
     * header sizes and any selection counts as too large, scrolling its left and top edges to the
     * viewport origin.
     */
    protected @Nullable ScrollBoundsProvider m_scrollBoundsProvider;
    /**
     * Set when a selection scroll starts while the app bar is scrollable; the scroll listener then
     * calls setAppbarScrollable(true) once scrolling goes idle and clears it.
     */
    private boolean m_nestedScrollPaused;
    protected AppbarController m_appbarController;

    /**
     * X position, in this view's coordinates, of the column-resize guide line; null means
     * dispatchDraw draws no line.
     */
    @Nullable private Float m_resizePosition;
    /**
     * Which snap the guide line is at; it picks the paint and a half-stroke offset in
     * dispatchDraw.
     */
    @Nullable private ResizeSnapPosition m_resizeSnapPosition;
    /**
     * Reused output rectangle for isInsideSymbol, so hit tests do not allocate.
     */
    private RectF m_symbolRectDest;

    public CytefenGridView(Context context) {
        this(context, null);
    }

    public CytefenGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        return super.dispatchHoverEvent(event);
    }

    public CytefenGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wires this view to the model and state machine. Assignment order matters:
     * GridContentDelegate's constructor reads m_gridStateMachine, m_displayCache and m_cellDraw,
     * so all three are set before the delegates are created, and the child views must already be
     * found by onFinishInflate.
     */
    public void init(GridViewModel model, GridStateMachine gridStateMachine, ScrollBoundsProvider scrollBoundsProvider, AppbarController appbarController, DropdownDataProvider dropdownDataProvider) {
        m_dropdownDataProvider = dropdownDataProvider;
        m_appbarController = appbarController;
        m_scrollBoundsProvider = scrollBoundsProvider;

        m_model = model.getCurrentData();
        m_displayCache = model.getDisplayCache();
        m_displayState = model.getGridDisplayState();

        m_drawScale = model.getDrawScale();
        m_gridStateMachine = gridStateMachine;
        m_gridStateMachine.addSelectionChangeListener(m_gridSelectionChangeListener);
        m_gridStateMachine.addActionHandler(m_actionHandler);

        // The measure object is cast to CellDraw; any other implementation throws
        // ClassCastException here.
        m_cellDraw = (CellDraw) model.getCellDrawMeasure();

        m_mainGridContentDelegate = new GridContentDelegate(Type.MAIN_GRID);
        m_columnHeaderContentDelegate = new GridContentDelegate(Type.COLUMN_HEADER);
        m_rowHeaderContentDelegate = new GridContentDelegate(Type.ROW_HEADER);

        // Pivots at the left or top edge keep any view-level scaling of the corner and headers
        // anchored to the edge they share with the grid.
        m_upperLeft.setPivotX(0);
        m_rowHeader.setPivotX(0);
        m_upperLeft.setPivotY(0);
        m_columnHeader.setPivotY(0);

        // The tap listener is built once; updateGestureHandler swaps only its tap handler later.
        m_gridTapListener = new GridTapListener(new CytefenGridViewHitTester(), new NormalTapHandler());

        m_symbolRectDest = new RectF();

        // Resets the scale to 0.85 and the header sizes to match, then pushes that scale into the
        // model.
        restoreScaleAndLayoutParams();

        m_model.updateScale(m_cellDraw);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching unregisters from the state machine and bitmap cache so neither calls into a
        // view that is off screen.
        clear();

        super.onDetachedFromWindow();
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is stored under the key "super" and the edit bar adds its own
        // entries; onRestoreInstanceState unpacks the same key, and both need m_editBarController
        // to be set.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        m_editBarController.onSaveInstanceState(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedState) {
        // A non-null state is assumed to be the Bundle written by onSaveInstanceState.
        if (savedState == null) {
            super.onRestoreInstanceState(null);
        } else {
            Bundle bundle = (Bundle) savedState;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            m_editBarController.onRestoreInstanceState(bundle);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the resize guide line lies over the grid and headers.
        super.dispatchDraw(canvas);

        if (m_resizePosition != null) {
            // The line width follows the grid scale, e.g. a 2 px selection border at scale 0.85
            // gives a 1.7 px line.
            float strokeWidth = m_displayCache.getDisplaySettings().getCellSelectionBorderStrokeWidth() * m_drawScale.getGridScale();
            float adjust = 0;
            Paint paint = m_displayCache.getResizeColumnPaint();

            // Snapping to the column's left edge uses the hide-column paint and shifts the line
            // right by half a stroke; min and max snaps shift it left by half a stroke, e.g. ±0.85
            // px for a 1.7 px line; no snap leaves it unshifted.
            if (m_resizeSnapPosition != null) {
                switch (m_resizeSnapPosition) {
                    case COLUMN_LEFT:
                        paint = m_displayCache.getResizeToHideColumnPaint();
                        adjust = +strokeWidth / 2;
                        break;
                    case COLUMN_MIN_WIDTH:
                    case COLUMN_MAX_WIDTH:
                        adjust = -strokeWidth / 2;
                        break;
                    case NONE:
                        break;
                }
            }

            // The paint comes from the display cache and is updated on every draw, so its stroke
            // width always matches the current scale.
            paint.setStrokeWidth(strokeWidth);

            canvas.drawLine(m_resizePosition + adjust, 0,
                    m_resizePosition + adjust, getMeasuredHeight(), paint);
        }
    }

    public void onConfigChanged() {
        m_editBarController.onConfigurationChanged();
    }

    /**
     * Tears down listeners before dropping the model; the selection listener and bitmap callback
     * are removed only while a model exists, since the callback lives on that model's bitmap
     * cache. m_gridStateMachine must already be set by init.
     */
    public void clear() {
        setOnDragListener(null);
        m_dragListener.clear();

        m_gridStateMachine.removeActionHandler(m_actionHandler);


        if (m_model != null) {
            m_model.setCellUpdateListener(null);

            m_gridStateMachine.removeSelectionChangeListener(m_gridSelectionChangeListener);

            if (m_bitmapCacheCallback != null) {
                m_model.getBitmapCache().removeLoadCallback(m_bitmapCacheCallback);
            }
        }

        // From here on the content delegates report zero size and the hit tester ignores taps
        // until load supplies a model.
        m_model = null;

        m_mainGridView.setContentDelegate(null);
        m_columnHeader.setContentDelegate(null);
        m_rowHeader.setContentDelegate(null);

        // Reset default scale.
        restoreScaleAndLayoutParams();

        // Also resets m_errorScrollState when a popup was open.
        closeDataValidation();
    }

    public void setEditorDataSource(GridActivity.EditorDataSource editorDataSource) {
        m_editorDataSource = editorDataSource;
    }

    /**
     * Scrolls the main grid to a saved display state by moving it by the difference from the
     * current offsets; the scroll listener then moves the headers.
     */
    public void scrollTo(GridDisplayState displayState) {
        if (displayState.isEmpty()) {
            // Do nothing for an empty GridDisplayState.
            return;
        }

        Point pointDisplayState = displayState.getCurrentGridScrollPosition(
                m_model,
                m_mainGridView.computeHorizontalScrollRange(),
                m_mainGridView.computeVerticalScrollRange());

        // Example: a saved y of 1200 with a current offset of 300 gives scrollBy(0, 900).
        int dX = pointDisplayState.x;
        int dY = pointDisplayState.y;

        // scroll from the current position
        dX = dX - m_mainGridView.computeHorizontalScrollOffset();
        dY = dY - m_mainGridView.computeVerticalScrollOffset();
        m_mainGridView.scrollBy(dX, dY);

        // save scroll state at the end
        saveScrollState();
    }

    /**
     * Aligns the top of the row with the top of the grid viewport; indices at or past the row
     * count are ignored.
     */
    public void scrollToRow(int row) {
        if (row >= m_model.getAllRowsCount()) {
            return;
        }
        // Example: a row whose physical top is 500 with offset 200 gives scrollBy(0, 300).
        int rowScrollY = (int) m_model.getPhysicalPositionFromRow(row) - m_mainGridView.computeVerticalScrollOffset();
        m_mainGridView.scrollBy(0, rowScrollY);
    }

    public void onLayoutChange() {
        m_mainGridView.fixScroll();
    }

    /**
     * Shows the invalid-data popup for a cell in several passes: a first call posts itself again,
     * the next pass scrolls the cell into view, and if a scroll starts, the scroll listener calls
     * back here once it is idle; the popup appears only when no scroll is pending.
     */
    public void displayDataValidation(final int x, final int y) {
        closeDataValidation();
        final GridStateMachine.OnGridSelectionChangeListener.SelectionStyle selectionStyle = m_gridStateMachine.getSelectionStyle();

        // Styles other than INVALID and INVALID_MIXEDCONTENT only lead to the dismissal of any
        // earlier popup done above.
        if (!isSaveFailureInvalidData(selectionStyle)) {
            return;
        }

        // Verify that we're done scrolling.
        if (m_errorScrollState == null) {
            // The first call only marks INITIALIZING and posts a rerun; on that rerun INITIALIZING
            // passes the check below.
            m_errorScrollState = ScrollState.INITIALIZING;
            post(() -> displayDataValidation(x, y));
            return;
        } else if (m_errorScrollState != ScrollState.NOT_SCROLLING
                && m_errorScrollState != ScrollState.INITIALIZING) {
            // SCROLL_PENDING or SCROLLING means a scroll is still under way; the scroll listener
            // calls back here when it ends.
            return;
        }

        // Scroll into view.
        GridSelection selection = new GridSelection(x, y);
        // If a scroll starts, the state becomes SCROLLING and this call ends; if nothing needs
        // scrolling it becomes NOT_SCROLLING and the popup is shown now. With autoscroll disabled
        // the state stays SCROLL_PENDING and no popup is shown.
        m_errorScrollState = ScrollState.SCROLL_PENDING;
        scrollSelectionWithinUnobstructed(selection, true, true);
        if (m_errorScrollState != ScrollState.NOT_SCROLLING) {
            return;
        }

        // Only GridRow rows carry the bypass flag, so other rows get no popup.
        RowViewModel row = m_model.getRow(y);
        if (!(row instanceof GridRow)) {
            return;
        }
        final boolean canBypassValidation = ((GridRow) row).canBypassValidation();
        final boolean mixedContentError = selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT;
        final String confirmText, cancelText;
        // A bypassable error that is not a mixed-content error offers "allow"; every other case
        // offers "edit". onEdit below makes the matching choice.
        if (canBypassValidation && !mixedContentError) {
            confirmText = getResources().getString(R.string.dialog_allow);
            cancelText = getResources().getString(R.string.dialog_cancel);
        } else {
            confirmText = getResources().getString(R.string.dialog_edit);
            cancelText = getResources().getString(R.string.dialog_cancel);
        }

        // The instruction text depends on the cell's source column and both flags; Assume.notNull
        // is applied to the returned resource id before lookup.
        Integer errResourceId = DataValidationUtil.getValidationErrorInstructionsId(
                m_model.getSourceColumn(y, x),
                canBypassValidation, mixedContentError);
        String errorString = getResources().getString(Assume.notNull(errResourceId));

        m_errorPopup = ErrorPopup.newInstance(getContext(), errorString, confirmText, cancelText);
        // Both buttons close the popup first, which also resets m_errorScrollState, before telling
        // the state machine how to resolve the invalid data.
        m_errorPopup.setOnActionListener(new ErrorPopup.ActionListener() {
            @Override
            public void onCancel() {
                closeDataValidation();
                m_gridStateMachine.cancelInvalidData();
            }

            @Override
            public void onEdit() {
                closeDataValidation();
                if (canBypassValidation && !mixedContentError) {
                    m_gridStateMachine.allowInvalidData();
                } else {
                    m_gridStateMachine.editInvalidData();
                }
            }
        });

        // The popup is placed against the cell's visible rectangle, together with this view's
        // vertical position on screen.
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        Rect posConstraintRect = getVisibleRectForSelection(selection);
        m_errorPopup.showToGridCell(m_mainGridView, posConstraintRect, pos[1]);
    }

    /**
     * Returns the selection's area relative to the main grid viewport, rounded to whole pixels,
     * with the bottom clipped above the edit bar; e.g. a grid 1000 px tall with a 120 px edit bar
     * caps the bottom at 880.
     */
    private Rect getVisibleRectForSelection(GridSelection selection) {
        RectF selectionRect = new RectF();
        getSelectionArea(selectionRect, selection, null);
        Rect visibleRect = new Rect();
        selectionRect.round(visibleRect);
        // Don't let the popup extend under the EditBar
        int ebHeight = m_editBarController.getHeight();
        int visibleBottom = m_mainGridView.getHeight() - ebHeight;
        visibleRect.bottom = Math.min(visibleRect.bottom, visibleBottom);
        return visibleRect;
    }

    /**
     * Maps the vertical scroll offset, the physical y at the top of the viewport, to a row index.
     */
    public int getTopmostVisibleRowIndex() {
        return m_model.getRowFromPhysical(m_mainGridView.computeVerticalScrollOffset());
    }

    public int getBottommostVisibleRowIndex() {
        // Uses the y one viewport height below the top edge.
        return m_model.getRowFromPhysical(m_mainGridView.computeVerticalScrollOffset() + m_mainGridView.getHeight());
    }

    /**
     * Null when the top visible row is not a GridRow, as only GridRow has an id.
     */
    @Nullable
    public Long getTopmostVisibleRowId() {
        int row = getTopmostVisibleRowIndex();
        RowViewModel rowViewModel = m_model.getRow(row);
        return rowViewModel instanceof GridRow
                ? ((GridRow) rowViewModel).getId()
                : null;
    }

    public int getLeftmostVisibleColumnIndex() {
        return m_model.getColumnFromPhysical(m_mainGridView.computeHorizontalScrollOffset());
    }

    public int getRightmostVisibleColumnIndex() {
        return m_model.getColumnFromPhysical(m_mainGridView.computeHorizontalScrollOffset() + m_mainGridView.getWidth());
    }

    public void setGridItemListener(GridItemListener listener) {
        m_gridItemListener = listener;
    }

    public void setScrollPositionListener(ScrollPositionListener listener) {
        m_scrollPositionListener = listener;
    }

    /**
     * Switches the grid to another model, or to none. The old model's listeners are removed first,
     * and the selection listener is re-added only at the end, so no selection callback runs while
     * the new model is only half wired.
     */
    public void load(GridViewModelData model) {
        if (m_model != null) {
            // Remove our existing selection handler before changing model.
            m_gridStateMachine.removeSelectionChangeListener(m_gridSelectionChangeListener);

            if (m_bitmapCacheCallback != null) {
                m_model.getBitmapCache().removeLoadCallback(m_bitmapCacheCallback);
                m_bitmapCacheCallback = null;
            }
        }

        m_model = model;

        if (model == null) {
            // With no model the corner is hidden, the tiled views lose their content, the saved
            // display state is cleared and scale and header sizes go back to defaults.
            m_upperLeft.setVisibility(View.GONE);

            m_mainGridView.setContentDelegate(null);
            m_columnHeader.setContentDelegate(null);
            m_rowHeader.setContentDelegate(null);

            m_displayState.clear();

            restoreScaleAndLayoutParams();
        } else {

            // Notify grid view when grid model cell data is refreshed.
            model.setCellUpdateListener(getCellUpdateListener());

            // Hide the grid corner view when there are no visible rows or no columns.
            boolean noVisibleRows = m_model.getVisibleRows().isEmpty();
            // The corner view shows only when there is at least one visible row and at least one
            // visible grid column.
            boolean toolbarVisible = !noVisibleRows
                    && m_model.getVisibleGridColumnCount() > 0;
            m_upperLeft.setVisibility((toolbarVisible) ? View.VISIBLE : View.GONE);

            // The column header and main grid both report the model's x extent as their width,
            // which keeps their horizontal scroll ranges matched.
            m_mainGridView.setContentDelegate(m_mainGridContentDelegate);
            m_columnHeader.setContentDelegate(m_columnHeaderContentDelegate);
            m_rowHeader.setContentDelegate(m_rowHeaderContentDelegate);

            // The column header scrolls horizontally by itself only when there are no visible rows.
            m_columnHeader.setScrollEnabledX(noVisibleRows);

            // Taps are recognised on the main grid; the hit tester then decides which of the three
            // views was touched.
            m_mainGridView.setTapListener(m_gridTapListener);

            setGridLayoutScaleListener();

            // Set the bitmap load callback listening for any image loading updates.
            addGridBitmapLoadCallback();

            // Picks the paste-mode or normal tap handler from the new model's move context.
            updateGestureHandler();

            // Add the grid selection handler after changing model.
            m_gridStateMachine.addSelectionChangeListener(m_gridSelectionChangeListener);
        }

        // Reset so the unmeasured-row metric can be reported once for the newly loaded model.
        m_hasDrawnUnmeasuredRow = false;
    }

    public void showEdits() {
        m_editBarController.setEnabled(true);
    }

    /**
     * Supplies size, scale and tile drawing for one of the three tiled views, chosen by m_type. It
     * reads m_model on every call, so it follows whatever model load last set, and reports zero
     * size when there is none.
     */
    private class GridContentDelegate implements TiledDrawView.ContentDelegate {
        private final Type m_type;
        private final TilePainter m_tilePainter;
        private final TileViewModel m_tileModel;
        private final int m_tileWidth;
        private final int m_tileHeight;

        /**
         * Tile size is read once from the display settings; drawTile assumes the view asks for
         * tiles on that same grid.
         */
        public GridContentDelegate(Type type) {
            m_type = type;
            m_tilePainter = new TilePainter(m_gridStateMachine, m_displayCache, type, m_cellDraw);
            m_tileModel = new TileViewModel();
            m_tileHeight = m_displayCache.getDisplaySettings().getTileHeight();
            m_tileWidth = m_displayCache.getDisplaySettings().getTileWidth();
        }

        @Override
        public int getWidth() {
            if (m_model == null) {
                return 0;
            }

            // The row header's width is the row header width; the main grid and the column header
            // share the full x extent.
            return m_type == Type.ROW_HEADER
                    ? m_model.getRowHeaderWidth()
                    : m_model.getXExtent();
        }

        @Override
        public int getHeight() {
            if (m_model == null) {
                return 0;
            }

            // Only the column header has its own fixed height; the row header and main grid share
            // the y extent so they scroll together vertically.
            return m_type == Type.COLUMN_HEADER
                    ? m_model.getColumnHeaderHeight()
                    : m_model.getYExtent();
        }

        @Override
        public void drawTile(int tileLeft, int tileTop, int tileRight, int tileBottom, Canvas canvas) {
            // The model is set on the reused tile model before the region lookup fills it in.
            m_tileModel.setData(m_model);
            // Tile pixel offsets become tile indices, e.g. a tileTop of 1024 with 256 px tiles is
            // tile row 4.
            int tileRow = tileTop / m_tileHeight;
            int tileColumn = tileLeft / m_tileWidth;

            // Reuse one model for all cell tiles to avoid allocation.
            if (m_type == Type.COLUMN_HEADER) {
                m_model.getColumnHeader(tileRow, tileColumn, m_tileModel);
            } else if (m_type == Type.ROW_HEADER) {
                m_model.getRowHeader(tileRow, tileColumn, m_tileModel);
            } else { // m_type == Type.MAIN_GRID
                m_model.getGridRegion(tileRow, tileColumn, m_tileModel);
            }

            m_tilePainter.drawTile(canvas, m_tileModel);

            // If the tile contains an unmeasured row report the event
            // The event is reported only once
            if (m_tileModel.containsUnmeasuredRows() && !m_hasDrawnUnmeasuredRow) {
                m_hasDrawnUnmeasuredRow = true;

                MetricsReporter.getInstance().reportEvent(
                        MetricsEvents.makeUIAction(Action.SHEET_GRID_SCROLL_DRAW_UNMEASURED_ROW));
            }
        }

        @Override
        public double getCurrentScale() {
            // Each view draws at its own scale, since the headers' scales are clamped separately
            // from the grid's.
            return m_type == Type.COLUMN_HEADER
                    ? m_drawScale.getColumnHeaderScale()
                    : m_type == Type.ROW_HEADER
                    ? m_drawScale.getRowHeaderScale()
                    : m_drawScale.getGridScale();
        }

        @Override
        public void setScale(double scale) {
            // Only the main grid writes the shared scale and rescales the model; the headers
            // follow through the layout scale listener instead.
            if (m_type == Type.MAIN_GRID) {
                m_drawScale.setScale((float) scale);

                m_model.updateScale(m_cellDraw);
            }
        }

        @Override
        public void setDraftMode(boolean value) {
            // Draft mode is handed to the painter as scaling in progress.
            m_tilePainter.setScalingInProgress(value);
        }

        @Override
        public double getMinScale(int viewWidth, int viewHeight) {
            // All three views share one minimum scale, while each has its own maximum.
            return m_drawScale.getMinScale();
        }

        @Override
        public double getMaxScale(int viewWidth, int viewHeight) {
            return m_type == Type.COLUMN_HEADER
                    ? m_drawScale.getMaxColumnHeaderScale()
                    : m_type == Type.ROW_HEADER
                    ? m_drawScale.getMaxRowHeaderScale()
                    : m_drawScale.getMaxGridScale();
        }
    }

    /**
     * Keeps the headers in step while the main grid is pinched: scales are captured at the start,
     * header sizes and layout scales are recomputed on every step, and both headers commit when
     * the gesture ends.
     */
    private void setGridLayoutScaleListener() {
        m_mainGridView.setLayoutScaleListener(new TiledDrawView.LayoutScaleListener() {
            private double m_gridScaleAtBegin;
            private double m_columnHeaderScaleAtBegin;
            private double m_rowHeaderScaleAtBegin;

            @Override
            public void onLayoutScaleBegin() {
                // The scales at gesture start are the base for every step, since scaleMultiplier
                // is relative to that start.
                m_gridScaleAtBegin = m_drawScale.getGridScale();
                m_columnHeaderScaleAtBegin = m_drawScale.getColumnHeaderScale();
                m_rowHeaderScaleAtBegin = m_drawScale.getRowHeaderScale();
                // Open popups and the dropdown picker would no longer line up with their cells
                // once scaling begins, so they are dismissed.
                dismissActivePopupWindow();
                m_gridStateMachine.dismissDropdownPicker();
            }

            /**
             * The column header follows the grid horizontally and scales its height by the clamped
             * column header scale. The row header follows the grid vertically and scales its width
             * by the clamped row header scale.
             */
            @Override
            public void onLayoutScale(double scaleMultiplier, double grid_focusX, double grid_focusY) {
                //Column header
                double columnMultiplier = MathUtil.clamp(m_gridScaleAtBegin * scaleMultiplier, m_drawScale.getMinScale(), m_drawScale.getMaxColumnHeaderScale());
                // Example: a starting grid scale of 0.85 pinched by 1.5 wants 1.275; if the column
                // header maximum were 1.0 it clamps to 1.0 and the header height becomes its
                // starting height times 1.0.
                int sizedColumnHeaderHeight = (int) (m_displayCache.getDisplaySettings().getColumnHeaderStartingHeight() * columnMultiplier);
                m_columnHeader.getLayoutParams().height = sizedColumnHeaderHeight;
                m_columnHeader.requestLayout();
                //Begin scaling calculation
                double columnHeaderLayoutScale = columnMultiplier / m_columnHeaderScaleAtBegin;

                // Report an infinite layout scale and fall back to the grid multiplier.
                if ((float) columnHeaderLayoutScale >= Float.POSITIVE_INFINITY) {
                    // The ratio is new header scale over the scale at start, e.g. 1.0 / 0.85 ≈
                    // 1.18; a starting scale of 0 divides to infinity, and the float cast also
                    // turns doubles beyond float range into infinity, so both are reported and
                    // replaced by the grid multiplier.
                    MetricsReporter.getInstance().reportException(
                            new Exception("onLayoutScale for column header"),
                            "Invalid scale multiplier %f scale at beginning %f", scaleMultiplier, m_columnHeaderScaleAtBegin);
                    columnHeaderLayoutScale = scaleMultiplier;
                }
                // The column header gets the grid multiplier first and its own ratio second, with
                // focus only on x; the row header call below swaps the two and keeps only the y
                // focus.
                m_columnHeader.setLayoutScale(scaleMultiplier, columnHeaderLayoutScale, grid_focusX, 0);

                //Row header
                double rowMultiplier = MathUtil.clamp(m_gridScaleAtBegin * scaleMultiplier, m_drawScale.getMinScale(), m_drawScale.getMaxRowHeaderScale());
                // The row header width follows the same clamp as the column header height, but
                // against the row header maximum.
                int sizedRowHeaderWidth = (int) (m_displayCache.getDisplaySettings().getRowHeaderStartingWidth() * rowMultiplier);
                m_rowHeader.getLayoutParams().width = sizedRowHeaderWidth;
                m_rowHeader.requestLayout();
                //Begin scaling calculation
                double rowHeaderScale = rowMultiplier / m_rowHeaderScaleAtBegin;

                // Report an infinite layout scale and fall back to the grid multiplier.
                if ((float) rowHeaderScale >= Float.POSITIVE_INFINITY) {
                    MetricsReporter.getInstance().reportException(
                            new Exception("onLayoutScale for row header"),
                            "Invalid scale multiplier %f scale at beginning %f", scaleMultiplier, m_rowHeaderScaleAtBegin);
                    rowHeaderScale = scaleMultiplier;
                }
                m_rowHeader.setLayoutScale(rowHeaderScale, scaleMultiplier, 0, grid_focusY);

            }

            @Override
            public void onLayoutScaleEnd() {
                // Both headers commit the scale they reached when the pinch ends.
                m_columnHeader.commitScale();
                m_rowHeader.commitScale();
            }
        });
    }

    /**
     * Repaints the rows whose heights were remeasured. Events for any model other than the current
     * one are ignored, since they can arrive after load has swapped models.
     */
    private GridViewModelData.CellUpdateListener getCellUpdateListener() {
        return new GridViewModelData.CellUpdateListener() {

            @Override
            public void onGridRowsRemeasured(GridViewModelData data, int firstRow, int lastRow, boolean batchUpdate) {
                if (data != m_model) {
                    return;
                }
                // Heights are refreshed before any position is read, so the band below is measured
                // with the new values.
                data.refreshRowHeights();

                // Update the size of the changed rows.
                float y1 = -1;
                float y2 = -1;
                // Builds one physical band from the top of the first shown row down past each
                // shown row's scaled height. Example: rows 3 to 5 with row 4 under a collapsed
                // parent give y1 = top of row 3 and y2 = y1 + h3 + h5; if every row is skipped
                // both stay -1.
                for (int i = firstRow; i <= lastRow; i++) {
                    RowViewModel row = data.getRow(i);

                    if (row.isChildOfCollapsedParent()) {
                        continue;
                    }

                    if (y1 == -1) {
                        // The row top is logical and is converted to physical, while
                        // getScaledHeight is already physical.
                        y1 = m_drawScale.logicalToPhysical(getTopOfTopVisibleRow(i));
                        y2 = y1;
                    }

                    y2 += row.getScaledHeight(m_drawScale);
                }

                // Invalidate grid.
                m_mainGridView.invalidateModel(0, (int) y1, m_mainGridView.computeHorizontalScrollRange(), (int) y2);

                // Invalidate row header.
                if (batchUpdate) {
                    // A batch update repaints the whole row header; a single update repaints only
                    // the changed band.
                    m_rowHeader.invalidateModel();
                } else {
                    m_rowHeader.invalidateModel(0, (int) y1, m_rowHeader.computeHorizontalScrollRange(), (int) y2);
                }
            }

            @Override
            public void onGridRowRemeasureComplete(GridViewModelData data) {
                if (data != m_model) {
                    return;
                }
                // After remeasuring ends, both views rebuild their layout for the new row heights.
                m_mainGridView.reload();
                m_rowHeader.reload();
            }
        };
    }

    /**
     * When an image finishes loading, finds the cells that show it within the tiles now attached
     * to the main grid, widens that range to at least the visible rows and columns, and repaints
     * each cell in it that shows the image.
     */
    private void addGridBitmapLoadCallback() {
        m_bitmapCacheCallback = (imageName, scaleWidth, scaleHeight, scaleType) -> {
            if (m_model == null
                    || m_model.isEmpty()
                    || m_model.getAllRowsCount() == 0) {
                // Skip trying to update if there is no model.
                return;
            }

            // Sentinels: minRow still at MAX_VALUE after the scan means no attached tile shows the
            // image.
            int minRow = Integer.MAX_VALUE;
            int maxRow = Integer.MIN_VALUE;
            int minColumn = Integer.MAX_VALUE;
            int maxColumn = Integer.MIN_VALUE;

            int tileWidth = m_displayCache.getDisplaySettings().getTileWidth();
            int tileHeight = m_displayCache.getDisplaySettings().getTileHeight();

            // Each child of the tiled view is one tile; its offsets map to tile indices the same
            // way as in drawTile.
            for (int i = 0; i < m_mainGridView.getChildCount(); i++) {
                int tileRow = m_mainGridView.getChildOffsetY(i) / tileHeight;
                int tileColumn = m_mainGridView.getChildOffsetX(i) / tileWidth;
                m_model.getGridRegion(tileRow, tileColumn, m_tileViewModelCache);

                // A negative first row ends the row loop at once, so a tile with no rows is
                // skipped.
                for (int rowIndex = m_tileViewModelCache.getFirstRow(); rowIndex >= 0 && rowIndex <= m_tileViewModelCache.getLastRow(); rowIndex++) {
                    RowViewModel row = m_model.getRow(rowIndex);
                    for (int columnIndex = m_tileViewModelCache.getFirstColumn(); columnIndex <= m_tileViewModelCache.getLastColumn(); columnIndex++) {
                        // Cells in the main grid region are assumed to be MainGridCell instances.
                        MainGridCell cell = (MainGridCell) row.getCell(columnIndex);
                        if (cell.containsImage(imageName)) {
                            minColumn = Math.min(minColumn, columnIndex);
                            minRow = Math.min(minRow, rowIndex);
                            maxColumn = Math.max(maxColumn, columnIndex);
                            maxRow = Math.max(maxRow, rowIndex);
                        }
                    }
                }
            }

            if (minRow == Integer.MAX_VALUE) {
                return;
            }

            // The range is widened to at least the visible rows and columns, so the repaint pass
            // covers everything on screen plus any matched cells outside it.
            minRow = Math.min(getTopmostVisibleRowIndex(), minRow);
            maxRow = Math.max(getBottommostVisibleRowIndex(), maxRow);
            minColumn = Math.min(getLeftmostVisibleColumnIndex(), minColumn);
            maxColumn = Math.max(getRightmostVisibleColumnIndex(), maxColumn);

            float tempX;
            // Both starting positions are logical; startY is converted once here, while the x
            // start is converted afresh for every row below.
            float startX = getStartOfLeftmostVisibleColumn(minColumn);
            float startY = m_drawScale.logicalToPhysical(getTopOfTopVisibleRow(minRow));

            // Compute the dirty rectangle area to invalidate.
            // Simply checking image equality for each row and column pair, for all visible rows and columns.

            // For each row in the tile in view...
            for (int row = minRow; row <= maxRow; row++) {
                RowViewModel rowViewModel = m_model.getRow(row);

                if (rowViewModel.isChildOfCollapsedParent()) {
                    continue;
                }

                // Each row restarts at the left of the range, in physical pixels.
                tempX = m_drawScale.logicalToPhysical(startX);

                // ..for each column in that tile in view...
                for (int column = minColumn; column <= maxColumn; column++) {
                    ColumnViewModel columnViewModel = m_model.getColumn(column);
                    CellViewModel cellViewModel = rowViewModel.getCell(column);

                    // ...if there's a cell, and it contains the image that's been loaded...
                    if (cellViewModel instanceof MainGridCell
                            && ((MainGridCell) cellViewModel).containsImage(imageName)) {
                        // Only cells that show the loaded image are repainted, each with its own
                        // physical rectangle.
                        m_mainGridView.invalidateModel((int) tempX, (int) startY,
                                (int) (tempX + columnViewModel.getScaledWidth(m_drawScale)),
                                (int) (startY + rowViewModel.getScaledHeight(m_drawScale)));
                    }

                    // The x position advances across every column, matched or not, so later cells
                    // stay in place.
                    tempX += columnViewModel.getScaledWidth(m_drawScale);
                }

                // Rows under a collapsed parent were skipped by continue above and so add no
                // height, matching their absence on screen.
                startY += rowViewModel.getScaledHeight(m_drawScale);
            }
        };

        // Registered on the current model's cache; load and clear remove it from that same cache.
        m_model.getBitmapCache().addLoadCallback(m_bitmapCacheCallback);
    }

    /**
     * Returns the logical left of a column; callers convert to physical themselves. Protected so
     * subclasses can override it.
     */
    protected float getStartOfLeftmostVisibleColumn(int minColumn) {
        return m_model.getLogicalPositionFromColumn(minColumn);
    }

    /**
     * Returns the logical top of a row; callers convert to physical themselves. Protected so
     * subclasses can override it.
     */
    protected float getTopOfTopVisibleRow(int minRow) {
        return m_model.getLogicalPositionFromRow(minRow);
    }


    public void reloadForExpandCollapse() {
        m_mainGridView.reload();
        m_rowHeader.reload();
    }

    /**
     * Writes the negated horizontal offset and the row argument minus the vertical offset, e.g.
     * 600 with an offset of 250 gives y 350.
     */
    public void getScrollOffsetForRow(int row, Point scrollPosition) {
        scrollPosition.set(-m_mainGridView.computeHorizontalScrollOffset(),  row - m_mainGridView.computeVerticalScrollOffset());
    }


    /**
     * An anchor row of 0 or less falls back to the top visible row.
     */
    public void saveDisplayStateForRow(int gridAnchorRow) {
        if (m_model == null) {
            return;
        }

        int scrollXPosition = m_mainGridView.computeHorizontalScrollOffset();
        int scrollYPosition = m_mainGridView.computeVerticalScrollOffset();

        m_displayState.saveDisplayStateForRow(
                m_model,
                gridAnchorRow > 0 ? gridAnchorRow : getTopmostVisibleRowIndex(),
                scrollXPosition,
                scrollYPosition);
    }

    public void saveDisplayStateForTopRow() {
        if (m_model == null) {
            return;
        }

        int scrollXPosition = m_mainGridView.computeHorizontalScrollOffset();
        int scrollYPosition = m_mainGridView.computeVerticalScrollOffset();

        m_displayState.saveDisplayStateForRow(
                m_model,
                getTopmostVisibleRowIndex(),
                scrollXPosition,
                scrollYPosition);

    }

    /**
     * The same grid scale is passed for both scale values, alongside the current scroll offsets.
     */
    public void saveScrollState() {
        float gridScale = m_drawScale.getGridScale();
        int scrollXPosition = m_mainGridView.computeHorizontalScrollOffset();
        int scrollYPosition = m_mainGridView.computeVerticalScrollOffset();

        m_displayState.updateValues(
                gridScale,
                gridScale,
                scrollXPosition,
                scrollYPosition);
    }

    /**
     * Starts a system drag for a row and its descendants. The clip's "cytefen/cut-row" MIME type
     * is what OnDragRowListener checks on drag start, and the row listener is installed before the
     * drag begins so it receives the start event.
     */
    public void startDraggingRows(int rowIndex) {
        setOnDragListener(m_dragListener);

        int lastRowNumber = m_model.getLastDescendantOfRow(rowIndex, false);

        ClipData.Item item = new ClipData.Item("cytefen/cut-row");
        ClipData clipData = new ClipData("cytefen/cut-row", new String[]{"cytefen/cut-row"}, item);

        // The touch point sits this many pixels below the shadow's top edge.
        Point touchPointOffsetFromShadow = new Point(0, m_displayCache.getDisplaySettings().getRowShadowTouchPointVerticalOffset());

        // Indices are passed one lower to the shadow, e.g. row 5 with descendants through 8 gives
        // shadow rows 4 to 7.
        RowShadowDraw rowShadowDraw = makeRowShadowDraw(rowIndex - 1, lastRowNumber - 1);
        RowShadowBuilder shadowBuilder = new RowShadowBuilder(rowShadowDraw, touchPointOffsetFromShadow);
        startDragAndDrop(clipData, shadowBuilder, null, 0);
    }

    /**
     * Starts a drag used only to track a column-resize gesture; a fresh listener carries the
     * column index, and the shadow builder draws nothing, so the guide line from dispatchDraw is
     * what the user sees.
     */
    public void startColumnResizing(int columnIndex) {
        setOnDragListener(new ColumnResizeDragListener(columnIndex));
        ClipData clipData = new ClipData(
                new ClipDescription("resize", new String[0]),
                new ClipData.Item("resize_column"));
        startDragAndDrop(clipData, m_columnResizeShadowBuilder, null, 0);
    }

    /**
     * Haptic feedback fires on every change, even when the view is hidden; -1 on either side means
     * no drop row there, so it is not repainted.
     */
    public void onDropRowIndexChanged(int oldDropRow, int newDropRow) {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (oldDropRow != -1) {
            invalidateRow(m_mainGridView, oldDropRow);
            invalidateRow(m_rowHeader, oldDropRow);
        }

        if (newDropRow != -1) {
            invalidateRow(m_mainGridView, newDropRow);
            invalidateRow(m_rowHeader, newDropRow);
        }
    }

    /**
     * Repaints one column over the full content height, in physical coordinates.
     */
    private void invalidateColumn(TiledDrawView view, int column) {
        if (m_model == null) {
            return;
        }

        float columnLeft = m_model.getPhysicalPositionFromColumn(column);
        float columnTop = 0;
        float columnBottom = columnTop + m_model.getYExtent();
        float columnRight = columnLeft + m_model.getColumn(column).getScaledWidth(m_drawScale);
        view.invalidateModel((int) columnLeft, (int) columnTop, (int) columnRight, (int) columnBottom);
    }

    /**
     * Repaints one row over the full content width, in physical coordinates.
     */
    private void invalidateRow(TiledDrawView view, int row) {
        if (m_model == null) {
            return;
        }

        float rowTop = m_model.getPhysicalPositionFromRow(row);
        float rowBottom = rowTop + m_model.getRow(row).getScaledHeight(m_drawScale);
        float rowLeft = 0;
        float rowRight = rowLeft + m_model.getXExtent();
        view.invalidateModel((int) rowLeft, (int) rowTop, (int) rowRight, (int) rowBottom);
    }

    /**
     * Repaints from the top of startRow to the bottom of endRow, used for a row together with its
     * descendants.
     */
    private void invalidateRows(TiledDrawView view, int startRow, int endRow) {
        if (m_model == null) {
            return;
        }

        float rowTop = m_model.getPhysicalPositionFromRow(startRow);
        float rowBottom = m_model.getBottomPhysicalPositionFromRow(endRow);
        float rowLeft = 0;
        float rowRight = rowLeft + m_model.getXExtent();
        view.invalidateModel((int) rowLeft, (int) rowTop, (int) rowRight, (int) rowBottom);
    }

    /**
     * Repaints one cell, e.g. a column starting at 300 px and 120 px wide in a row at 500 px and
     * 40 px tall gives (300, 500, 420, 540).
     */
    private void invalidateCell(TiledDrawView view, int column, int row) {
        if (m_model == null) {
            return;
        }

        float top = m_model.getPhysicalPositionFromRow(row);
        float bottom = top + m_model.getRow(row).getScaledHeight(m_drawScale);

        float left = m_model.getPhysicalPositionFromColumn(column);
        float right = left + m_model.getColumn(column).getScaledWidth(m_drawScale);
        view.invalidateModel((int) left, (int) top, (int) right, (int) bottom);
    }

    public void onRowChanged(int row) {
        invalidateRow(m_mainGridView, row);
    }

    /**
     * Finds the four child views and attaches the scroll listener that keeps headers, popups and
     * the app bar in step with the main grid.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_upperLeft = findViewById(R.id.upper_left);
        m_mainGridView = findViewById(R.id.data_grid);
        m_columnHeader = findViewById(R.id.column_header);
        m_rowHeader = findViewById(R.id.row_header);
        m_dropdownView = findViewById(R.id.grid_dropdown_view);

        m_mainGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any change in scroll state closes an open popup window.
                dismissActivePopupWindow();

                // The end of the scroll started for the validation popup; it is now NOT_SCROLLING,
                // so the rerun below shows the popup at the state machine's current selection.
                if (m_errorScrollState == ScrollState.SCROLLING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The temporary error popup will be laid out here.
                    m_errorScrollState = ScrollState.NOT_SCROLLING;
                    GridSelection selection = m_gridStateMachine.getSelection();
                    displayDataValidation(selection.x, selection.y);
                }

                // Restores app bar scrolling paused by scrollSelectionWithinUnobstructed once the
                // grid is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && m_nestedScrollPaused) {
                    m_appbarController.setAppbarScrollable(true);
                    m_nestedScrollPaused = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Move the headers to match the scroll position of the grid view.
                m_columnHeader.scrollBy(dx, 0);
                // Headers follow the grid by the same deltas, the column header only in x and the
                // row header only in y.
                m_rowHeader.scrollBy(0, dy);

                // The listener gets the ranges and offsets after this scroll step.
                if (m_scrollPositionListener != null) {
                    int scrollRangeX = m_mainGridView.computeHorizontalScrollRange();
                    int scrollOffsetX = m_mainGridView.computeHorizontalScrollOffset();
                    int scrollRangeY = m_mainGridView.computeVerticalScrollRange();
                    int scrollOffsetY = m_mainGridView.computeVerticalScrollOffset();
                    m_scrollPositionListener.onScrolled(scrollRangeX, scrollOffsetX, scrollRangeY, scrollOffsetY);
                }

                // If an error tooltip is displayed and we scroll, cancel manually.
                if ((dx != 0 || dy != 0)
                        && m_errorPopup != null && m_errorPopup.isShowing()
                        && m_errorScrollState == ScrollState.NOT_SCROLLING) {
                    // Only when the popup is already settled (NOT_SCROLLING); during the grid's
                    // own scroll into place the state is SCROLLING, so that scroll does not close
                    // it.
                    closeDataValidation();
                    m_gridStateMachine.cancelInvalidData();
                }
            }
        });
    }

    public void setEditBarController(EditBarController controller) {
        m_editBarController = controller;
    }

    public void enableAutoscroll(boolean enable) {
        m_autoscrollEnabled = enable;
    }

    /**
     * Scrolls the main grid just enough to show the selection inside the area not covered by
     * headers or other overlays. Positions are relative to the grid viewport: x is considered
     * unless the selection is a row and y unless it is a column, and a too-large or partly hidden
     * selection shows its leading edge first.
     */
    protected void scrollSelectionWithinUnobstructed(GridSelection selection, boolean smoothScroll, boolean avoidFloatingButtons) {
        if (!m_autoscrollEnabled) {
            // Abort if auto-scrolling is disabled
            return;
        }

        // The fling is stopped so the offsets read in getSelectionArea hold still.
        m_mainGridView.stopScroll();
        // Set up the unobstructed area, in the tiled grid view coordinate space.
        RectF unobstructed = new RectF();
        if (m_scrollBoundsProvider != null) {
            m_scrollBoundsProvider.getUnobstructedContentArea(unobstructed, avoidFloatingButtons);
        }

        // Adjust the maxium width and height based on the row header width and column header height.
        int unobstructedWidth = (int) unobstructed.width() - m_rowHeader.getMeasuredWidth();
        // Header sizes are subtracted, e.g. a 1080 × 1800 area with a 120 px row header and 90 px
        // column header leaves 960 × 1710.
        int unobstructedHeight = (int) unobstructed.height() - m_columnHeader.getMeasuredHeight();
        int dx = 0;
        int dy = 0;

        // Include the dropdown area in the selection area when a dropdown is shown.
        RectF dropdownRect = new RectF();
        // The dropdown provider must have been set by init; when it reports a dropdown, its area
        // joins the selection area.
        boolean isDropdownVisible = Assume.notNull(m_dropdownDataProvider).getDropdownArea(dropdownRect);

        // Calculate the area of the selection in the tiled grid view coordinate space.
        RectF selectionRect = new RectF();

        getSelectionArea(selectionRect, selection, isDropdownVisible ? dropdownRect : null);

        // Allow room for the dropdown view if it was included in the selection area.
        if (selectionRect.height() > unobstructedHeight && isDropdownVisible) {
            // If the selection plus dropdown is too tall to fit, only the dropdown area is kept in
            // view.
            selectionRect.set(dropdownRect);
        }

        int selectedWidth = (int) selectionRect.width();
        int selectedHeight = (int) selectionRect.height();

        if (selection.hasSelection() && !selection.isRow()) {
            int selectedLeft = (int) selectionRect.left;
            int selectedRight = (int) selectionRect.right;

            // && binds tighter than ||: cells always qualify, but a column qualifies only when
            // both edges lie at or outside the visible width. Example with width 960: a column
            // from 100 to 300 does not scroll; one from -50 to 1000 scrolls by -50.
            if (!selection.isColumn() || (selectedRight <= 0 || selectedRight >= unobstructedWidth)
                    && (selectedLeft <= 0 || selectedLeft >= unobstructedWidth)) {
                // Example: width 960 and a selection from 900 to 1100 fits and starts on screen,
                // so dx = 1100 - 960 = 140.
                if (selectedWidth > unobstructedWidth || selectedLeft < 0) {
                    // If the width is too large, or the beginning of the selection is hidden, scroll the
                    // left edge into view.
                    dx = selectedLeft;
                } else if (selectedRight > unobstructedWidth) {
                    // If the right edge is hidden, scroll it to keep the width the same and bring the
                    // right edge into view.
                    dx = -(unobstructedWidth - selectedRight);
                }
            }
        }

        // Same rule vertically, e.g. height 1710 and a selection from 1650 to 1800 gives dy = 1800
        // - 1710 = 90.
        if (selection.hasSelection() && !selection.isColumn()) {
            int selectedTop = (int) selectionRect.top;
            int selectedBottom = (int) selectionRect.bottom;

            if (selectedHeight > unobstructedHeight || selectedTop < 0) {
                // If the height is too large, or the beginning of the selection is hidden, scroll the
                // top edge into view.
                dy = selectedTop;
            } else if (selectedBottom > unobstructedHeight) {
                // If the bottom edge is hidden, scroll it to keep the height the same and bring the
                // bottom edge into view.
                dy = -(unobstructedHeight - selectedBottom);
            }
        }

        // A row or cell taller than the unobstructed height also collapses the app bar to make
        // room.
        if (!selection.isColumn() && selectedHeight > unobstructedHeight) {
            if (m_appbarController != null) {
                m_appbarController.collapseAppbar();
            }
        }

        boolean didScroll = dx != 0 || dy != 0;
        if (didScroll) {
            // Marks that the validation popup must wait for the scroll listener to report idle.
            if (m_errorScrollState == ScrollState.SCROLL_PENDING) {
                m_errorScrollState = ScrollState.SCROLLING;
            }

            // remember to make the appbar scrollable again once scrolling stops
            if (m_appbarController.isAppbarScrollable()) {
                m_nestedScrollPaused = true;
            }

            // Long distances jump instead of animating, e.g. a 800 px grid animates up to 2399 px,
            // so dy 900 animates and dy 2500 jumps.
            if (smoothScroll && Math.abs(dy) < m_mainGridView.getHeight() * 3) {
                m_mainGridView.smoothScrollBy(dx, dy);
            } else {
                m_mainGridView.scrollBy(dx, dy);
            }
        } else if (m_errorScrollState == ScrollState.SCROLL_PENDING) {
            // Nothing to scroll: the popup may appear at once.
            m_errorScrollState = ScrollState.NOT_SCROLLING;
        }
    }

    /**
     * Gets the area of the selection in the scrolled grid view in actual pixels.
     * @param selectionRect the Rect that will contain the selection area.
     * @param selection the selection.
     * @param dropdownRect an optional dropdown area to include in the selection area.
     */
    private void getSelectionArea(RectF selectionRect, GridSelection selection, RectF dropdownRect) {
        // Edges are measured relative to the main grid viewport; a row spans the viewport width
        // and a column the viewport height. The dropdown is merged before the padding, so it is
        // padded too.
        if (!selection.hasSelection()) {
            // Non-existent selection.
            selectionRect.set(0, 0, 0, 0);
            return;
        }

        int scrollOffsetX = m_mainGridView.computeHorizontalScrollOffset();
        int scrollOffsetY = m_mainGridView.computeVerticalScrollOffset();
        int viewportWidth = m_mainGridView.getWidth();
        int viewportHeight = m_mainGridView.getHeight();

        if (!selection.isRow()) {
            int selectionX = selection.x;
            selectionRect.left = m_model.getPhysicalPositionFromColumn(selectionX) - scrollOffsetX;
            selectionRect.right = selectionRect.left + m_model.getColumn(selectionX).getScaledWidth(m_drawScale);
        } else {
            selectionRect.left = 0;
            selectionRect.right = viewportWidth;
        }
        if (!selection.isColumn()) {
            int selectionY = selection.y;
            selectionRect.top = m_model.getPhysicalPositionFromRow(selectionY) - scrollOffsetY;
            selectionRect.bottom = selectionRect.top + m_model.getRow(selectionY).getScaledHeight(m_drawScale);
        } else {
            selectionRect.top = 0;
            selectionRect.bottom = viewportHeight;
        }
        if (dropdownRect != null) {
            selectionRect.union(dropdownRect);
        }

        // Add scaled padding, and deal with "negative" and "past-end".
        if (!selection.isRow()) {
            // Padding is added, but the edges are held within the content; e.g. 16 px padding on a
            // column whose left sits at 0 with no scroll would give -16, which is clamped to 0.
            selectionRect.left = Math.max(
                    selectionRect.left - m_displayCache.getDisplaySettings().getAutoscrollPadding(),
                    -scrollOffsetX);
            selectionRect.right = Math.min(selectionRect.right + m_displayCache.getDisplaySettings().getAutoscrollPadding(),
                    m_model.getXExtent() - scrollOffsetX);
        }
        if (!selection.isColumn()) {
            selectionRect.top = Math.max(
                    selectionRect.top - m_displayCache.getDisplaySettings().getAutoscrollPadding(),
                    -scrollOffsetY);
            selectionRect.bottom = Math.min(selectionRect.bottom + m_displayCache.getDisplaySettings().getAutoscrollPadding(),
                    m_model.getYExtent() - scrollOffsetY);
        }
    }

    /**
     * Touches on this container are replayed to the main grid, or to the column header when there
     * are no visible rows. m_model must be loaded, as it is read here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forward touch events to the main grid, or to the column header when there are no visible rows.
        TiledDrawView target = m_model.getVisibleRows().isEmpty() ? m_columnHeader : m_mainGridView;

        // A copy is shifted into the target's own coordinates and recycled after use, leaving the
        // original event untouched.
        MotionEvent targetEvent = MotionEvent.obtain(event);
        targetEvent.setLocation(event.getX() - target.getX(), event.getY() - target.getY());
        boolean handled = target.handleTouchEvent(targetEvent);
        targetEvent.recycle();
        return handled;
    }

    private void dismissActivePopupWindow() {
        m_gridItemListener.dismissActivePopupWindow();
    }

    /**
     * The x coordinate is shifted by the main grid's left offset within this view, while the
     * column left is passed as is.
     */
    private boolean isInsideExpandCollapseCaret(MainGridCell touchedCell, RowViewModel row,
                                                ColumnViewModel column, float x, float left) {
        return touchedCell.isInsideExpandCollapseCaret(
                row,
                column,
                x + m_mainGridView.getX(),
                left,
                m_drawScale,
                m_cellDraw);
    }

    /**
     * Resets to a scale of 0.85 and sizes the headers and corner to their starting sizes at that
     * scale, e.g. a 100 px starting width becomes 85.
     */
    private void restoreScaleAndLayoutParams() {
        // Reset default scale.
        m_drawScale.setScale(0.85f);

        // Reset default width and height.
        m_rowHeader.getLayoutParams().width = (int) (m_displayCache.getDisplaySettings().getRowHeaderStartingWidth() * 0.85f);
        m_columnHeader.getLayoutParams().height = (int) (m_displayCache.getDisplaySettings().getColumnHeaderStartingHeight() * 0.85f);
        m_upperLeft.getLayoutParams().width = (int) (m_displayCache.getDisplaySettings().getRowHeaderStartingWidth() * 0.85f);
        m_upperLeft.getLayoutParams().height = (int) (m_displayCache.getDisplaySettings().getColumnHeaderStartingHeight() * 0.85f);
    }

    /**
     * A move context that holds a cut row switches taps to paste mode; every other case, including
     * no move context, uses normal handling.
     */
    private void updateGestureHandler() {
        SheetViewModel.SheetData.MoveContext moveContext = getMoveContext();
        // Cut/paste mode uses its own tap handling.
        BaseTapHandler tapHandler = moveContext != null && moveContext.hasCutRow()
                ? new PasteModeTapHandler()
                : new NormalTapHandler();
        m_gridTapListener.setTapHandler(tapHandler);
    }

    /**
     * The shadow is the view width less twice the first column's scaled width, and a fifth of the
     * view height, e.g. 1080 - 2 × 60 = 960 by 0.2 × 2000 = 400.
     */
    private RowShadowDraw makeRowShadowDraw(int firstRowIndex, int lastRowIndex) {
        float firstColumnWidth = m_model.getColumn(0).getScaledWidth(m_drawScale);
        int shadowWidth = (int) (getWidth() - firstColumnWidth * 2);
        int shadowHeight = (int) (getHeight() * 0.2f);
        float scrollX = m_mainGridView.computeHorizontalScrollOffset();
        RowShadowModel rowShadowModel = new RowShadowModel(m_model, firstRowIndex, lastRowIndex, scrollX, shadowWidth, shadowHeight, 4);
        return new RowShadowDraw(rowShadowModel, m_cellDraw, m_displayCache, shadowWidth, shadowHeight);
    }

    /**
     * Only SheetData models carry a move context; any other model yields null.
     */
    @Nullable
    private SheetViewModel.SheetData.MoveContext getMoveContext() {
        if (m_model instanceof SheetViewModel.SheetData) {
            return ((SheetViewModel.SheetData) m_model).getMoveContext();
        }
        return null;
    }

    /**
     * Calling this with no popup open does nothing; closing one also resets m_errorScrollState, so
     * the next displayDataValidation starts over.
     */
    private void closeDataValidation() {
        if (m_errorPopup == null) {
            return;
        }

        m_errorPopup.dismiss();
        m_errorPopup = null;
        m_errorScrollState = null;
    }

    /**
     * True for the two styles that show the validation popup.
     */
    private boolean isSaveFailureInvalidData(GridStateMachine.OnGridSelectionChangeListener.SelectionStyle selectionStyle) {
        return selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID
                || selectionStyle == GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.INVALID_MIXEDCONTENT;
    }

    /**
     * Reports the grid's total width, content position and scroll offsets for GridDropdownHolder.
     */
    @Override
    public int getGridViewTotalWidth() {
        return getWidth();
    }

    @Override
    public int getGridContentLeft() {
        return m_mainGridView.getLeft();
    }

    @Override
    public int getGridContentTop() {
        return m_mainGridView.getTop();
    }

    @Override
    public int getGridContentScrollX() {
        return m_mainGridView.computeHorizontalScrollOffset();
    }

    @Override
    public int getGridContentScrollY() {
        return m_mainGridView.computeVerticalScrollOffset();
    }

    @Override
    public CellEditor getCellEditor() {
        // Requires setEditorDataSource to have been called first.
        return Assume.notNull(m_editorDataSource).getCellEditor();
    }

    /**
     * Tracks a row drag: m_timer non-null means the drag has started, m_y is the drag point
     * clamped inside the main grid, and m_dropAborted records whether the point was last outside
     * the grid or the drop failed.
     */
    private class OnDragRowListener implements OnDragListener {
        private boolean m_dropAborted;
        private int m_y;
        private IntervalTimer m_timer;

        /**
         * Can be called repeatedly; it resets the abort flag and stops the autoscroll timer if one
         * runs.
         */
        public void clear() {
            m_dropAborted = false;

            if (m_timer == null) {
                return;
            }

            m_timer.stop();
            m_timer = null;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            int action = event.getAction();

            // Until the timer exists only the start event is taken; anything else is refused.
            if (!isStarted() && action != DragEvent.ACTION_DRAG_STARTED) {
                // Only ACTION_DRAG_STARTED is handled before the drag has started.
                return false;
            }

            SheetViewModel.SheetData.MoveContext moveContext = getMoveContext();
            // Without a cut row every event other than the end clears and refuses, while the end
            // event still passes so drag mode is left properly.
            if (moveContext == null || (!moveContext.hasCutRow() && action != DragEvent.ACTION_DRAG_ENDED)) {
                // Exit cleanly when there is no drag operation happening in progress.
                clear();
                return false;
            }

            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return onActionDragStarted(event);
                case DragEvent.ACTION_DRAG_ENTERED:
                    return onActionDragEntered(event);
                case DragEvent.ACTION_DRAG_LOCATION:
                    return onActionDragLocation(event);
                case DragEvent.ACTION_DROP:
                    return onActionDrop(event);
                case DragEvent.ACTION_DRAG_EXITED:
                    return onActionDragExited(event);
                case DragEvent.ACTION_DRAG_ENDED:
                    return onActionDragEnded(event);
                default:
                    return false;
            }
        }

        private boolean onActionDragStarted(DragEvent event) {
            // Only drags carrying the cut-row MIME type are accepted.
            if (!hasCutRowMimeType(event)) {
                return false;
            }

            // Disable nested scrolling on m_mainGridView while dragging; scrolling is handled by
            // autoscroll. It will be renabled in onActionDragEnded
            m_mainGridView.setNestedScrollingEnabled(false);

            // Cleanup in case the previous drag operation was not properly ended.
            clear();
            // Starting after clear guarantees the "already started" check in start holds.
            start(event);
            return true;
        }

        private boolean isStarted() {
            return m_timer != null;
        }

        /**
         * Must be called with the start event and only once per drag; either violation throws
         * IllegalStateException.
         */
        private void start(DragEvent event) {
            if (event.getAction() != DragEvent.ACTION_DRAG_STARTED) {
                throw new IllegalStateException("invalid event type");
            }

            if (isStarted()) {
                throw new IllegalStateException("already started");
            }

            updateLocation(event);

            m_timer = new IntervalTimer();
            // Every 17 ms the grid is autoscrolled and the drop target updated, since the row
            // under the drag point changes as content scrolls; the timer stops itself once the cut
            // row is gone.
            m_timer.start(17, () -> {
                SheetViewModel.SheetData.MoveContext moveContext = getMoveContext();
                if (moveContext == null || !moveContext.hasCutRow()) {
                    // Exit cleanly when there is no drag operation happening in progress.
                    clear();
                    return;
                }

                autoscroll();
                updateDropTarget();
            });
        }

        private boolean onActionDragEntered(DragEvent event) {
            updateLocation(event);
            return true;
        }

        private boolean onActionDragLocation(DragEvent event) {
            updateLocation(event);
            return true;
        }

        private boolean onActionDrop(DragEvent event) {
            // The timer is stopped first so no autoscroll moves the grid between the final
            // location and the drop.
            m_timer.stop();
            updateLocation(event);
            // If the drop outcome is successful, tell the system that the drop was consumed.
            boolean dropSuccessful = m_gridItemListener.dropRow();
            // A refused drop counts as aborted, so the end event clears the selection instead of
            // selecting a row.
            m_dropAborted = !dropSuccessful;
            return dropSuccessful;
        }

        private boolean onActionDragExited(DragEvent event) {
            // Leaving the view counts as aborted until a later location event finds the point back
            // inside.
            m_dropAborted = true;
            return true;
        }

        /**
         * Ends drag mode with either no selection or the row at its new index, then resets the
         * timer, tells the item listener, and turns nested scrolling back on.
         */
        private boolean onActionDragEnded(DragEvent event) {
            if (m_dropAborted) {
                // Explicitly exit drag mode for canceled operation.
                m_gridStateMachine.stopDraggingRows(GridSelection.forNoSelection());
            } else {
                m_gridStateMachine.stopDraggingRows(GridSelection.forRow(getRowDropIndex()));
            }
            clear();
            m_gridItemListener.cancelRowDrag();

            m_mainGridView.setNestedScrollingEnabled(true);
            return true;
        }

        /**
         * Moving downward removes the moved block from the count, e.g. row 3 with 2 descendants (3
         * rows) dropped at row 10 lands at 7, while dropping at row 1 stays 1.
         */
        private int getRowDropIndex() {
            int rowFrom = m_gridStateMachine.getSelectionRow();
            int rowTo = getRowIndex();

            int count = m_model.getDescendantCount(rowFrom, false) + 1;
            return ((rowTo > rowFrom) ? (rowTo - count) : rowTo);
        }

        private void updateLocation(DragEvent event) {
            float y;
            float yOffset;

            // For the start event the offset is the grid's top on screen; later events use the
            // grid's y inside this view.
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                int[] location = new int[2];
                m_mainGridView.getLocationOnScreen(location);
                y = event.getY();
                yOffset = location[1];
            } else {
                y = event.getY();
                yOffset = m_mainGridView.getY();
            }

            int dragY = (int) (y - yOffset);
            int height = m_mainGridView.getHeight();
            // Outside the grid counts as aborted, and the point is clamped, e.g. height 800 and
            // dragY -30 gives aborted with m_y 0, while dragY 400 gives 400.
            m_dropAborted = !(dragY >= 0 && dragY <= height);
            m_y = Math.min(height, Math.max(0, dragY));

            updateDropTarget();
        }

        private void autoscroll() {
            // Scroll up when the drag point is in the top quarter of the view and down when it is
            // in the bottom quarter, faster closer to the edge. The rate goes from -1 to 1.

            float viewHeight = m_mainGridView.getHeight();
            // Example with an 800 px grid: thresholds at 200 and 600; m_y 50 gives rate -0.75,
            // scrolling -18 px; m_y 700 gives 0.5, scrolling 12 px; m_y 400 does not scroll.
            float upperThreshold = viewHeight * 0.25f;
            float lowerThreshold = viewHeight - upperThreshold;

            float verticalScrollRate;

            if (m_y < upperThreshold) {
                verticalScrollRate = -(1 - m_y / upperThreshold);
            } else if (lowerThreshold < m_y) {
                verticalScrollRate = (m_y - lowerThreshold) / upperThreshold;
            } else {
                verticalScrollRate = 0;
            }

            // Rate traveling -1 to 1 maps to a scroll of -25 to 25 pixels.
            int y = (int) (verticalScrollRate * 25);

            if (y == 0) {
                return;
            }

            m_mainGridView.scrollBy(0, y);
        }

        private void updateDropTarget() {
            int rowIndex = getRowIndex();
            // The item listener gets the row under the drag point and whether the drop would be
            // aborted.
            m_gridItemListener.updateDropTarget(rowIndex, m_dropAborted);
        }

        private int getRowIndex() {
            // m_y equal to the height, the bottom clamp, gives -1 here.
            if (m_y < 0 || m_y >= m_mainGridView.getHeight()) {
                return -1;
            }

            // The drag point relative to the View.
            int scrollY = m_mainGridView.computeVerticalScrollOffset();
            // The content y is clamped to the last content pixel so it always maps to a real row.
            int clampedY = Math.min(Math.max(m_y + scrollY, 0), m_model.getYExtent() - 1);
            return m_model.getRowFromPhysical(clampedY);
        }

        private boolean hasCutRowMimeType(DragEvent event) {
            ClipDescription description = event.getClipDescription();
            if (description == null) {
                return false;
            }

            // Any one matching MIME type is enough.
            final int mimeTypeCount = description.getMimeTypeCount();
            for (int index = 0; index < mimeTypeCount; index++) {
                if ("cytefen/cut-row".contentEquals(description.getMimeType(index))) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Handles one column-resize drag: the start adds extra horizontal room, location events snap
     * the guide line and start edge autoscroll, a drop reports the new width, and every ending
     * removes the room, stops the timer and clears the line.
     */
    private class ColumnResizeDragListener implements OnDragListener {

        private final Integer m_draggingColumnIndex;
        private @Nullable IntervalTimer m_timer;
        private float m_dragEventX;


        public ColumnResizeDragListener(int columnIndex) {
            m_draggingColumnIndex = columnIndex;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    m_gridItemListener.onColumnResizeStarted();
                    addExtraFreeSpace();
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_LOCATION:
                    updateLocation(event);
                    return true;
                case DragEvent.ACTION_DROP:
                    // A drop reports the width before cleanup; exit and end only clean up, and the
                    // two may both arrive for one drag.
                    dragConfirmed(event);
                    exitDrag();
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DRAG_ENDED:
                    exitDrag();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * To support resizing to max size, we set the horizontal free space in TiledDrawView.
         */
        private void addExtraFreeSpace() {
            // Extra room equals the column's maximum width at the current scale, e.g. 300 × 0.85 =
            // 255 px.
            float extentX = Assume.notNull(m_model).getColumn(m_draggingColumnIndex).getPhysicalMaxWidth() * m_drawScale.getGridScale();
            m_mainGridView.setHorizontalExtraFreeSpace(extentX);
            m_columnHeader.setHorizontalExtraFreeSpace(extentX);
        }

        /**
         * Only one timer runs however many location events arrive.
         */
        private void startAutoScroll() {
            if (m_timer != null) {
                return;
            }
            m_timer = new IntervalTimer();
            m_timer.start(17, this::autoScroll);
        }

        private void updateLocation(DragEvent event) {
            // At this stage, the column is still not resized so is retrieved by the grid view position
            // in order to calculate the position of side snaps.
            final float leftSnapPosition = getResizingColumnLeft();
            // Example at scale 1 with the column left at 100, minimum 40 and maximum 400: the min
            // snap is at 140 and the max snap at 500.
            final float minSnapPosition = leftSnapPosition + (m_model.getColumn(m_draggingColumnIndex).getPhysicalMinWidth() * m_drawScale.getGridScale());
            final float maxSnapPosition = leftSnapPosition + (m_model.getColumn(m_draggingColumnIndex).getPhysicalMaxWidth() * m_drawScale.getGridScale());
            // The drag x never goes left of the column header's left edge.
            final float dragX = Math.max(event.getX(), m_columnHeader.getLeft());

            // With the example values an owner or admin dragging to 80 snaps to the left edge at
            // 100, to 120 snaps to the minimum at 140, to 600 snaps to the maximum at 500, and to
            // 300 moves freely; other users dragging to 80 snap to the minimum at 140.
            if (m_model.isOwnerOrAdmin()) {
                if (dragX < leftSnapPosition) {
                    m_resizePosition = leftSnapPosition;
                    m_resizeSnapPosition = ResizeSnapPosition.COLUMN_LEFT;
                } else if  (MathUtil.isBetween(leftSnapPosition, minSnapPosition, dragX)) {
                    m_resizePosition = minSnapPosition;
                    m_resizeSnapPosition = ResizeSnapPosition.COLUMN_MIN_WIDTH;
                } else if (dragX >= maxSnapPosition) {
                    m_resizePosition = maxSnapPosition;
                    m_resizeSnapPosition = ResizeSnapPosition.COLUMN_MAX_WIDTH;
                } else {
                    m_resizePosition = dragX;
                    m_resizeSnapPosition = ResizeSnapPosition.NONE;
                }

            } else {
                // Non-Owners and non-Admins should not be able to resize a column smaller than its minimum width.
                if (dragX < minSnapPosition) {
                    m_resizePosition = minSnapPosition;
                    m_resizeSnapPosition = ResizeSnapPosition.COLUMN_MIN_WIDTH;
                } else if (dragX >= maxSnapPosition) {
                    m_resizePosition = maxSnapPosition;
                    m_resizeSnapPosition = ResizeSnapPosition.COLUMN_MAX_WIDTH;
                } else {
                    m_resizePosition = dragX;
                    m_resizeSnapPosition = ResizeSnapPosition.NONE;
                }
            }
            m_dragEventX = dragX;

            // Redraws this view so dispatchDraw moves the guide line.
            invalidate();

            startAutoScroll();


        }

        private void autoScroll() {
            // Snapped at the maximum or the left edge, the grid does not autoscroll.
            if (m_resizeSnapPosition == ResizeSnapPosition.COLUMN_MAX_WIDTH
                    || m_resizeSnapPosition == ResizeSnapPosition.COLUMN_LEFT) {
                return;
            }

            // Within 200 px of the column header's right edge the grid scrolls right, and within
            // 200 px of its left edge it scrolls left, faster the closer to the edge.
            if (m_dragEventX >= m_columnHeader.getRight() - 200) {
                final float right = 200 - (m_columnHeader.getRight() - m_dragEventX);
                int xVelocity = getAutoScrollX(right);
                m_mainGridView.scrollBy(xVelocity, 0);
            }
            if (m_dragEventX <= m_columnHeader.getLeft() + 200) {
                final int velocity = getAutoScrollX(200 - Math.abs(m_dragEventX - m_columnHeader.getLeft()));
                m_mainGridView.scrollBy(-velocity, 0);
            }
        }

        private int getAutoScrollX(float right) {
            // Speed is min(10 × (e - ln(10 - r / 20)), 50): r 0 gives 4, r 100 gives 11, r 190
            // gives 34, and r 200 makes the logarithm infinite so the cap of 50 applies; r past
            // 200 gives NaN, which casts to 0.
            final double log = -Math.log((-10 * (right / 200)) + 10) + Math.E;
            return Math.min((int) (log * 10), 50);
        }

        private float getResizingColumnLeft() {
            // The column's left edge minus the horizontal scroll offset.
            return m_model.getColumnLeft(m_draggingColumnIndex)
                    - m_mainGridView.computeHorizontalScrollOffset();
        }

        /**
         * On drop, reports the column logical width which will be sent to the server.
         * @param event the dragEvent which ends
         */
        private void dragConfirmed(DragEvent event) {
            // The width follows the snap; clearing the fields before reporting removes the guide
            // line on the next draw.
            float width = getLogicalWidth(event.getX(), Assume.notNull(m_resizeSnapPosition));
            m_resizeSnapPosition = null;
            m_resizePosition = null;
            m_gridItemListener.columnResized(Assume.notNull(m_draggingColumnIndex), width);
        }

        private float getLogicalWidth(float dragX, ResizeSnapPosition snapPosition) {
            float leftSnapPosition = getResizingColumnLeft();

            ColumnViewModel columnViewModel = m_model.getColumn(m_draggingColumnIndex);

            float width;
            // Left snap means width 0, min and max snaps use the column's server limits, and a
            // free drag converts pixels, e.g. 300 - 100 = 200 px at scale 0.85 is about 235
            // logical units, converted to server units.
            switch (snapPosition) {
                case COLUMN_LEFT:
                    width = 0;
                    break;
                case COLUMN_MAX_WIDTH:
                    width = columnViewModel.getServerMaxWidth();
                    break;
                case COLUMN_MIN_WIDTH:
                    width = columnViewModel.getServerMinWidth();
                    break;
                default:
                    // not snapped
                    float physical = dragX - leftSnapPosition;
                    float logical = physical / m_drawScale.getGridScale();
                    width = GridCellDraw.fromDeviceToServerColumnWidth(m_displayCache, logical);
            }
            return width;
        }

        /**
         * Removes the extra room from both views, stops autoscroll and clears the guide line;
         * calling it twice does no harm.
         */
        private void exitDrag() {
            m_mainGridView.setHorizontalExtraFreeSpace(0);

            m_columnHeader.setHorizontalExtraFreeSpace(0);

            stopAutoScroll();
            m_resizeSnapPosition = null;
            m_resizePosition = null;
            invalidate();
        }

        private void stopAutoScroll() {
            if (m_timer == null) {
                return;
            }
            m_timer.stop();
            m_timer = null;
        }
    }

    /**
     * Used so a column-resize drag has no visible shadow: on API 28 and above the shadow is 1 × 1
     * px and nothing is ever drawn into it.
     */
    private static final class ColumnResizeShadowBuilder extends DragShadowBuilder {

        @TargetApi(Build.VERSION_CODES.P)
        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                outShadowSize.x = 1;
                outShadowSize.y = 1;
            } else {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // draws nothing
        }
    }

    /**
     * Sizes and draws the drag shadow from a RowShadowDraw, with the touch point at the given
     * offset.
     */
    private static final class RowShadowBuilder extends View.DragShadowBuilder {
        private final RowShadowDraw m_rowShadowDraw;
        private final Point m_touchPointOffsetFromShadow;

        private RowShadowBuilder(RowShadowDraw rowShadowDwraw, Point touchPointOffsetFromShadow) {
            m_rowShadowDraw = rowShadowDwraw;
            m_touchPointOffsetFromShadow = touchPointOffsetFromShadow;
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            outShadowSize.set(m_rowShadowDraw.getWidth(), m_rowShadowDraw.getHeight());
            outShadowTouchPoint.set(m_touchPointOffsetFromShadow.x, m_touchPointOffsetFromShadow.y);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            m_rowShadowDraw.draw(canvas);
        }
    }

    /**
     * Shared by both tap modes: a long press on a GridRow cell reports a metric, vibrates and
     * tells the state machine, and row detail requests go to the item listener.
     */
    protected abstract class BaseTapHandler implements GridTapHandler {

        @Override
        public void onLongPress(MainGridCell mainGridCell, CellHyperlink link, boolean touchedExpandCollapse, int row, int column) {
            RowViewModel rowViewModel = m_model.getRow(row);
            if (rowViewModel instanceof GridRow) {
                MetricsEvents.makeUIAction(Action.QAT_INTO_EXPANDED, Label.CELL_LONG_PRESS).report();
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                m_gridStateMachine.longPressGridCell(column, row);
            }
        }

        void onRowDetailRequested(int row) {
            RowViewModel rowViewModel = m_model.getRow(row);
            m_gridItemListener.onRowDetailRequested(rowViewModel);
        }
    }

    /**
     * Normal tap handling: taps, double taps and long presses on cells and headers become
     * state-machine actions.
     */
    protected final class NormalTapHandler extends BaseTapHandler {

        @Override
        public boolean onSingleTapRecognized() {
            // Only a single tap can return true, and only when an open popup was dismissed; double
            // taps and long presses always return false.
            return onGestureRecognized(true);
        }

        @Override
        public boolean onDoubleTapRecognized() {
            return onGestureRecognized(false);
        }

        @Override
        public boolean onLongPressRecognized() {
            return onGestureRecognized(false);
        }

        @Override
        public void onSingleTapActionRowHeader(int row) {
            // The tapped row is not used; the new row starts in the first visible grid column.
            int columnTapped = m_model.getColumnViewModelIndexOfFirstVisibleGridColumn();
            m_gridStateMachine.tapAddNewRow(columnTapped);
        }

        @Override
        public void onSingleTapGridRowHeader(int row) {
            MetricsEvents.makeUIAction(Action.ROW_TOOLBAR_OPENED, Label.ROW_HEADER_TAPPED).report();
            m_gridStateMachine.tapRowHeader(row);
        }

        @Override
        public void onSingleTap(MainGridCell mainGridCell, CellHyperlink link, boolean touchedExpandCollapseCaret, boolean touchedSymbol, int row, int column) {
            RowViewModel rowViewModel = m_model.getRow(row);
            // Checked in order: expand caret, boolean symbol, hyperlink, action row, then a plain
            // cell.
            if (touchedExpandCollapseCaret) {
                m_gridStateMachine.tapGridCellExpand(column, row);
            } else if (touchedSymbol) {
                m_gridStateMachine.tapGridCellBoolean(column, row);
            } else if (link != null) {
                m_gridStateMachine.tapLink(column, row, link);
            } else if (rowViewModel instanceof ActionRow) {
                // tapping the row that is drawn as "add a row menu"
                m_gridStateMachine.tapAddNewRow(column);
            } else {
                m_gridStateMachine.tapGridCell(column, row);
            }
        }

        @Override
        public void onSingleTapConfirmed(MainGridCell cell, CellHyperlink link, boolean touchedExpandCollapseCaret, boolean touchedSymbol, int row, int column) {
            RowViewModel rowViewModel = m_model.getRow(row);
            // A confirmed single tap is reported only for plain cells, skipping the cases handled
            // in onSingleTap.
            if (touchedExpandCollapseCaret || touchedSymbol || link != null || rowViewModel instanceof ActionRow) {
                return;
            }
            m_gridStateMachine.singleTapGridCellConfirmed(column, row);
        }

        @Override
        public void onSingleTapColumnHeader(int columnIndex, int hiddenColumnIndex) {
            MetricsEvents.makeUIAction(Action.COLUMN_HEADER_TAPPED).report();
            // -1 means the tap was on the column itself rather than on a hidden column next to it.
            if (hiddenColumnIndex != -1) {
                m_gridStateMachine.tapColumnHeader(columnIndex, hiddenColumnIndex);
            } else {
                m_gridStateMachine.tapColumnHeader(columnIndex);
            }
        }

        @Override
        public void onDoubleTap(int row, int column, boolean touchedBoolean, boolean touchedExpandCollapse) {
            if (touchedExpandCollapse) {
                m_gridStateMachine.tapGridCellExpand(column, row);
            } else if (touchedBoolean) {
                m_gridStateMachine.doubleTapGridCellBoolean(column, row);
            } else {
                m_gridStateMachine.doubleTapGridCell(column, row);
            }
        }

        @Override
        public void onDoubleTap(ColumnHeaderCell cell, int column) {
            m_gridStateMachine.doubleTapColumnHeader(column);
        }

        @Override
        public void onLongPress(RowIndexCell rowIndexCell, int row) {
            // Action rows ignore a long press on their header.
            if (rowIndexCell.isActionRow()) {
                return;
            }
            m_gridStateMachine.longPressRowHeader(row);
        }

        @Override
        public void onTouchOutsideContent() {
            m_gridStateMachine.touchOutsideContent();
        }

        @Override
        public void onDown(ColumnHeaderCell cell, int columnIndex, boolean touchedResizeGrabber) {
            // A touch-down on the resize grabber starts resizing at once, without waiting for a
            // tap.
            if (touchedResizeGrabber) {
                startColumnResizing(columnIndex);
            }
        }

        private boolean onGestureRecognized(boolean doDismissPopupStopRecognizing) {
            m_gridItemListener.dismissActionMode();
            return m_gridItemListener.dismissActivePopupWindow() && doDismissPopupStopRecognizing;
        }

        @Override
        public void onLongPress(ColumnHeaderCell headerCell, int columnIndex) {

        }

    }

    /**
     * Tap handling while a cut row is being placed: recognisers return false, taps on rows, row
     * headers and row-header long presses request row detail, and column-header and outside
     * touches are ignored.
     */
    private final class PasteModeTapHandler extends BaseTapHandler {

        @Override
        public boolean onSingleTapRecognized() {
            return false;
        }

        @Override
        public boolean onDoubleTapRecognized() {
            return false;
        }

        @Override
        public boolean onLongPressRecognized() {
            return false;
        }

        @Override
        public void onSingleTapActionRowHeader(int row) {
            onRowDetailRequested(row);
        }

        @Override
        public void onSingleTapGridRowHeader(int row) {
            onRowDetailRequested(row);
        }

        @Override
        public void onSingleTap(MainGridCell cell, CellHyperlink link, boolean caret, boolean touchedCheckbox, int row, int column) {
            onRowDetailRequested(row);
        }

        @Override
        public void onSingleTapColumnHeader(int columnIndex, int hiddenColumnIndex) {

        }

        @Override
        public void onDoubleTap(ColumnHeaderCell cell, int columnIndex) {
            // do nothing
        }

        @Override
        public void onDoubleTap(int xIndex, int yIndex, boolean touchedBoolean, boolean touchedExpandCollapse) {
            // do nothing
        }

        @Override
        public void onTouchOutsideContent() {
            // do nothing
        }

        @Override
        public void onDown(ColumnHeaderCell cell, int columnIndex, boolean touchedResizeGrabber) {
            // do nothing
        }

        @Override
        public void onLongPress(ColumnHeaderCell headerCell, int row) {

        }

        @Override
        public void onLongPress(RowIndexCell rowIndexCell, int row) {
            onRowDetailRequested(row);
        }
    }

    /**
     * Maps a tap in main grid content coordinates to the view it landed on and then to the cell,
     * reporting to the handler; nothing is reported when no model is loaded.
     */
    protected class CytefenGridViewHitTester extends HitTest.HitTester {

        @Override
        public void hitTest(int x, int y, final HitTest.HitHandler handler) {
            if (m_model == null) {
                return;
            }

            // Convert content coordinates into coordinates of this view.
            int xDrawn = ((int) m_mainGridView.getX()) + x - m_mainGridView.computeHorizontalScrollOffset();
            int yDrawn =  ((int) m_mainGridView.getY()) + y - m_mainGridView.computeVerticalScrollOffset();

            // Example: a grid at x 120 with content x 500 and scroll offset 300 gives xDrawn 320.
            // The headers are tested before the main grid.
            if (ViewUtil.isPointInChildView(m_columnHeader, xDrawn, yDrawn)) {
                // x is in main grid canvas coordinates
                onHitColumnHeaderView(x, handler);
            } else if (ViewUtil.isPointInChildView(m_rowHeader, xDrawn, yDrawn)) {
                // y is in main grid canvas coordinates
                onHitRowHeaderView(y, handler);
            } else if (ViewUtil.isPointInChildView(m_mainGridView, xDrawn, yDrawn)) {
                // x and y are in main grid canvas coordinates
                onHitMainGridView(x, y, handler);
            }
        }

        private void onHitColumnHeaderView(int x, final HitTest.HitHandler handler) {
            // Past the content width counts as a touch outside the content.
            if (x > m_model.getXExtent()) {
                onHitOutsideContent(handler);
            } else {
                int columnIndex = m_model.getColumnFromPhysical(x);
                int columnIndexForHiddenColumns = m_model.getColumnFromPhysicalWithHidden(x);
                // The two column lookups differ only when a hidden column sits at x; that hidden
                // index is passed on, otherwise -1.
                int hiddenColIndex = (columnIndex == columnIndexForHiddenColumns) ?
                        -1 : // x position is on the edge, not on the hidden content.
                        columnIndexForHiddenColumns;

                /*
                 * Resizing is only allowed for columns that can be resized.
                 */
                boolean resizeTapped = false;
                // The row-0 cell of the column serves as its header cell.
                CellViewModel col0CellViewModel = m_model.getCell(0, columnIndex);
                ColumnViewModel colViewModel = m_model.getColumn(columnIndex);
                if (colViewModel.canResize()) {
                    int baseX = ((int) m_mainGridView.getX()) + x - m_mainGridView.computeHorizontalScrollOffset();
                    float columnRightXInView = m_model.getColumnLeft(columnIndex) - m_mainGridView.computeHorizontalScrollOffset()
                            + colViewModel
                            .getScaledWidth(m_drawScale);
                    // A touch within the title right margin before the column's right edge counts
                    // as the resize grabber, e.g. with the right edge at 400 and a 24 px margin,
                    // 376 to 400.
                    resizeTapped = MathUtil.isBetween(
                            columnRightXInView - GridCellDraw.getColumnTitleTextMarginRight(m_displayCache),
                            columnRightXInView,
                            baseX);
                }
                // hiddenColIndex differentiates a hit on a hidden column from a hit on the visible column.
                onHitCell(
                        col0CellViewModel,
                        null,
                        false,
                        false,
                        -1,
                        columnIndex,
                        hiddenColIndex,
                        resizeTapped,
                        handler);
            }
        }

        private void onHitRowHeaderView(int y, final HitTest.HitHandler handler) {
            // Below the content height counts as a touch outside; otherwise the row's column-0
            // cell is reported.
            if (y > m_model.getYExtent()) {
                onHitOutsideContent(handler);
            } else {
                int rowIndex = m_model.getRowFromPhysical(y);
                onHitCell(
                        m_model.getCell(rowIndex, 0),
                        rowIndex,
                        -1,
                        handler);
            }
        }

        private void onHitMainGridView(int x, int y, final HitTest.HitHandler handler) {
            // Past the content width or height counts as a touch outside.
            if (x > m_model.getXExtent() || y > m_model.getYExtent()) {
                onHitOutsideContent(handler);
            } else {
                int rowIndex = m_model.getRowFromPhysical(y);
                int columnIndex = m_model.getColumnFromPhysical(x);

                CellViewModel touchedCell = m_model.getCell(rowIndex, columnIndex);
                if (touchedCell instanceof MainGridCell) {
                    MainGridCell mainGridCell = (MainGridCell) touchedCell;
                    RowViewModel rowViewModel = m_model.getRow(rowIndex);
                    ColumnViewModel columnViewModel = m_model.getColumn(columnIndex);
                    // Left edge of the cell relative to the left of column 1
                    float columnLeft = m_model.getColumnLeft(columnIndex) - m_model.getColumnLeft(1);
                    float rowTop = m_model.getPhysicalPositionFromRow(rowIndex);

                    // columnLeft is measured from the left of column 1, while rowTop is the row's
                    // full physical top.
                    float columnRight = columnLeft + columnViewModel.getScaledWidth(m_drawScale);
                    float rowBottom = rowTop + rowViewModel.getScaledHeight(m_drawScale);

                    DisplayValue.Message message = CellValue.getMessage(mainGridCell.getValue());
                    boolean touchedBoolean = false;
                    // Boolean hits need a non-blank row with a message: at scale 0.27 or below
                    // never, up to 0.6 anywhere in the cell, above that only inside the padded
                    // symbol.
                    if (columnViewModel.getCellType() == ColumnType.CellType.BOOLEAN && message != null
                            && !rowViewModel.isBlank()) {
                        float gridScale = m_drawScale.getGridScale();
                        DisplayValue.Message errorMessage = CellDrawUtil.getEffectiveMessage(message, rowViewModel.isBlank());

                        Bitmap messageBitmap = m_model.getScaledDisplayCache().getMessageBitmap(errorMessage);
                        float height = m_drawScale.logicalToPhysical(m_model.getScaledDisplayCache().getSymbolCellHeight());

                        // No hit at very small scales, anywhere in the cell at small scales,
                        // otherwise only inside the symbol.
                        touchedBoolean = gridScale > .27f &&
                                (gridScale <= .6f || isInsideSymbol(x, y, mainGridCell, messageBitmap, height, columnLeft, rowTop, columnRight, rowBottom));
                    }

                    // The caret test uses the column's own left edge, not the one relative to
                    // column 1.
                    boolean touchedExpandCollapse = isInsideExpandCollapseCaret(
                            mainGridCell,
                            rowViewModel,
                            columnViewModel,
                            x,
                            m_model.getColumnLeft(columnIndex));

                    // No hyperlink is looked up when the caret or boolean symbol was hit, so those
                    // taps do not also open a link.
                    onHitCell(
                            mainGridCell,
                            (touchedExpandCollapse || touchedBoolean) ?
                                    null :
                                    mainGridCell.getTouchedHyperlink(
                                            x,
                                            y,
                                            rowViewModel,
                                            columnViewModel,
                                            columnLeft,
                                            rowTop,
                                            columnRight,
                                            rowBottom,
                                            m_model.getTextWrapper(),
                                            m_model.hasHierarchy(),
                                            m_drawScale,
                                            m_cellDraw),
                            touchedExpandCollapse,
                            touchedBoolean,
                            rowIndex,
                            columnIndex,
                            -1,
                            false,
                            handler);
                } else {
                    onHitCell(touchedCell, rowIndex, columnIndex, handler);
                }
            }
        }

        /**
         * The symbol's rectangle is placed within the cell's padding according to the cell's
         * alignment, then grown on every side by the tap target padding before the point is
         * tested.
         */
        private boolean isInsideSymbol(float x, float y, MainGridCell mainGridCell, Bitmap messageBitmap, float symbolHeight, float columnLeft, float rowTop, float columnRight, float rowBottom) {
            CellDrawUtil.calculateSymbolRect(
                    messageBitmap, symbolHeight,
                    columnLeft + m_displayCache.getDisplaySettings().getCellLeftPadding(), rowTop + m_displayCache.getDisplaySettings().getCellTopPadding(),
                    columnRight - m_displayCache.getDisplaySettings().getCellRightPadding(), rowBottom - m_displayCache.getDisplaySettings().getCellBottomPadding(),
                    mainGridCell.getHorizontalAlignment(), mainGridCell.getVerticalAlignment(),
                    m_symbolRectDest);
            m_symbolRectDest.inset(
                    -m_displayCache.getSymbolTapTargetPadding(),
                    -m_displayCache.getSymbolTapTargetPadding());

            return m_symbolRectDest.contains(x, y);
        }

    }

    /**
     * Reacts to a selection change by updating the selected flag on header rows or columns,
     * repainting both headers fully and each visible old or new selection area, then showing or
     * closing the validation popup.
     */
    private final class SelectionChangeListener implements GridStateMachine.OnGridSelectionChangeListener {
        @Override
        public void onSelectionChange(SelectionStyle selectionStyle, GridSelection priorSelection, GridSelection newSelection, GridSelection priorPreselection, GridSelection newPreselection) {
            // ArraySet keeps distinct selections only, so an unchanged selection is repainted
            // once.
            Collection<GridSelection> union = new ArraySet<>();
            union.add(priorSelection);
            union.add(newSelection);
            if (priorPreselection != null) {
                union.add(priorPreselection);
            }
            if (newPreselection != null) {
                union.add(newPreselection);
            }

            // Only the prior selection's row or column flag is cleared; cell selections carry no
            // flag.
            if (priorSelection.isRow()) {
                if (m_model.isValidGridRow(priorSelection.y)) {
                    m_model.getRow(priorSelection.y).setSelected(false);
                }
            } else if (priorSelection.isColumn()) {
                if (m_model.isValidGridColumn(priorSelection.x)) {
                    m_model.getColumn(priorSelection.x).setSelected(false);
                }
            }

            // For cut/paste mode, no row or column is selected, so we don't
            // highlight the headers.
            if (selectionStyle != GridStateMachine.OnGridSelectionChangeListener.SelectionStyle.CUT_PASTE) {
                // Cut/paste selections leave every header unhighlighted.
                if (newSelection.isColumn() && m_model.isValidGridColumn(newSelection.x)) {
                    m_model.getColumn(newSelection.x).setSelected(true);
                } else if (newSelection.isRow() && m_model.isValidGridRow(newSelection.y)) {
                    m_model.getRow(newSelection.y).setSelected(true);
                }
            }

            // Headers are repainted in full since the selected flag can move anywhere along them.
            m_columnHeader.invalidateModel();
            m_rowHeader.invalidateModel();

            for (GridSelection selection : union) {
                // Empty selections and those whose row or column is not visible have nothing on
                // screen to repaint.
                if (!selection.hasSelection()
                        || (selection.isCell() && (!m_model.isVisibleGridColumn(selection.x)
                              || !m_model.isVisibleGridRow(selection.y)))
                        || (selection.isColumn() && !m_model.isVisibleGridColumn(selection.x))
                        || (selection.isRow() && !m_model.isVisibleGridRow(selection.y))) {
                    continue;
                }

                if (selection.isRow()) {
                    // A row selection that includes descendants repaints down through its last
                    // descendant.
                    if (selection.includesDescendantRows) {
                        int y = selection.y;
                        int maxY = m_model.getLastDescendantOfRow(selection.y, false);
                        // Invalidate including child elements.
                        invalidateRows(m_mainGridView, y, maxY);
                    } else {
                        // Only invalidate the row.
                        invalidateRow(m_mainGridView, selection.y);
                    }
                } else if (selection.isColumn()) {
                    // Invalidate column.
                    invalidateColumn(m_mainGridView, selection.x);
                } else {
                    // Invalidate cell.
                    invalidateCell(m_mainGridView, selection.x, selection.y);
                }
            }

            // An invalid-data style starts the popup flow for the new selection; any other style
            // closes a popup that is still open.
            if (isSaveFailureInvalidData(selectionStyle)) {
                displayDataValidation(newSelection.x, newSelection.y);
            } else if (m_errorPopup != null) {
                closeDataValidation();
            }
        }
    }

    /**
     * States of m_errorScrollState; null stands for no validation display in progress.
     */
    protected enum ScrollState {
        INITIALIZING, // Validation display was posted, waiting for the next pass.
        NOT_SCROLLING,  // Not scrolling.
        SCROLL_PENDING,  // A scroll into view was requested.
        SCROLLING // Still scrolling, wait for done.
    }

    public interface ScrollPositionListener {
        void onScrolled(int scrollRangeX, int scrollOffsetX, int scrollRangeY, int scrollOffsetY);
    }

    /**
     * Selects which of the three tiled views a content delegate and tile painter serve.
     */
    public enum Type {
        MAIN_GRID,
        COLUMN_HEADER,
        ROW_HEADER
    }

    /**
     * This interface will return the actual scrollable area of CytefenGridView.
     */
    protected interface ScrollBoundsProvider {
        /**
         * Return the rect that represents the unobstructed area.
         */
        void getUnobstructedContentArea(RectF rect, boolean avoidFloatingButtons);
    }

    /**
     * Returns true when a dropdown is showing and writes its area into destRect, so scrolling can
     * keep it in view.
     */
    public interface DropdownDataProvider {
        boolean getDropdownArea(RectF destRect);
    }

    /**
     * Lets the grid ask whether the app bar scrolls, pause or resume that, and collapse it when a
     * selection is too tall.
     */
    public interface AppbarController {
        boolean isAppbarScrollable();
        void setAppbarScrollable(boolean enabled);
        void collapseAppbar();
    }

    /**
     * Where the resize guide line snapped: the column's left edge, its minimum or maximum width,
     * or nowhere.
     */
    private enum ResizeSnapPosition {
        COLUMN_LEFT,
        COLUMN_MIN_WIDTH,
        COLUMN_MAX_WIDTH,
        NONE
    }
}
