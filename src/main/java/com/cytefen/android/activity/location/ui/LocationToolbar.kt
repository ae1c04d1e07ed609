/*
 * Shows the current location text above select, cancel and GPS controls, and forwards their clicks
 * to one handler set from outside. After the layout is inflated, two constraint sets are captured:
 * one from the inflated children and one from the landscape layout resource. updateOrientation
 * switches between them at creation and on each configuration change.
 */
package com.cytefen.android.activity.location.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cytefen.android.R
import com.cytefen.android.util.ScreenUtil

class LocationToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Until a handler is set, clicks on the three controls do nothing, because each click listener
     * calls through a null-safe reference.
     */
    interface ToolbarActionHandler {
        fun onSelect()
        fun onCancel()
        fun onGpsClicked()
    }

    private val locationDisplayText: TextView

    private val selectButton : Button
    private val cancelButton : Button
    private val gpsButton : ImageView

    private var listener: ToolbarActionHandler? = null
    private var portraitConstraints = ConstraintSet()
    private var landscapeConstraints = ConstraintSet()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_location_toolbar, this, true)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        locationDisplayText = findViewById(R.id.location)
        selectButton = findViewById(R.id.select)
        cancelButton = findViewById(R.id.cancel)
        gpsButton = findViewById(R.id.gps)

        selectButton.setOnClickListener { listener?.onSelect() }
        cancelButton.setOnClickListener { listener?.onCancel() }
        gpsButton.setOnClickListener { listener?.onGpsClicked() }

        // This has to run after inflation, because it copies the constraints of the children that
        // now exist; cloning earlier would capture an empty set.
        portraitConstraints.clone(this)
        // Only constraints are read from this resource, and the views stay the ones inflated
        // above.
        landscapeConstraints.clone(context, R.layout.view_location_toolbar_landscape)

        updateOrientation()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateOrientation()
    }

    fun setToolbarActionHandler(handler: ToolbarActionHandler) {
        listener = handler
    }

    fun setLocationText(locationText: String) {
        locationDisplayText.text = locationText
    }

    /**
     * applyTo rewrites the constraints of the existing children by id, so both layouts have to use
     * the same view ids.
     */
    fun updateOrientation() {
        if (ScreenUtil.isLandscape(context)) {
            landscapeConstraints.applyTo(this)
        } else {
            portraitConstraints.applyTo(this)
        }
    }
}
