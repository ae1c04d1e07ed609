package com.cytefen.android.photo

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * [BrushView] is a [View] that allows drawing a stroke path using a brush.
 */

class BrushView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var bitmap: Bitmap
    private var canvas: Canvas
    private var previousEventX: Float = 0f
    private var previousEventY: Float = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    var drawableAreaBounds = RectF()

    /**
     * Must be set before the first touch event; an unset lateinit throws.
     */
    internal lateinit var listener: OnMarkupPathListener

    /**
     * Called when users start, cancel or finish the drawing action in [BrushView].
     */
    interface OnMarkupPathListener {
        /**
         * Called when user start drawing.
         */
        fun onMarkupPathStart()

        /**
         * Called when user finish drawing.
         *
         * @param path A [Path] object represents the path drawn by the [BrushView].
         * @param paint A [Paint] object represents the paint properties used when drawing the path.
         */
        fun onMarkupPathEnd(path: Path, paint: Paint)

        /**
         * Called when user cancel drawing.
         */
        fun onMarkupPathCancel()
    }

    init {
        paint.style = Paint.Style.STROKE
        // 5 dp from the system density: 5 px at density 1, 15 px at density 3.
        paint.strokeWidth = 5f * Resources.getSystem().displayMetrics.density
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)

        // 1x1 placeholder so bitmap and canvas exist before onSizeChanged supplies the real size.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // A new, empty bitmap on every size change; finished strokes reappear only after applyPath
        // redraws them.
        bitmap = Bitmap.createBitmap(w.coerceAtLeast(1), h.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        val clipCount = canvas.save()
        canvas.clipRect(drawableAreaBounds)

        canvas.drawBitmap(bitmap, matrix, null)
        canvas.drawPath(path, paint)

        canvas.restoreToCount(clipCount)
    }

    fun applyPath(paths: Collection<PathData>) {
        // Clears first so that paths dropped from the collection, such as undone ones, disappear.
        bitmap.eraseColor(Color.TRANSPARENT)

        val clipCount = canvas.save()
        canvas.clipRect(drawableAreaBounds)

        paths.forEach {
            canvas.drawPath(it.path, it.paint)
        }

        canvas.restoreToCount(clipCount)
        invalidate()
    }

    /**
     * Set the pen color
     *
     * @param color The color of the pen.
     */
    fun setPenColor(color: Int) {
        paint.color = color
    }

    // Just mimicking drawing on a Canvas here: we process each pair of points/events and make them smooth
    // using quadTo to compute the midpoint for drawing. This isn't perfect, but works well.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.findPointerIndex(activePointerId)
                // Only the pointer that started the stroke ends it; another finger lifting leaves
                // the stroke open.
                if (pointerIndex == event.actionIndex) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID
                    val x = event.getX(pointerIndex)
                    val y = event.getY(pointerIndex)
                    path.lineTo(x, y)
                    val clipCount = canvas.save()
                    canvas.clipRect(drawableAreaBounds)
                    // The finished stroke is drawn into the bitmap, clipped to drawableAreaBounds,
                    // before the live path is reset.
                    canvas.drawPath(path, paint)
                    canvas.restoreToCount(clipCount)
                    // The listener gets copies because path is reset next and the pen color can
                    // change later.
                    listener.onMarkupPathEnd(Path(path), Paint(paint))
                    path.reset()
                }
            }
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(event.actionIndex)
                val x = event.getX(event.actionIndex)
                val y = event.getY(event.actionIndex)
                path.moveTo(x, y)
                previousEventX = x
                previousEventY = y
                listener.onMarkupPathStart()
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex == event.actionIndex) {
                    val x = event.getX(pointerIndex)
                    val y = event.getY(pointerIndex)
                    // The previous point is the control point and the midpoint is the end: from
                    // (0,0) to (10,20) the curve ends at (5,10).
                    path.quadTo(previousEventX, previousEventY, (x + previousEventX) / 2, (y + previousEventY) / 2)
                    previousEventX = x
                    previousEventY = y
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                // Discards the live stroke; the bitmap is left untouched.
                path.reset()
                listener.onMarkupPathCancel()
            }
        }

        invalidate()

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }
}
