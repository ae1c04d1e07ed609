/*
 * Shows one license request controller in its own activity and sends the activity's events to it.
 * A caller builds the start intent with an entry point label. onCreate injects dependencies,
 * checks for a session and sets up the toolbar. It then wraps the default host, creates the
 * controller from the factory with the session, the label and a finish callback, and places it on
 * the switcher. After setup, lifecycle, permission, key, touch, result and menu events pass
 * through the switcher. Back gestures and the up arrow close the activity.
 */
package com.cytefen.android.activity.send

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import com.cytefen.android.AppController
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.databinding.ActivityControllerWrapperBinding
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.metrics.Label
import javax.inject.Inject

class LicenseRequestActivity : CytefenActivityBase() {
    /**
     * Forwards every host call to defaultHost except invalidateActionBar, which turns on the up
     * arrow instead. The !! needs the support action bar to exist, which holds because onCreate
     * sets the toolbar before it builds the switcher.
     */
    inner class ViewHostImpl(defaultHost: ViewControllerHost) :
        ViewControllerHost by defaultHost {
        override fun invalidateActionBar() {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    companion object {
        fun getStartIntent(
            context: Context,
            entryPointLabel: Label
        ): Intent {
            // onCreate reads this extra back with getSerializable under the same key, so the key
            // string must stay the same in both places.
            return Intent(context, LicenseRequestActivity::class.java).putExtra("extra_entry_point_label", entryPointLabel)
        }
    }

    @Inject
    lateinit var licenseRequestControllerFactory : LicenseRequestControllerFactory

    private lateinit var licenseRequestController : LicenseRequestController

    private lateinit var viewControllerSwitcher : ViewControllerSwitcherBase

    override fun onCreate(savedInstanceState: Bundle?) {
        val applicationContext = getApplicationContext() as Cytefen
        // Injection runs first, so the factory is set before it is used below.
        applicationContext.sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        val session = AppController.getInstance().model.session
        // Returning here leaves both lateinit fields unset, which is why onDestroy checks
        // isInitialized.
        if (session == null) {
            finishAndRestart()
            return
        }

        val binding =  ActivityControllerWrapperBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        viewControllerSwitcher = ViewControllerSwitcherBase(this, ViewHostImpl(DefaultViewControllerHost(this)))
        // The !! throws if the activity starts without extras, so callers should start it with
        // getStartIntent. The lambda lets the controller close this activity itself.
        licenseRequestController = licenseRequestControllerFactory.create(session, intent.extras!!.getSerializable("extra_entry_point_label") as Label, { this@LicenseRequestActivity.finish() }, false)
        viewControllerSwitcher.addOnTop(licenseRequestController,
            ViewControllerSwitcherBase.RegenerativeViewPresenter(binding.controllerContainer))
        // From API 33 the callback goes on the platform dispatcher; earlier versions use an
        // OnBackPressedCallback tied to this activity's lifecycle. Both paths simply finish the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                OnBackInvokedCallback { finish() }
            )
        } else {
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }
            })
        }

    }

    override fun onDestroy() {
        // onCreate may have returned early without a session
        if (::licenseRequestController.isInitialized) {
            // The controller is torn down before the switcher clears its stack, and both steps run
            // before super.onDestroy.
            licenseRequestController.onDestroy(false)
        }
        if (::viewControllerSwitcher.isInitialized) {
            viewControllerSwitcher.clearAll()
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewControllerSwitcher.onConfigurationChanged(newConfig)
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsGranted(permission, requestInfo)
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        // The switcher hears of the denial before the base class handles it.
        viewControllerSwitcher.onPermissionsDenied(permission, requestInfo)
        super.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
        super.onPermissionsTooManyRequests(permission, requestInfo)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The switcher gets the first chance; the base class sees the key only if the switcher
        // returns false.
        return viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches reach the normal view dispatch only when the switcher does not consume them.
        return viewControllerSwitcher.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Here the base class runs first, unlike the permission callbacks.
        viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow is turned on by ViewHostImpl; routing it through onBackPressed gives it
            // the same finish behaviour as the back gesture.
            onBackPressed()
            return true
        } else {

            return viewControllerSwitcher.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // super is not called, so the switcher's return value alone decides whether a menu is
        // shown.
        return viewControllerSwitcher.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return viewControllerSwitcher.onPrepareOptionsMenu(menu)
    }

    override fun reportMetricsScreen() {
    }

}
