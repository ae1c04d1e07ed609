/*
 * Lets the user browse the sheet templates in a home container's gallery, name a new sheet and
 * create it, then returns the new sheet's locator and template details to the calling activity.
 * onCreate builds an image cache and a SheetTemplateViewModel, inflates the picker view and starts
 * the template load. The activity then reacts only through LiveData observers: template data fills
 * the view, progress flags show a spinner or dialog, and a created sheet finishes the activity
 * with RESULT_OK. A template tap opens a naming dialog, or for inline creation calls createSheet
 * directly. Child view controllers installed through the switcher get the first chance at back
 * presses and menu events.
 */
package com.cytefen.android.activity.newsheet

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.ActionBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.send.shouldStartLicenseRequestWorkflowForUser
import com.cytefen.android.activity.send.startLicenseRequiredActivityWorkflow
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Home
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.Session
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.SheetTemplate
import com.cytefen.android.model.SheetTemplateGallery
import com.cytefen.android.model.doLoad
import com.cytefen.android.model.doRefresh
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.model.remote.requests.SuspendingCallable
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.ImageCache
import com.cytefen.android.util.ImageCacheStore
import com.cytefen.android.util.MetricsUtil
import com.cytefen.android.util.SingleSourceLiveData

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Its object is a HomeContainer. It finishes with RESULT_OK plus "locator", "template_name" and
 * "template_id" extras on success, or with result code 4 after a template load error has been
 * handled.
 */
class SheetTemplatePickerActivity : ObjectInfoActivity<HomeContainer>() {
    /**
     * Starts as an empty Configuration. In onConfigurationChanged, updateFrom returns a bit mask
     * of the fields that differ from this copy and then stores the new values, so each call
     * compares against the previous configuration.
     */
    private val _lastConfiguration = Configuration()
    /**
     * Forwards action bar invalidation from child controllers to this activity, which asks the
     * active controller for its ActionBarState.
     */
    private val _viewControllerHost: DefaultViewControllerHost = object : DefaultViewControllerHost(this) {
        override fun invalidateActionBar() {
            this@SheetTemplatePickerActivity.invalidateActionBar()
        }
    }
    /**
     * Holds the stack of child controllers added by installChildController. Back, menu creation,
     * preparation and item clicks are offered to it before this activity handles them.
     */
    private val _viewControllerSwitcher = ViewControllerSwitcherBase(this, _viewControllerHost)

    /**
     * Created in onCreate and closed in onDestroy. If creation throws, the activity finishes and
     * the field stays null.
     */
    private var _imageCache: ImageCache? = null
    /**
     * Set to null in onDestroy, so the callers below check it before use.
     */
    private var _viewModel: SheetTemplateViewModel? = null

    // Initialization
    private var _isInitialized = false

    // Content Ui
    private lateinit var _mainView: SheetTemplatePickerView

    // Misc
    private lateinit var _refreshProgress: ProgressBar
    /**
     * Set before any createSheet call. The createdSheet observer reads it with !!, so it must
     * still be set when the result arrives.
     */
    private var _selectedTemplate: SheetTemplate? = null
    /**
     * Non-null from showCreateDialog until a button or cancel runs onCreateDialogOptionSelected.
     */
    private var _createDialog: AlertDialog? = null
    /**
     * Holds the name shown or typed in the dialog. It survives a dialog rebuild on rotation, so
     * the text the user typed is kept.
     */
    private var _createDialogHint: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the base class is not initialized, nothing below runs, _isInitialized stays false
        // and this class's isInitialized also reports false.
        if (!super.isInitialized()) return

        // no habitat == no go
        if (intent == null) {
            finish()
            return
        }

        val app = AppController.getInstance()
        try {
            val context = app.callContext
            // Both the cache and its store use the name "templates". Any IOException is reported
            // and the activity finishes before a view model or UI exists.
            _imageCache = ImageCache(this, "templates", Handler(), context, ImageCacheStore(this, "templates",
                    IMAGE_CACHE_EXPIRATION))
        } catch (e: IOException) {
            AppController.getInstance().metricsReporter.reportException(e, false, "cannot create template image cache")
            finish()
            return
        }

        // Observers are registered before the layout exists. LiveData only delivers values once
        // the lifecycle is started, which is after onCreate, so _mainView is assigned by then.
        initViewModel()

        setContentView(R.layout.activity_sheet_template_picker)
        // A null state gives the default look: an up arrow and the templates header.
        updateActionBar(null)
        _isInitialized = true
        initUi()

