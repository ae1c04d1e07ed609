/*
 * ColumnRowView displays one column of a column editor as a row, with a name view, a type view and
 * badges for locked, hidden and primary columns. setColumnRow binds a record: it wires gesture
 * detectors that put the name or type view into edit mode, and listeners that pass name changes
 * and type choices to the OnColumnChangedListener. The row takes over horizontal moves and reports
 * one drag start per gesture, with its position, to the OnChangedListListener. isInEditMode is set
 * by the edit-switch callbacks; while it is true, onMeasure stops resizing the child views and the
 * row detector does not see down events. onFinishInflate must run before setColumnRow, and
 * setUsedSystemTypes must be called before it so the type list has its values.
 */
package com.cytefen.android.activity.column

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.cytefen.android.R
import com.cytefen.android.model.OldColumnsEditor
import com.cytefen.android.util.Assume
import com.cytefen.android.util.ScaleUtils
import com.cytefen.android.widgets.EditOnTouchView

/**
 * Row view for column editor
 */
class ColumnRowView : RelativeLayout {
    private lateinit var columnNameView: ColumnNameView
    private lateinit var columnTypeView: ColumnTypeView

    private lateinit var nameTouchDetector: GestureDetector
    private lateinit var typeTouchDetector: GestureDetector
    private val rowTouchDetector = GestureDetector(context, RowGestureListener())

    private var position: Int = 0

    /**
     * Tripling the system slop makes horizontal drags harder to start. For example, a scaled slop
     * of 8 px means the finger must move more than 24 px sideways before the row claims the
     * gesture.
     */
    private val touchSlop: Int = ViewConfiguration.get(Assume.notNull(context)).scaledTouchSlop * 3
    private var usedSystemTypes: Collection<ColumnType>? = null
    private var onColumnChangedListener: ColumnListView.OnColumnChangedListener? = null
    private var onChangedListListener: CytefenDragSortListView.OnChangedListListener<*>? = null
    private var onEditSwitchListener: EditOnTouchView.OnEditSwitchListener? = null

