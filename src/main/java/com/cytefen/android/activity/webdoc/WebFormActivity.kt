/*
 * Hosts a single WebFormController inside a plain FrameLayout, driven through a view-controller
 * switcher that also receives menu, back and activity-result events. onCreate injects dependencies
 * and reads the publish key and optional query string from the launching intent. It then builds
 * the host and switcher and calls startController, which pushes the controller on top with a
 * presenter that adds or removes its root view. The switcher is shared state that the later
 * callbacks dereference with !!. The companion builds the launching intent and, when a recents
 * repository is given, records the access in a coroutine.
 */
package com.cytefen.android.activity.webdoc

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.base.initFromState
import com.cytefen.android.activity.form.WebFormController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherWithOverflowMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.home.settings.buildFeedbackFormUrl
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.util.UriUtil
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This activity displays web forms using ViewControllerSwitcherWithOverflowMenu.
 */
class WebFormActivity : SessionActivity() {
    /**
     * Filled by the session component in onCreate; if that component is null, nothing is injected
     * and this stays uninitialized.
     */
    @Inject
    lateinit var homeRepository: HomeRepository

    private lateinit var publishKey: String

    private var queryString: String? = null

    private var viewControllerSwitcher: ViewControllerSwitcherBase? = null
    private var viewControllerHost: ViewControllerHost? = null
    private lateinit var container: ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        val sessionComponent = (applicationContext as Cytefen).sessionComponent
        sessionComponent?.inject(this)

        super.onCreate(savedInstanceState)
        // When the base class reports it is not initialized, setup stops here and the switcher
        // stays null; onDestroy's null check covers that path.
        if (!super.isInitialized()) {
            return
        }

        // A missing publish key throws instead of loading a form with no key.
        publishKey = intent.getStringExtra(INTENT_PUBLISH_KEY_KEY) ?: throw IllegalStateException()
        // May be null; it is passed to the controller unchanged.
        queryString = intent.getStringExtra(INTENT_QUERY_STRING_KEY)

        ApptentiveEngagement.FORM_OPENED.report()

        container = FrameLayout(this)
        setContentView(container)
        // ViewHostImpl delegates everything to DefaultViewControllerHost except
        // invalidateActionBar.
        viewControllerHost = ViewHostImpl(DefaultViewControllerHost(this))
        viewControllerSwitcher = ViewControllerSwitcherWithOverflowMenu(this, viewControllerHost!!)
        // Must run after the switcher is assigned, because startController and its presenter read
        // viewControllerSwitcher.
        startController(savedInstanceState, container)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewControllerSwitcher!!.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Any controller already on the switcher is cleared first, so a second call replaces the form
     * rather than stacking another one.
     */
    fun startController(savedInstanceState: Bundle?, parentView: ViewGroup) {
        val presenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup = parentView

            // The below argument is ignored; the root is simply appended to parentView.
            override fun installView(root: View, below: View?) {
                parentView.addView(root)
            }

            // Removal is immediate, so the switcher's completion callback fires synchronously.
            override fun uninstallView(root: View, below: View?, callback: ViewControllerSwitcherBase.UninstallViewListener) {
                parentView.removeView(root)
                callback.onDone()
            }

            // Only a controller that implements WithActionBarController supplies a toolbar; for
            // any other controller the support action bar is left as it is.
            override fun invalidateAccessoryViews() {
                val activeController = viewControllerSwitcher!!.activeController
                if (activeController is WithActionBarController) {
                    val toolbar = (activeController as WithActionBarController).toolbar
                    setSupportActionBar(toolbar)
                }
            }
        }

        if (viewControllerSwitcher!!.activeController != null) {
            viewControllerSwitcher!!.clearAll()
        }

        // Throws if the base activity has no session at this point.
        val session = session!!
        val controller = WebFormController(
            publishKey,
            queryString,
            session,
            homeRepository,
            object : WebFormController.Callback {
                // Closing from the controller finishes the whole activity.
                override fun close() {
                    finish()
                }
            })
        // The saved state is handed to the switcher together with the new controller.
        viewControllerSwitcher!!.addOnTop(controller, presenter, savedInstanceState)
    }

    inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {
        override fun invalidateActionBar() {
            val actionBar = supportActionBar
            // The action bar is rebuilt from the switcher's state only when a controller is active
            // and a support action bar exists; otherwise the call does nothing.
            if (viewControllerSwitcher!!.activeController != null && actionBar != null) {
                actionBar.initFromState(this@WebFormActivity.activity, viewControllerSwitcher!!.onActionBarUpdate())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        viewControllerSwitcher!!.onCreateOptionsMenu(menu)
        // Returning true keeps the menu shown whatever the switcher added to it.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        viewControllerSwitcher!!.onPrepareOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The switcher gets the first chance at the item. Unhandled items fall through: the Up
        // button finishes the activity, and any other item returns false.
        var handled = viewControllerSwitcher!!.onOptionsItemSelected(item)
        if (!handled) {
            handled = true
            when (item.itemId) {
                android.R.id.home -> finish()
                else -> handled = false
            }
        }
        return handled
    }

    override fun onBackPressed() {
        // The default back behavior runs only when the switcher returns false.
        if (!viewControllerSwitcher!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The switcher is null when onCreate returned early, so clearing is skipped in that case.
        if (viewControllerSwitcher != null) {
            viewControllerSwitcher!!.clearAll()
        }

        super.onDestroy()
    }

    /**
     * Left empty, so this screen reports nothing through the base metrics hook.
     */
    override fun reportMetricsScreen() {
    }

    companion object {
        /**
         * These extra keys are shared by showForm and onCreate; renaming one without the other
         * leaves onCreate unable to find the key and throwing.
         */
        private const val INTENT_PUBLISH_KEY_KEY = "publishKey"
        private const val INTENT_QUERY_STRING_KEY = "queryString"

        /**
         * Launches an activity for viewing a web form
         *
         * @param context     The context starting this activity
         * @param publishKey  The publish key used to specify which form to load in the web view
         * @param queryString The query string to be appended to the publish key, may be null
         */
        fun showForm(
            recentsRepository: RecentsRepository?,
            context: Context,
            publishKey: String,
            queryString: String?,
            coroutineScope: CoroutineScope
        ) {
            UriUtil.buildFormUri(null, publishKey, queryString)
            val intent = Intent(context, WebFormActivity::class.java)
            intent.putExtra(INTENT_PUBLISH_KEY_KEY, publishKey)
            intent.putExtra(INTENT_QUERY_STRING_KEY, queryString)
            context.startActivity(intent)
            // Recording is optional: with a null repository the form still opens, but no recent
            // entry is written.
            if (recentsRepository != null) {
                recordWebFormAccess(coroutineScope, recentsRepository, publishKey)
            }
        }

        /**
         * Opens the feedback web form (the one settings' FeedbackFragment hosts) in the browser,
         * for the older home's "Share beta feedback" row; fields it can't fill are left empty.
         */
        fun showBetaFormReport(context: Context) {
            // A null versionName becomes an empty string.
            val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            val url = buildFeedbackFormUrl("unknown", appVersion, "", "", "")
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun recordWebFormAccess(
            coroutineScope: CoroutineScope,
            recentsRepository: RecentsRepository,
            publishKey: String
        ) {
            // Launched in the caller's scope, so startActivity has already been called before the
            // recording runs, and the recording lasts only as long as that scope.
            coroutineScope.launch {
                // In recents, the form is identified by its publish key with the type "form".
                recentsRepository.recordAccess(CytefenItemId(publishKey, "form"))
            }
        }
    }
}
