/*
 * Extends the Material floating action button so that a second view can act as its hit box, and so
 * that its elevation changes with its enabled state. A hit box set through setHitBoxView sends its
 * clicks to this button's performClick and follows this button's visibility. The forwarding click
 * listener is attached when the button is attached to a window and cleared when it is detached.
 * While the button is disabled, an optional touch listener sees touch events first. The two
 * elevation values are read from styled attributes during construction.
 */
package com.cytefen.android.ux

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CytefenFloatingActionButton(context: Context, attrs: AttributeSet?) :
    FloatingActionButton(context, attrs) {

    private var elevation: Float = 0F
    private var disabledElevation: Float = 0F
    private var hitboxView: View? = null
    private var touchListenerWhenDisabled: View.OnTouchListener? = null

    /**
     * This block runs after the two elevation fields are set to 0 above, so the values read from
     * attributes are not overwritten by those initializers.
     */
    init {
        init(context, attrs)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        hitboxView?.setVisibility(visibility)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This applies only while disabled. If the listener returns true, the event is consumed
        // here. If it returns false or no listener is set, the normal superclass handling runs.
        if (!isEnabled &&
            touchListenerWhenDisabled != null &&
            touchListenerWhenDisabled!!.onTouch(this, event)
        ) {
            return true
        }

        return super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        hitboxView?.setOnClickListener { performClick() }
    }

    override fun onDetachedFromWindow() {
        hitboxView?.setOnClickListener(null)
        super.onDetachedFromWindow()
    }

    /**
     * The text goes only to the content description, and the superclass tooltip is never set.
     */
    override fun setTooltip(tooltip: CharSequence?) {
        setContentDescription(tooltip)
    }

    fun setHitBoxView(hitBox: View) {
        // Clears the forwarding on any previous hit box so it stops clicking this button. The new
        // view is then wired at once, whether or not this button is attached.
        hitboxView?.setOnClickListener(null)
        hitBox.setOnClickListener { performClick() }
        hitBox.setVisibility(visibility)
        hitboxView = hitBox
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Example: with an elevation of 6dp and a disabledElevation of 0, disabling removes the
        // shadow and enabling again restores 6dp.
        setElevation(if (enabled) elevation else disabledElevation)
    }

    fun setOnTouchListenerWhenDisabled(touchListener: View.OnTouchListener?) {
        touchListenerWhenDisabled = touchListener
    }

    /**
     * Both elevations stay 0 when attrs is null or the attribute is absent. Unset values fall back
     * to Widget_Cytefen_FloatingActionButton.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CytefenFloatingActionButton,
                defStyleAttr,
                R.style.Widget_Cytefen_FloatingActionButton
            )

            elevation = a.getDimension(R.styleable.CytefenFloatingActionButton_elevation, 0f)
            disabledElevation = a.getDimension(R.styleable.CytefenFloatingActionButton_disabledElevation, 0f)

            a.recycle()
        }
    }
}