        // begin loading templates
        _viewModel?.startLoad()
    }

    private fun invalidateActionBar() {
        val controller: ViewController? = _viewControllerSwitcher.getActiveController()
        if (controller != null) {
            updateActionBar(controller.onActionBarUpdate())
        } else {
            updateActionBar(null)
        }
    }

    /**
     * With a null state, only the up arrow, title visibility and title text are set. Otherwise
     * every flag is copied from the state. supportActionBar!! throws if the theme provides no
     * action bar.
     */
    private fun updateActionBar(actionBarState: ActionBarState?) {
        val actionBar: ActionBar = supportActionBar!!
        if (actionBarState == null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setTitle(getString(R.string.header_templates))
            return
        }

        if (actionBarState.isShowHomeEnabled) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setIcon(actionBarState.getIcon())
        } else {
            actionBar.setDisplayShowHomeEnabled(false)
        }
        actionBar.setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled)
        actionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
        actionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)
        actionBar.setTitle(actionBarState.getTitle())
    }

    private fun initViewModel() {
        val object_ = getObject()
        // The activity serves as both the Context and the CoroutineScope, so every load, refresh
        // and create job runs in the activity's scope.
        val viewModel = SheetTemplateViewModel(this, this, object_)
        viewModel.sheetCreationInProgress.observe(this, Observer { isInProgress: Boolean? ->
            if (isInProgress!!) {
                showDelayedProgress(getString(R.string.dialog_sheet_creating), null)
            } else {
                dismissActiveDialog()
            }
        })
        viewModel.loadingInProgress.observe(this, Observer { inProgress: Boolean? -> showRefreshIndicator(inProgress!!) })
        viewModel.createdSheet.observe(this, Observer { sheetResult: AsyncResult<Sheet>? ->
            if (sheetResult == null) return@Observer
            if (sheetResult.hasError) {
                val exception: Throwable? = sheetResult.exception
                if (exception is CallException) {
                    // This one error code gets special handling: when the session qualifies, the
                    // license request workflow starts instead of an error message. In every other
                    // case, control falls through to the generic handler below.
                    if (exception.errorCode == 5182) {
                        val session: Session = getSession()
                        if (shouldStartLicenseRequestWorkflowForUser(session)) {
                            startLicenseRequiredActivityWorkflow(this, Label.CREATE_SHEET)
                            return@Observer
                        }
                    }
                }

                DefaultErrorHandler(this).onError(sheetResult.exception, null)
                return@Observer
            }
            // A result with no error and no value changes nothing, and the activity stays open.
            if (sheetResult.value == null) return@Observer

            val sheet: Sheet = sheetResult.value!!
            val intent = Intent()
            // These extras are what the caller of startForRequest receives in onActivityResult.
            intent.putExtra("locator", sheet.locator)
            intent.putExtra("template_name", _selectedTemplate!!.name)
            intent.putExtra("template_id", _selectedTemplate!!.id)
            setResult(RESULT_OK, intent)
            finish()
        })
        viewModel.templateData.observe(this, Observer { mainViewDataResult: AsyncResult<SheetTemplateData>? ->
            if (mainViewDataResult == null) return@Observer
            if (mainViewDataResult.hasError) {
                // notify error handler
                DefaultErrorHandler(this).onError(mainViewDataResult.exception) {
                    setResult(4)
                    finish()
                }
            } else {
                // Each successful load or refresh passes the same SheetTemplateData instance,
                // refreshed in place.
                _mainView.setData(mainViewDataResult.value)
            }
        })
        _viewModel = viewModel
    }

    fun installChildController(childController: ViewController) {
        // Pushes the controller on top of the switcher's stack and presents it inside the base
        // content frame layout.
        _viewControllerSwitcher.addOnTop(childController,
            ViewControllerSwitcherBase.RegenerativeViewPresenter(findViewById<View?>(R.id.activity_base_frame_layout_content) as ViewGroup))
    }

    /**
     * Pops the controller pushed last. Its action bar and menu handling end with it.
     */
    fun uninstallChildController() {
        _viewControllerSwitcher.removeTop()
    }

    override fun onDestroy() {
        // Cleared first so that isInitialized reports false for the rest of teardown.
        _isInitialized = false
        if (_imageCache != null) _imageCache!!.close()

        _viewModel = null
        super.onDestroy()
    }

    override fun reportMetricsScreen() {
        MetricsScreen.SHEET_TEMPLATE_PICKER.report()
    }

    /**
     * Requires both the base setup and this class's own onCreate steps to have completed.
     */
    override fun isInitialized(): Boolean {
        return (super.isInitialized() && _isInitialized)
    }

    override fun onBackPressed() {
        // Returns early when a child controller consumed the press, for example by dismissing
        // itself.
        if (_viewControllerSwitcher.onBackPressed()) return

        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When a child controller builds the menu, this activity's own menu is not inflated at
        // all.
        if (_viewControllerSwitcher.onCreateOptionsMenu(menu)) return true

        menuInflater.inflate(R.menu.activity_sheet_template_picker, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (_viewControllerSwitcher.onOptionsItemSelected(item)) return true

        val menuId = item.getItemId()
        // A click metric is reported for each item that reaches this point, including home and
        // refresh.
        MetricsEvents.makeMenuClick(MetricsUtil.actionFromMenuId(menuId)).report()
        return when (menuId) {
            android.R.id.home -> {
                // Routes the up arrow through onBackPressed, so an active child controller is
                // popped before the activity closes.
                onBackPressed()
                return true
            }

            R.id.action_refresh -> {
                // Cancels any running refresh and starts a new one. The spinner follows
                // loadingInProgress.
                if (_viewModel != null) _viewModel!!.refreshFromServer()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (_viewControllerSwitcher.onPrepareOptionsMenu(menu)) return true

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // inline creation shows the create-sheet title
        if (_mainView.willCreateInline()) {
            // Re-applied because the configuration change can reset the title set in initUi.
            title = getString(R.string.dialog_create_sheet)
        }

        // rebuild a showing create dialog when the orientation changes
        if (Configuration.needNewResources(_lastConfiguration.updateFrom(applicationContext.resources.configuration),
                ActivityInfo.CONFIG_ORIENTATION) && _createDialog != null
        ) {
            // needNewResources tests the orientation bit of the change mask. The dialog is rebuilt
            // only if it is actually showing, and its title depends on the new orientation, while
            // its text comes from _createDialogHint.
            if (_createDialog!!.isShowing) {
                showCreateDialog()
            }
        }
    }

    private fun initUi() {
        _refreshProgress = findViewById(R.id.refreshing_progress_bar)
        // Stays hidden until loadingInProgress posts true.
        _refreshProgress.visibility = View.GONE

        _mainView = findViewById(R.id.main_view)
        _mainView.setImageCache(_imageCache)
        _mainView.setListener(object : SheetTemplatePickerView.Listener {
            // The dialog path: the user names the sheet in showCreateDialog before creation
            // starts.
            override fun onTemplateSelected(template: SheetTemplate) {
                _selectedTemplate = template
                showCreateDialog()
            }

            // The inline path: the view already has a name and sample data flag, so no dialog is
            // shown.
            override fun onCreateSheet(template: SheetTemplate, name: String, includeSampleData: Boolean) {
                _selectedTemplate = template
                if (_viewModel != null) _viewModel!!.createSheet(name, includeSampleData, _selectedTemplate!!)
            }
        })
        // inline creation shows the create-sheet title
        if (_mainView.willCreateInline()) {
            title = getString(R.string.dialog_create_sheet)
        }
    }

    private fun showRefreshIndicator(show: Boolean) {
        _refreshProgress.visibility = if (show) View.VISIBLE else View.GONE
    }

    @SuppressLint("InflateParams")
    private fun showCreateDialog() {
        // source view
        val view = View.inflate(this, R.layout.dialog_create_sheet, null)
        val titleEditText = view.findViewById<View?>(R.id.dialog_title_edittext) as EditText
        if (_createDialogHint == null) {
            // Computed only when no hint exists. A rebuild after rotation reuses the text the user
            // typed.
            _createDialogHint = _viewModel!!.getNewSheetName(resources, _selectedTemplate!!)
        }
        titleEditText.setText(_createDialogHint)
        // Selects the whole name, so the first keystroke replaces the suggestion.
        titleEditText.setSelection(0, _createDialogHint!!.length)
        val includeDataCheckBox = view.findViewById<View?>(R.id.checkbox_include_sample_data) as CheckBox
        includeDataCheckBox.isChecked = true

        // dialog body
        if (_selectedTemplate!!.isBlank) includeDataCheckBox.visibility = View.GONE

        // dialog window
        val builder = AlertDialog.Builder(this)
        val config = applicationContext.resources.configuration
        // The title is only added in portrait orientation. In landscape the dialog has no title.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            builder.setTitle(R.string.dialog_create_sheet)
        }
        builder.setView(view)
            .setPositiveButton(android.R.string.ok) { dialogInterface: DialogInterface?, i: Int ->
                MetricsEvents.makeUIAction(Action.COMPLETED).report()
                val editable = titleEditText.getText()
                // A view model cleared by onDestroy means no sheet is created, but the dialog
                // state is still reset below.
                if (editable != null && _viewModel != null) {
                    _viewModel!!.createSheet(editable.toString(), includeDataCheckBox.isChecked, _selectedTemplate!!)
                }
                // OK, Cancel and back-cancel all clear the dialog state and report the picker
                // screen again.
                onCreateDialogOptionSelected()
            }
            .setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface?, i: Int ->
                onCreateDialogOptionSelected()
            }
            .setOnCancelListener { dialogInterface: DialogInterface? ->
                onCreateDialogOptionSelected()
            }
        _createDialog = builder.create()
        // Keeps _createDialogHint in step with the edit text and re-evaluates whether OK is
        // allowed after each edit.
        titleEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    _createDialogHint = s.toString()
                }
                toggleCreateDialogPositiveButton()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        MetricsScreen.CREATE_SHEET.report()
        // show dialog
        showDialog(_createDialog!!)
        // Runs after showDialog because AlertDialog buttons do not exist before the dialog is
        // shown, and getButton would return null.
        toggleCreateDialogPositiveButton()
        val window = _createDialog!!.window
        window?.let {
            // Clearing these flags lets the edit text take focus and receive input, and the soft
            // input mode opens the keyboard together with the dialog.
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun onCreateDialogOptionSelected() {
        _createDialog = null
        _createDialogHint = null
        reportMetricsScreen()
    }

    private fun toggleCreateDialogPositiveButton() {
        var enableButton = false
        if (_createDialogHint != null) {
            // Characters at or below a space are trimmed. For example, "   " becomes "" and
            // disables OK, while " Q1 " becomes "Q1" and enables it.
            val trimmedName = _createDialogHint.toString().trim({ it <= ' ' })
            enableButton = trimmedName.length > 0
        }
        _createDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = enableButton
    }

    /**
     * A plain class rather than an AndroidX ViewModel: one is built per activity instance, and its
     * jobs run in the scope it receives.
     */
    internal class SheetTemplateViewModel(context: Context, _scope: CoroutineScope, _object: HomeContainer) {
        private val _object: HomeContainer
        private val _scope: CoroutineScope
        /**
         * A single instance refreshed in place by transformResult and handed out in every
         * successful result.
         */
        private val _data: SheetTemplateData
        private val _gallery: SheetTemplateGallery
        /**
         * Each startLoad and refreshFromServer gives it a new MutableLiveData through
         * updateSource, and results are written only to that new source.
         */
        private val _templateData: SingleSourceLiveData<AsyncResult<SheetTemplateData>>
        private val _sheetCreationInProgress: MutableLiveData<Boolean>
        private val _loadingInProgress: MutableLiveData<Boolean>
        private val _createdSheet: MutableLiveData<AsyncResult<Sheet>>

        private var _refreshJob: Job? = null

        val templateData: LiveData<AsyncResult<SheetTemplateData>>
            get() = _templateData

        val sheetCreationInProgress: LiveData<Boolean>
            get() = _sheetCreationInProgress

        val loadingInProgress: LiveData<Boolean>
            get() = _loadingInProgress

        val createdSheet: LiveData<AsyncResult<Sheet>>
            get() = _createdSheet

        init {
            _templateData = SingleSourceLiveData<AsyncResult<SheetTemplateData>>()
            _sheetCreationInProgress = MutableLiveData<Boolean>()
            _loadingInProgress = MutableLiveData<Boolean>()
            _createdSheet = MutableLiveData<AsyncResult<Sheet>>()

            this._object = _object
            this._scope = _scope

            val home: Home = _object.getHome()

            // Throws if the home has no template gallery, which fails the activity's onCreate.
            _gallery = home.getTemplateGallery()!!
            _data = SheetTemplateData(context, _gallery)
        }

        /**
         * Setting .value on LiveData requires the main thread, so the scope must dispatch there.
         * Only the network request moves to Dispatchers.IO. The returned Job is not used by the
         * activity.
         */
        fun createSheet(name: String, includeData: Boolean, selectedTemplate: SheetTemplate): Job {
            return _scope.launch {
                _sheetCreationInProgress.value = true
                // The name is trimmed the same way as the OK button check, so " Q1 " is sent as
                // "Q1".
                val createSheetCall: SuspendingCallable<Sheet> =
                    _object.createSheetCall(selectedTemplate, name.trim { it <= ' ' }, includeData)
                // run the call on the IO dispatcher, wrapping failures into the result
                val result: AsyncResult<Sheet> = try {
                    Logger.d("getAsyncResult begin ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
                    withContext(Dispatchers.IO) {
                        Logger.d("getAsyncResult withContext ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
                        val callResult = AsyncResult<Sheet>(createSheetCall.request(), false)
                        Logger.d("getAsyncResult result ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
                        callResult
                    }
                } catch (e: CancellationException) {
                    Logger.d("getAsyncResult cancel ${coroutineContext[Job]?.toString() ?: "null"} ${Thread.currentThread().name}")
                    // Rethrown so cancellation propagates. The flag reset and result post after
                    // the try then do not run.
                    throw e
                } catch (e: Exception) {
                    Logger.e(e, "getAsyncResult exception ${coroutineContext[Job]?.toString() ?: "null"}  ${Thread.currentThread().name}")
                    // Any other failure becomes an error result with hasError set, which the
                    // activity's observer routes to the license check or error handler.
                    AsyncResult<Sheet>(null, true, e)
                }
                _sheetCreationInProgress.value = false
                _createdSheet.value = result
            }
        }

        /**
         * Cancels the previous refresh and switches templateData to a new source, so a late write
         * from the old job lands in a source that is no longer in use.
         */
        fun refreshFromServer() {
            if (_refreshJob != null) {
                _refreshJob!!.cancel()
            }
            val dataUpdate = MutableLiveData<AsyncResult<SheetTemplateData>>()
            _templateData.updateSource(dataUpdate)
            _refreshJob = _scope.launch {
                _loadingInProgress.value = true
                updateDataFromRefresh(dataUpdate)
                _loadingInProgress.value = false
            }
        }

        fun startLoad() {
            val dataUpdate = MutableLiveData<AsyncResult<SheetTemplateData>>()
            _templateData.updateSource(dataUpdate)
            _scope.launch {
                _loadingInProgress.value = true
                val callResult = _gallery.doLoad()
                dataUpdate.value = transformResult(callResult)
                // After cached data is shown, the gallery is refreshed as well when needsRefresh
                // reports it stale for the threshold 30 * 1000 = 30000.
                if (_gallery.needsRefresh((30 * 1000).toLong())) {
                    updateDataFromRefresh(dataUpdate)
                }
                // When a user-started refresh is still active, that job owns the loading flag and
                // clears it itself, so the spinner is not hidden early.
                if (_refreshJob?.isActive != true) _loadingInProgress.value = false
            }
        }

        fun getNewSheetName(resources: Resources, template: SheetTemplate): String {
            return _data.getNewSheetName(resources, template)
        }

        /**
         * Writes to whichever source the caller passes, so startLoad and refreshFromServer each
         * post to their own source.
         */
        suspend fun updateDataFromRefresh(dataUpdate: MutableLiveData<AsyncResult<SheetTemplateData>>) {
            val refreshResult = _gallery.doRefresh()
            dataUpdate.value = transformResult(refreshResult)
        }

        /**
         * Errors keep the original exception and carry no data. On success, _data is first
         * refreshed from the gallery, then wrapped with hasError false.
         */
        private fun transformResult(callResult: AsyncResult<Void>): AsyncResult<SheetTemplateData> {
            val result: AsyncResult<SheetTemplateData>
            if (callResult.hasError) {
                result = AsyncResult<SheetTemplateData>(
                    null,
                    callResult.hasError,
                    callResult.exception
                )
            } else {
                _data.refresh()
                result = AsyncResult<SheetTemplateData>(_data, false, null)
            }
            return result
        }
    }

    companion object {
        /**
         * One day converted to microseconds: 86,400,000,000.
         */
        private val IMAGE_CACHE_EXPIRATION = TimeUnit.MICROSECONDS.convert(1, TimeUnit.DAYS)

        /**
         * Only the container's locator is sent. The picker's result returns to ctxt's
         * onActivityResult under requestCode.
         */
        fun startForRequest(ctxt: Activity, container: HomeContainer, requestCode: Int) {
            val intent = Intent(ctxt, SheetTemplatePickerActivity::class.java)
            intent.putExtra("locator", container.getLocator())

            ctxt.startActivityForResult(intent, requestCode)
        }
    }
}
