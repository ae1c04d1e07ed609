/*
 * Shows a map with a fixed pin and lets the user pan the map to choose a point, then passes the
 * camera's target to a LocationResultListener on select, or a cancel otherwise. The host calls
 * onCreate to supply owner and host, createView to build the LocationView with a delegate, then
 * onStart, which registers the lifecycle observer and runs initView. initView picks the starting
 * point, which is the listener's initialLocation or else a fallback at continent zoom with a
 * pending pan to the device, and asks the view for the map. Once the map is ready, camera
 * listeners keep selectedLocation and currentMapZoom in step with the camera. A check of the
 * location service and the location permission leads to requestGpsLocation, which may move the
 * camera to the device's last known fix.
 */
package com.cytefen.android.activity.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.cytefen.android.activity.location.ui.LocationView
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.model.LocationData
import com.cytefen.android.framework.model.toFormattedString
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents

/**
 * Lets a user pick a specific latitude/longitude location from a Google Map.
 */
class LocationController(private val _listener: LocationResultListener) : ViewController, ViewControllerWithExtras,
    ViewControllerWithPermissions {

    /**
     * Set when the camera should move to the device location once it is known: at start with no
     * initial location, or after the GPS button. Cleared on permission denial and once
     * requestGpsLocation finds the permission granted.
     */
    private var pendingPanToPhysicalLocation = false
    private var owner: CytefenActivity? = null
    private var host: ViewControllerHost? = null
    /**
     * Assigned only in the map-ready callback, so code that uses it must run after that callback;
     * onConfigurationChanged checks isInitialized first.
     */
    private lateinit var map: GoogleMap
    /**
     * Starts as the initial or fallback location and is then overwritten by camera moves and by a
     * device fix; the select action reports this value.
     */
    private lateinit var selectedLocation: LatLng
    /**
     * True from a gesture-started camera move until the next idle, so only a user drag raises and
     * drops the pin, not a programmatic camera move.
     */
    private var gesturePanInProgress = false
    private var currentMapZoom = CameraZoom.STREETS.level
    /**
     * Ensures MAP_PIN_MOVED is reported at most once per controller instance.
     */
    private var userHasNotMovedPinYet: Boolean = true
    private var physicalLocationProvider: FusedLocationProviderClient? = null

    private var view: LocationView? = null
    /**
     * Checked by both finishing methods and by the last-location listener so that callbacks
     * arriving after teardown do nothing.
     */
    private var isDestroyed = false
    /**
     * Decides in requestGpsLocation whether the camera animates or jumps.
     */
    private var isMapLoaded = false

    /**
     * The activity getter dereferences owner, so onCreate must already have run.
     */
    override fun createView(parent: ViewGroup): View {
        view = LocationView(activity)
        view!!.setDelegate(createLocationViewDelegate())
        return view!!
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner
        this.host = host
    }

    /**
     * createView must have run first, because initView dereferences view. initView also sets
     * selectedLocation before the map callback reads it.
     */
    override fun onStart() {
        registerLifecycleObserver()
        initView()
    }

    /**
     * onDestroyPreAnimation casts owner to unregister the observer, so it must run before owner is
     * cleared here.
     */
    override fun onDestroy(isResumable: Boolean) {
        this.owner = null
        this.host = null
        this.view = null
    }

    /**
     * Detaching the delegate stops view clicks from reaching this controller.
     */
    override fun onDestroyPreAnimation() {
        unregisterLifecycleObserver()
        physicalLocationProvider = null
        if (view != null) {
            view!!.setDelegate(null)
        }
        isDestroyed = true
    }

    /**
     * Always reports a cancel and returns true.
     */
    override fun onBackPressed(): Boolean {
        finishWithoutSelectingLocation()
        return true
    }

    override fun onActionBarUpdate(): ActionBarState {
        val builder = ActionBarState.Builder()
        builder.setVisibility(false)
        return builder.create()
    }

    /**
     * Only request 401 with RESULT_OK re-runs the check. A cancelled dialog or any other code
     * leaves the camera where it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // After resolving "location service disabled" from the dialog, user returns here.
            requestCode == 401 && resultCode == Activity.RESULT_OK -> {
                checkLocationServiceEnabledAndRequestGpsLocation()
            }
        }
    }

    /**
     * Returns true only for the location permission. Granting it re-runs the service check, which
     * leads to requestGpsLocation.
     */
    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        return when (permission) {
            Permitter.PERMISSION_REQUEST_LOCATION -> {
                checkLocationServiceEnabledAndRequestGpsLocation()
                true
            }
            else -> false
        }
    }

    /**
     * Drops the pending pan and re-centers on selectedLocation at the current zoom. For example,
     * with no initial location this is the fallback point at CONTINENT zoom.
     */
    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        if (permission == Permitter.PERMISSION_REQUEST_LOCATION) {
            pendingPanToPhysicalLocation = false
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, currentMapZoom))
        }
    }

    /**
     * Handled exactly like a denial.
     */
    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        onPermissionsDenied(permission, requestInfo)
    }

    /**
     * Reapplies padding from the view's current mapOffsetBottom, then re-centers on
     * selectedLocation so the chosen point stays at the camera target after the layout changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!::map.isInitialized) return
        updateMapViewport()
        panToSelectedLocation()
    }

    /**
     * Builds a search URI whose query is "latitude,longitude" from selectedLocation. The listener
     * then gets onLocationSelected followed by finish, in that order.
     */
    fun selectLocationAndFinish() {
        if (isDestroyed) {
            return
        }

        val locationString = selectedLocation.toUniversalGoogleMapsUri()
        val locationData = LocationData(selectedLocation, locationString)

        _listener.onLocationSelected(locationData)
        _listener.finish()
    }

    /**
     * Calls onCancel and then finish; after teardown, repeated calls do nothing.
     */
    fun finishWithoutSelectingLocation() {
        if (isDestroyed) {
            return
        }

        _listener.onCancel()
        _listener.finish()
    }

    /**
     * Without an initial location, starts at FALLBACK_MAP_LOCATION at CONTINENT zoom and flags a
     * pan to the device.
     */
    private fun initView() {
        var location = _listener.initialLocation

        if (location == null) {
            location = FALLBACK_MAP_LOCATION
            pendingPanToPhysicalLocation = true
            currentMapZoom = CameraZoom.CONTINENT.level
        }

        selectedLocation = location

        // The map callback reads selectedLocation and currentMapZoom, so both are set before this
        // call.
        view!!.initView(createMapReadyCallback())
    }

    /**
     * Each action reports a metrics event before acting. The GPS action sets the pending pan so
     * that the next device fix moves the camera.
     */
    fun createLocationViewDelegate(): LocationView.LocationDelegate {
        return object : LocationView.LocationDelegate {
            override fun onSelect() {
                MetricsEvents.makeUIAction(Action.LOCATION_SELECTED).report()
                selectLocationAndFinish()
            }

            override fun onCancel() {
                MetricsEvents.makeUIAction(Action.LOCATION_CANCELLED).report()
                finishWithoutSelectingLocation()
            }

            override fun onGpsClicked() {
                MetricsEvents.makeUIAction(Action.CURRENT_LOCATION_TAPPED).report()
                pendingPanToPhysicalLocation = true
                checkLocationServiceEnabledAndRequestGpsLocation()
            }
        }
    }

    /**
     * Padding is set before the first camera move, so the start point is centered within the
     * padded area. The service check then starts, and the built-in my-location button is switched
     * off.
     */
    fun createMapReadyCallback(): OnMapReadyCallback {
        return OnMapReadyCallback {
            map = it

            updateMapViewport()

            it.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, currentMapZoom))
            checkLocationServiceEnabledAndRequestGpsLocation()

            it.uiSettings.isMyLocationButtonEnabled = false

            // Raise the pin while the user drags the map.
            it.setOnCameraMoveStartedListener { reason ->

                when (reason) {
                    GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> print("DEBUG_REASON_API_ANIMATION")
                    GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION -> print("DEBUG_REASON_DEVELOPER_ANIMATION")
                    // Only user gestures raise the pin and set gesturePanInProgress.
                    GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE -> {
                        if (userHasNotMovedPinYet) {
                            MetricsEvents.makeUIAction(Action.MAP_PIN_MOVED).report()
                            userHasNotMovedPinYet = false
                        }
                        gesturePanInProgress = true
                        view?.raisePin()
                    }
                }
            }

            // While the camera moves, selectedLocation follows its target so the label updates
            // live.
            it.setOnCameraMoveListener {
                selectedLocation = map.cameraPosition.target
                view?.setLocationText(selectedLocation.toFormattedString())
            }

            it.setOnCameraIdleListener {
                // Idle follows every move, but the pin is dropped only if a gesture raised it.
                if (gesturePanInProgress) {
                    view?.dropPin()
                    gesturePanInProgress = false
                }

                // Refresh zoom and location once the camera has settled.
                currentMapZoom = map.cameraPosition.zoom
                selectedLocation = map.cameraPosition.target
                view?.setLocationText(selectedLocation.toFormattedString())
            }

            it.setOnMapLoadedCallback {
                isMapLoaded = true
            }
        }
    }

    /**
     * Passes the current pendingPanToPhysicalLocation and always asks for the cached location. If
     * the service is off and cannot be resolved, nothing happens.
     */
    fun checkLocationServiceEnabledAndRequestGpsLocation() {
        // 401 is the request code answered in onActivityResult.
        checkLocationServiceEnabled(this.activity, 401) { locationEnabled ->
            if (locationEnabled) {
                requestGpsLocation(pendingPanToPhysicalLocation, true)
            }
        }
    }

    /**
     * Does nothing when host is null, and nothing more when obtainPermissions returns false, in
     * which case the pending pan stays set. It uses map, so it requires the map-ready callback to
     * have run.
     */
    @SuppressLint("MissingPermission")
    fun requestGpsLocation(shouldPanToCurrentLocation: Boolean, useCachedLocation: Boolean) {
        host?.let { host ->
            val locationPermitGranted = host.obtainPermissions(Permitter.PERMISSION_REQUEST_LOCATION, null)

            if (locationPermitGranted) {
                // The client is created once and then reused until teardown clears it.
                if (physicalLocationProvider == null) {
                    physicalLocationProvider = LocationServices.getFusedLocationProviderClient(activity)
                }

                // Enable blue dot 'my location' indicator.
                map.isMyLocationEnabled = true

                if (useCachedLocation) {

                    // lastLocation completes asynchronously and may yield null, which the listener
                    // skips. selectedLocation is replaced even when no pan is requested.
                    val lastLocationRequest = physicalLocationProvider?.lastLocation
                    lastLocationRequest?.addOnSuccessListener addOnSuccessListener@{ currentLocation ->
                        if (currentLocation == null || isDestroyed) {
                            return@addOnSuccessListener
                        }
                        selectedLocation = LatLng(currentLocation.latitude, currentLocation.longitude)

                        if (shouldPanToCurrentLocation) {
                            // Animates only after the map has loaded and jumps instantly before
                            // that, both at STREETS zoom.
                            if (isMapLoaded) {
                                map.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, CameraZoom.STREETS.level))
                            } else {
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLocation, CameraZoom.STREETS.level))
                            }
                        }
                    }
                }

                // Cleared straight away, before the fix arrives; the listener relies on the
                // captured shouldPanToCurrentLocation instead.
                pendingPanToPhysicalLocation = false
            }
        }
    }

    /**
     * Forwards each activity lifecycle event to the map view, null-safe after onDestroy. When the
     * observer is added in onStart, androidx Lifecycle replays the events up to the current state.
     */
    private val activityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            view?.onCreateMap()
        }

        override fun onStart(owner: LifecycleOwner) {
            view?.onStartMap()
        }

        override fun onResume(owner: LifecycleOwner) {
            view?.onResumeMap()
        }

        override fun onPause(owner: LifecycleOwner) {
            view?.onPauseMap()
        }

        override fun onStop(owner: LifecycleOwner) {
            view?.onStopMap()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            view?.onDestroyMap()
        }
    }

    /**
     * Bottom padding comes from the view's mapOffsetBottom, or 0 without a view, and shifts the
     * camera's center point above that offset.
     */
    fun updateMapViewport() {
        map.setPadding(0, 0, 0, view?.mapOffsetBottom ?: 0)
    }

    fun panToSelectedLocation() {
        map.moveCamera(CameraUpdateFactory.newLatLng(selectedLocation))
    }

    /**
     * Throws if owner is null, which is the case before onCreate and after onDestroy.
     */
    private val activity: AppCompatActivity
        get() {
            return owner!!.activity
        }

    fun registerLifecycleObserver() {
        (owner as LifecycleOwner).lifecycle.addObserver(activityLifecycleObserver)
    }

    fun unregisterLifecycleObserver() {
        (owner as LifecycleOwner).lifecycle.removeObserver(activityLifecycleObserver)
    }

    /**
     * A null initialLocation makes initView use the fallback point; onCancel is a no-op unless
     * overridden.
     */
    interface LocationResultListener {
        val initialLocation: LatLng?

        fun finish()

        fun onCancel() {
        }

        fun onLocationSelected(location: LocationData)
    }

    companion object {
        @JvmField
        val FALLBACK_MAP_LOCATION: LatLng = MIDDLE_OF_AMERICA
    }
}