    private var isInEditMode: Boolean = false
    /**
     * Lets onDraggingHorizontally fire only once per gesture; it is reset on each down event and
     * on each rebind.
     */
    private var scrollingInProgress: Boolean = false
    /**
     * Set the first time a move passes the slop after a down event, so every later move in that
     * gesture is intercepted without checking the distance again.
     */
    private var isInterceptingScrolling: Boolean = false
    private var downX: Float = 0.toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        columnNameView = findViewById(R.id.column_name)
        columnTypeView = findViewById(R.id.column_type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        /* Adjusting widths: in Edit mode these changing relative
         * in order to adjust it for all views we need to
         *      - disable this code in edit mode
         *      - request layout on mode change (to make views use new widths)
         */
        if (!isInEditMode) {
            val screenWidth = View.MeasureSpec.getSize(widthMeasureSpec)
            // For a 1000 px width spec, the name view gets 500 px and the type view 400 px,
            // leaving 100 px for the badges. The block is skipped in edit mode so the widths do
            // not change while editing.
            columnNameView.layoutParams?.let { it.width = (screenWidth * 0.5).toInt() }
            columnTypeView.layoutParams?.let { it.width = (screenWidth * 0.4).toInt() }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    internal fun setOnColumnChangedListener(onColumnChangedListener: ColumnListView.OnColumnChangedListener?) {
        this.onColumnChangedListener = onColumnChangedListener
    }

    internal fun setUsedSystemTypes(usedSystemTypes: Collection<ColumnType>) {
        this.usedSystemTypes = usedSystemTypes
    }

    internal fun setOnChangedListListener(onChangedListListener: CytefenDragSortListView.OnChangedListListener<*>?) {
        this.onChangedListListener = onChangedListListener
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun setColumnRow(columnRecord: OldColumnsEditor.ColumnRecord, disableTypeChange: Boolean, isMultiPicklistEnabled: Boolean) {
        // Clears drag state left over from an earlier binding of this row.
        scrollingInProgress = false
        val context = context
        // New detectors are built on every bind so each one wraps its own child view; the child
        // touch listeners return whatever the detector returns.
        nameTouchDetector = GestureDetector(context, EditableGestureListener(columnNameView))
        columnNameView.setOnTouchListener { _, event -> nameTouchDetector.onTouchEvent(event) }
        typeTouchDetector = GestureDetector(context, EditableGestureListener(columnTypeView))
        columnTypeView.setOnTouchListener { _, event -> typeTouchDetector.onTouchEvent(event) }
        // An editor action returns the name view to display mode and shrinks the row back to
        // MIN_ROW_HEIGHT_IN_DIPS, undoing the MATCH_PARENT height set when editing began.
        columnNameView.setOnEditorActionListener { _, _, _ ->
            columnNameView.switchToView()
            layoutParams.height = ScaleUtils.pixelsFromDips(context, MIN_ROW_HEIGHT_IN_DIPS)
            requestLayout()
            true
        }
        findViewById<View>(R.id.locked_image).visibility = if (columnRecord.isLocked) VISIBLE else GONE
        findViewById<View>(R.id.hidden_text).visibility = if (columnRecord.isHidden) VISIBLE else GONE
        findViewById<View>(R.id.primary_text).visibility = if (columnRecord.isPrimary) VISIBLE else GONE

        columnNameView.setDefaultText(columnRecord.title)
        columnNameView.setError(columnRecord.isValid)
        columnNameView.setOnEditSwitchListener(object : EditOnTouchView.OnEditSwitchListener {
            override fun onSwitchedToEdit(view: EditOnTouchView<*, *>) {
                isInEditMode = true
                onEditSwitchListener?.onSwitchedToEdit(view)
            }

            override fun onSwitchedToView(view: EditOnTouchView<*, *>) {
                isInEditMode = false
                onColumnChangedListener?.let {
                    val nameView = view as ColumnNameView
                    // Compares the displayed text with the trimmed edit text and reports only a
                    // real change, passing the trimmed value; nothing is reported if the display
                    // text is null.
                    nameView.displayView.text?.let { oldText ->
                        val newText = nameView.editView.text.toString().trim()
                        if (oldText.toString() != newText) {
                            it.onNameChanged(columnRecord, newText, nameView)
                        }
                    }
                }
            }
        })

        val columnType = ColumnType.fromColumn(columnRecord)
        // When disableTypeChange is true, every ColumnType is offered; otherwise usedSystemTypes
        // is used, which stays null if setUsedSystemTypes was never called.
        val adapterContainer = if (disableTypeChange) listOf(*ColumnType.values()) else usedSystemTypes
        columnTypeView.setSelectedOption(columnType, adapterContainer, isMultiPicklistEnabled, null)
        columnTypeView.setOnEditSwitchListener(object : EditOnTouchView.OnEditSwitchListener {
            override fun onSwitchedToEdit(view: EditOnTouchView<*, *>) {
                isInEditMode = true
                onEditSwitchListener?.onSwitchedToEdit(view)
            }

            override fun onSwitchedToView(view: EditOnTouchView<*, *>) {
                isInEditMode = false
            }
        })
        // The chosen item is cast to ColumnType before it is forwarded; returning true marks the
        // choice as handled.
        columnTypeView.setOnItemChosenListener { _, _, _, _, item ->
            onColumnChangedListener?.onTypeSelected(columnRecord, item as ColumnType)
            true
        }
    }

    internal fun setPosition(position: Int) {
        this.position = position
    }

    internal fun setOnEditSwitchListener(editSwitchListener: EditOnTouchView.OnEditSwitchListener?) {
        onEditSwitchListener = editSwitchListener
    }

    inner class EditableGestureListener(val m_view: EditOnTouchView<*, *>) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true keeps the detector following the gesture so it can later report taps and
         * long presses.
         */
        override fun onDown(e: MotionEvent): Boolean {
            onChangedListListener?.onTapped()
            return true
        }

        /**
         * Fires only once the tap cannot become a double tap. It opens the editor and stretches
         * the row to MATCH_PARENT so the editing view has room.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            m_view.switchToEdit()
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            requestLayout()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            performLongClick()
        }
    }

    /**
     * The down event is never intercepted, so the children still receive it, but the row detector
     * is given it too (except in edit mode) so it registers onDown. A move past touchSlop claims
     * the gesture, which sends the remaining events to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                isInterceptingScrolling = false
                if (!isInEditMode) {
                    rowTouchDetector.onTouchEvent(ev)
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (isInterceptingScrolling) {
                    return true
                }
                val diffX = Math.abs(ev.x - downX)
                if (diffX > touchSlop) {
                    isInterceptingScrolling = true
                    return true
                }
                return false
            }
            else -> return false
        }
    }

    /**
     * Consumes every event so the moves that follow an interception reach the row detector, where
     * they are recognised as scroll or fling.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        rowTouchDetector.onTouchEvent(ev)
        return true
    }

    private inner class RowGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            scrollingInProgress = false
            onChangedListListener?.onTapped()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            scrollHorizontal()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            scrollHorizontal()
            return true
        }

        /**
         * Whether the gesture is a scroll or a fling, only the first callback of the gesture
         * reports the drag with this row's position.
         */
        private fun scrollHorizontal() {
            if (!scrollingInProgress) {
                scrollingInProgress = true
                onChangedListListener?.onDraggingHorizontally(position)
            }
        }
    }

    companion object {
        private const val MIN_ROW_HEIGHT_IN_DIPS = 53
    }
}
