/*
 * Hosts a map with a pin overlaid on it and a LocationToolbar, relays toolbar clicks to a
 * delegate, and sizes the toolbar and the pin margin for the current orientation. The host passes
 * its lifecycle to the map through the on…Map methods and calls initView once to size the views
 * and request the map. It calls raisePin and dropPin to animate the pin.
 */
package com.cytefen.android.activity.location.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.cytefen.android.R
import com.cytefen.android.util.ScreenUtil

class LocationView : FrameLayout {

    interface LocationDelegate {
        fun onSelect()
        fun onCancel()
        fun onGpsClicked()
    }

    private var delegate : LocationDelegate? = null

    /**
     * Both toolbar heights are read once at construction, so toolbarHeight can pick one on each
     * call.
     */
    private val portraitToolbarHeight = resources.getDimensionPixelSize(R.dimen.location_toolbar_height)
    private val landscapeToolbarHeight = resources.getDimensionPixelSize(R.dimen.location_toolbar_height_landscape)
    private val pinHeight = resources.getDimensionPixelSize(R.dimen.location_pin_height)
    private val pinShadowHeight = resources.getDimensionPixelSize(R.dimen.location_pin_shadow_height)
    private val pinRiseHeight = resources.getDimension(R.dimen.location_pin_rise_height)

    private val mapView: MapView
    private val mapPinContainer: ViewGroup
    private val locationToolbar: LocationToolbar
    private val raisePinAnimation: ObjectAnimator
    private val dropPinAnimation: ObjectAnimator

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_location, this, true)

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true

        clipChildren = false

        mapView = findViewById(R.id.map_view)
        mapPinContainer = findViewById(R.id.map_pin_container)

        locationToolbar = findViewById(R.id.location_toolbar)
        // The toolbar handler is bound once here and reads delegate only at click time, so
        // setDelegate can replace or clear the delegate later.
        locationToolbar.setToolbarActionHandler(object : LocationToolbar.ToolbarActionHandler {
            override fun onSelect() {
                delegate?.onSelect()
            }
            override fun onCancel() {
                delegate?.onCancel()
            }
            override fun onGpsClicked() {
                delegate?.onGpsClicked()
            }
        })

        val mapPin = findViewById<View>(R.id.map_pin) as ImageView
        // Both animators move the pin's vertical translation, not its layout position, so the
        // margin set by centerPin is left as it is.
        val mapPinTop = View.TRANSLATION_Y
        // Given a single value, the animator reads its start from the pin's current translation
        // when it starts. With auto-cancel set, starting it stops any other animator on the same
        // target and property.
        raisePinAnimation = ObjectAnimator.ofFloat(mapPin, mapPinTop, -pinRiseHeight).apply {
            setAutoCancel(true)
            duration = 100
        }
        // This animation starts explicitly at the raised offset, so every drop bounces from
        // -pinRiseHeight down to 0.
        dropPinAnimation = ObjectAnimator.ofFloat(mapPin, mapPinTop, -pinRiseHeight, 0f).apply {
            setAutoCancel(true)
            duration = 300
            interpolator = BounceInterpolator()
        }
    }

    /**
     * Equals the current toolbar height, so the value follows the orientation.
     */
    val mapOffsetBottom: Int
        get() {
            return toolbarHeight
        }

    private val toolbarHeight: Int
        get() {
            return if (ScreenUtil.isLandscape(context)) landscapeToolbarHeight else portraitToolbarHeight
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateToolbarHeight()
        centerPin()
    }

    fun setDelegate(locationDelegate : LocationDelegate?) {
        delegate = locationDelegate
    }

    fun setLocationText(locationText: String) {
        locationToolbar.setLocationText(locationText)
    }

    fun raisePin() {
        // end() snaps a running drop to translation 0, and the raise then starts from there.
        dropPinAnimation.end()
        raisePinAnimation.start()
    }

    fun dropPin() {
        raisePinAnimation.end()
        dropPinAnimation.start()
    }

    /**
     * Sizing happens before the map is requested, and the callback arrives later through
     * getMapAsync.
     */
    fun initView(callback: OnMapReadyCallback) {
        updateToolbarHeight()
        centerPin()
        initMap(callback)
    }

    fun initMap(callback: OnMapReadyCallback) {
        mapView.getMapAsync(callback)
    }

    fun onCreateMap() {
        mapView.onCreate(null)
    }

    fun onStartMap() {
        mapView.onStart()
    }

    fun onResumeMap() {
        mapView.onResume()
    }

    fun onPauseMap() {
        mapView.onPause()
    }

    fun onStopMap() {
        mapView.onStop()
    }

    fun onDestroyMap() {
        mapView.onDestroy()
    }

    fun updateToolbarHeight() {
        // updates toolbar height based on portrait or landscape
        val lp = locationToolbar.layoutParams as LayoutParams
        lp.height = toolbarHeight
        locationToolbar.layoutParams = lp
    }

    fun centerPin() {
        val lp = mapPinContainer.layoutParams as LayoutParams
        // Each term is halved with integer division, so odd sizes lose a fraction. For example, a
        // toolbar of 57, a pin of 48 and a shadow of 9 give 28 + 24 + 4 = 56.
        lp.bottomMargin = toolbarHeight / 2 + pinHeight / 2 + pinShadowHeight / 2
        mapPinContainer.layoutParams = lp
    }
}
