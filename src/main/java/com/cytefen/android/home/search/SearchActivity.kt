/*
 * Runs search inside a NavHostFragment whose graph starts at the search destination. The start
 * intent's extras become that destination's arguments: the item, an optional query and an optional
 * WorkApp scope. Each destination change hides the keyboard, shows or hides the action bar and
 * sets fullscreen and portrait lock from per-destination rules. Permission results go to the base
 * class first and then to every listener registered through PermitterListenerRegistrar. The home
 * component has to exist before super.onCreate runs.
 */
package com.cytefen.android.home.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.navigation.fragment.NavHostFragment
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.R
import com.cytefen.android.home.common.PermitterListenerRegistrar
import com.cytefen.android.home.common.configureActivityWindow
import com.cytefen.android.home.di.HomeComponent
import com.cytefen.android.home.di.HomeComponentFactory
import com.cytefen.android.home.di.HomeComponentProvider
import com.cytefen.android.util.KeyboardUtil

/**
 * Hosts search, either on its own or scoped to a WorkApp.
 */
class SearchActivity : CytefenActivityBase(), HomeComponentProvider, PermitterListenerRegistrar {
    companion object {

        /**
         * Creates simple start intent for searching within the given item.
         */
        fun getStartIntent(context: Context, itemId: CytefenItemId, query: String?): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            // The cast throws ClassCastException if CytefenItemId is not Parcelable. The key
            // must match the nav argument name, because the intent extras become the start
            // destination's arguments.
            intent.putExtra("item", itemId as Parcelable)
            // The query extra is added only when non-null, so a null query leaves the argument
            // absent rather than present with a null value.
            query?.let {
                intent.putExtra("query", query)
            }
            return intent
        }

        /**
         * Creates full start intent, which additionally carries the WorkApp scope.
         */
        fun getStartIntentForWorkApps(
            context: Context,
            itemId: CytefenItemId,
            query: String?,
            manifest: WorkAppData.Manifest,
            page: WorkAppData.Page,
            persona: WorkAppData.Persona,
            isPreview: Boolean
        ): Intent {

            // Reuses the simple intent so item and query keep the same keys. The "workapp_scope"
            // key matches the one the search directions write.
            val intent = getStartIntent(context, itemId, query)
            intent.putExtra("workapp_scope", WorkAppScopeArgument(manifest, page, persona, isPreview))
            return intent
        }
    }

    /**
     * Assigned in onCreate only when the application supplies a component; if it never does,
     * reading this throws UninitializedPropertyAccessException.
     */
    override lateinit var homeComponent: HomeComponent
    private lateinit var navHostFragment: NavHostFragment
    /**
     * Because this is a HashSet, registering the same listener twice keeps one entry, and
     * notification order is not fixed.
     */
    private val permitterListeners = HashSet<Permitter.Listener>()

    /**
     * Creates the search activity. Without a home component the activity is finished and restarted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws ClassCastException if the application does not implement HomeComponentFactory.
        val homeComponent = (application as HomeComponentFactory).createHomeComponent()
        if (homeComponent != null) {
            // Set before super.onCreate so the component is already available to anything that
            // looks it up during that call.
            this.homeComponent = homeComponent
            super.onCreate(savedInstanceState)
            setContentView(R.layout.search_activity)

            prepareNavController()
            prepareActionBar()
            return
        }
        // Passes null so no saved state or fragments are restored without a component, while still
        // making the required super.onCreate call.
        super.onCreate(null)
        finishAndRestart()
    }

    override fun reportMetricsScreen() {
        // no-op
    }

    private fun prepareActionBar() {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @Suppress("UnsafeCast")
    private fun prepareNavController() {
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val navInflater = navController.navInflater
        val homeGraph = navInflater.inflate(R.navigation.home_navigation)
        // Overrides the shared home graph's own start destination, so this activity always opens
        // on search.
        homeGraph.setStartDestination(R.id.search_dest)
        // Hands the intent extras to the start destination as its arguments; this is why the extra
        // keys must match the argument names.
        navController.setGraph(homeGraph, intent.extras)
        // The Navigation library also calls this listener at once for the current destination, so
        // the first screen gets its window setup too.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destination.id)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Makes the Up arrow act exactly like the back button instead of navigating to a parent
        // activity.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun addPermitterListener(listener: Permitter.Listener) {
        permitterListeners.add(listener)
    }

    override fun removePermitterListener(listener: Permitter.Listener) {
        permitterListeners.remove(listener)
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        // The base class handles the result first, then each registered listener receives it.
        super.onPermissionsGranted(permission, requestInfo)
        permitterListeners.forEach { it.onPermissionsGranted(permission, requestInfo) }

    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        super.onPermissionsDenied(permission, requestInfo)
        permitterListeners.forEach { it.onPermissionsDenied(permission, requestInfo) }
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        super.onPermissionsTooManyRequests(permission, requestInfo)
        permitterListeners.forEach { it.onPermissionsTooManyRequests(permission, requestInfo) }
    }

    /**
     * Hides the keyboard and updates the UI (full-screen, hiding/showing action bar and locking to portrait)
     * based on the new destination of the fragment.
     * @param destinationId the ID of the destination
     */
    private fun onDestinationChanged(destinationId: Int) {
        // If no view has focus, the keyboard is left as it is.
        currentFocus?.let { KeyboardUtil.hideKeyboardFromView(it)}
        // For example, barcode_search_dest hides the action bar and gets a fullscreen,
        // portrait-locked window; every other destination shows the bar and has neither setting.
        if (destinationId.shouldShowActionBar()) {
            supportActionBar?.show()
            supportActionBar?.setHomeButtonEnabled(true)
        } else {
            supportActionBar?.hide()
        }
        configureActivityWindow(this, destinationId.shouldShowFullscreen(), destinationId.shouldLockPortrait())
    }
}
