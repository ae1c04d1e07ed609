/*
 * Shows one view controller in a bare FrameLayout, built by the injected factory from the intent's
 * "url" and "needs_iframe" extras. The factory is injected in onCreate, and the container is
 * created there too. The controller is added once the window attaches, through a presenter that
 * puts views in the container and sets the active controller's toolbar as the support action bar.
 * Touch, back, menu and activity-result events go to the switcher first and fall back to the
 * activity's default handling. The switcher's host delegates to a default host, but it rebuilds
 * the action bar using the intent's "title" extra.
 */
package com.cytefen.android.activity.webdoc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.initFromState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherWithOverflowMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController

class ExternalUrlActivity : SessionActivity() {
    lateinit var container: FrameLayout
    /**
     * Built at field initialisation with this activity. The inner host reads
     * viewControllerSwitcher only when invalidateActionBar runs, so it never sees the field unset.
     */
    val viewControllerSwitcher = ViewControllerSwitcherWithOverflowMenu(
        this,
        ViewControllerHostImpl(DefaultViewControllerHost(this))
    )

    /**
     * Set by the session component in onCreate. If sessionComponent is null, injection is skipped
     * and the read in startExternalUrlController throws UninitializedPropertyAccessException.
     */
    lateinit var externalUrlControllerFactory: ExternalUrlControllerFactory

    companion object {
        /**
         * These extra keys must match the ones read in startExternalUrlController and
         * invalidateActionBar. A null title ends up as an empty action bar title.
         */
        fun createIntent(context: Context, url: String, title: String?, needsIframe: Boolean): Intent {
            val intent = Intent(context, ExternalUrlActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("needs_iframe", needsIframe)
            intent.putExtra("title", title)
            return intent
        }
    }

    /**
     * Injection runs before super.onCreate and before the container exists, so the factory is
     * ready before any controller is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        container = FrameLayout(this)
        setContentView(container)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        startExternalUrlController(container)
    }

    fun startExternalUrlController(parentView: FrameLayout) {
        val presenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup {
                return parentView
            }

            // viewToReplace is ignored, and each view is appended on top of the container's
            // existing children.
            override fun installView(view: View, viewToReplace: View?) {
                parentView.addView(view)
            }

            override fun uninstallView(
                view: View,
                viewBelow: View?,
                listener: ViewControllerSwitcherBase.UninstallViewListener
            ) {
                // The view is removed at once and the listener is told it is done straight away;
                // viewBelow is not used.
                parentView.removeView(view)
                listener.onDone()
            }

            override fun invalidateAccessoryViews() {
                val view = viewControllerSwitcher.activeController
                if (view is WithActionBarController) {
                    setSupportActionBar(view.toolbar)
                }
            }
        }

        // A missing "url" extra throws at the !! operator. A missing "needs_iframe" extra counts
        // as false.
        val viewController: ViewController = externalUrlControllerFactory.create(intent.getStringExtra("url")!!, intent.getBooleanExtra("needs_iframe", false))

        viewControllerSwitcher.addOnTop(viewController, presenter)
    }

    override fun onDestroy() {
        // Controllers are cleared while the activity is still alive, before the base teardown.
        viewControllerSwitcher.clearAll()
        super.onDestroy()
    }

    override fun reportMetricsScreen() {
        // no op
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the switcher returns true, the activity's own dispatch is skipped entirely.
        return viewControllerSwitcher.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!viewControllerSwitcher.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return viewControllerSwitcher.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The switcher alone decides the menu, and the activity's own onCreateOptionsMenu is never
        // called.
        return viewControllerSwitcher.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return viewControllerSwitcher.onPrepareOptionsMenu(menu)
    }

    /**
     * Ensure that invalidateActionBar is called on the viewControllerSwitcher as well
     * so that menus and actions will be rebuilt.
     */
    inner class ViewControllerHostImpl(defaultHost: ViewControllerHost) :
        ViewControllerHost by defaultHost {
        /**
         * Nothing happens if onActionBarUpdate returns null or there is no support action bar.
         * Otherwise the arrow, the title visibility and the title from the intent are applied
         * after initFromState, so they are the last values set.
         */
        override fun invalidateActionBar() {
            // Invoke each view controller to ask for updated state
            viewControllerSwitcher.onActionBarUpdate()?.let {
                this@ExternalUrlActivity.supportActionBar?.let { actionBar ->
                    actionBar.initFromState(this@ExternalUrlActivity, it)
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow)
                    actionBar.setDisplayShowTitleEnabled(true)
                    val title = this@ExternalUrlActivity.intent.getStringExtra("title")
                    actionBar.title = title ?: ""
                }
            }
        }
    }
}
