/*
 * Runs onboarding as a stack of page controllers inside one activity and hands the user's choice
 * back to the caller through setResult. onCreate builds the view model and its observers, wraps
 * the default controller host, and pushes either the trial start page (first launch only) or the
 * category selection page. Each HostCallback navigation method pushes one more page with a sliding
 * presenter. Sheet and sheet set creation go through the view model, whose LiveData results either
 * finish with the new item's locator or send errors to the license workflow or the default error
 * handler. Back pops pages until none are left.
 */
package com.cytefen.android.activity.onboarding

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Outline
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.ArrayRes
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultErrorHandler
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.send.shouldStartLicenseRequestWorkflowForUser
import com.cytefen.android.activity.send.startLicenseRequiredActivityWorkflow
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.metrics.Label
import com.cytefen.android.model.Folder
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.Template
import com.cytefen.android.util.AsyncResult

class OnBoardingActivity : ObjectInfoActivity<HomeContainer>(), HostCallback {

    /**
     * Wraps DefaultViewControllerHost so that action bar refreshes requested by pages are routed
     * through this activity. Created in onCreate, before any page is pushed.
     */
    private lateinit var _viewControllerHost: ViewControllerHost
    /**
     * Holds the stack of page controllers. Menus, back presses, configuration changes and touches
     * are all forwarded to it.
     */
    private lateinit var _viewControllerSwitcher: ViewControllerSwitcherBase
    private lateinit var _viewModel: OnBoardingViewModel

    /**
     * Name and id of the template last passed to onCreateSheet. The createdSheet observer reads
     * both with !!, so they must be set before a successful sheet result arrives.
     */
    private var _templateName: String? = null
    private var _templateId: Long? = null
    /**
     * Same role for onCreateSheetSet and the createdSheetSet observer, which also reads these with
     * !!.
     */
    private var _templateSetName: String? = null
    private var _templateSetId: Long? = null

    /**
     * True only between a presenter's animation start and end; dispatchTouchEvent swallows every
     * touch while it is set.
     */
    private var _touchEventsDisabled: Boolean = false
    /**
     * The same listener instance is given to every presenter from createViewPreseneter, so any
     * page slide toggles the same flag.
     */
    private val _installControllerAnimationListener = object : ViewControllerSwitcherBase.PresenterAnimationListener {
        override fun onAnimationStart() {
            _touchEventsDisabled = true
        }

        override fun onAnimationEnd() {
            _touchEventsDisabled = false
        }
    }

    override fun onCreateSheet(templateName: String, templateId: Long, quickAccess: Boolean) {
        _templateName = templateName
        _templateId = templateId

        // The anonymous Template supplies only getId. Single sheets pass includeData = true, while
        // createSheetSet gets no such argument. Progress and the outcome come back through the
        // observers registered in initViewModel.
        _viewModel.createSheet(
                templateName,
                includeData = true,
                template = object : Template {
                    override fun getId() = templateId
                },
                quickAccess = quickAccess)
    }

    override fun onCreateSheetSet(templateSetName: String, templateSetId: Long, quickAccess: Boolean) {
        _templateSetName = templateSetName
        _templateSetId = templateSetId

        // Outcome arrives on sheetSetCreationInProgress and createdSheetSet; the result intent
        // then carries the set name and id stored just above.
        _viewModel.createSheetSet(
                templateSetName,
                template = object : Template {
                    override fun getId() = templateSetId
                },
                quickAccess = quickAccess)
    }

    /**
     * Each category callback builds that category's CategoryInfo from fixed resources and its
     * template list, then pushes a template selection page showing it.
     */
    override fun onManageProjectsSelected() {
        onTemplateSelectionPageClick(
                CategoryInfo(
                R.string.onboarding_2_category_manage_projects_name,
                R.string.onboarding_2_category_manage_projects_description,
                2131821815,
                R.array.onboarding_template_manage_projects,
                R.array.onboarding_template_manage_projects_strings,
                templateInfos = createManageProjects()))
    }

    override fun onTrackRequestsSelected() {
        onTemplateSelectionPageClick(
                CategoryInfo(
                R.string.onboarding_2_category_track_requests_name,
                R.string.onboarding_2_category_track_requests_description,
                2131821830,
                R.array.onboarding_template_track_requests,
                R.array.onboarding_template_track_requests_strings,
                templateInfos = createTrackRequests()))
    }

    override fun onCaptureInformationSelected() {
        onTemplateSelectionPageClick(
                CategoryInfo(
                R.string.onboarding_2_category_capture_information_name,
                R.string.onboarding_2_category_capture_information_description,
                2131821800,
                R.array.onboarding_template_capture_information,
                R.array.onboarding_template_capture_information_strings,
                templateInfos = createCaptureInformation()))
    }

    override fun onVisualizeDataSelected() {
        onTemplateSelectionPageClick(
                CategoryInfo(
                R.string.onboarding_2_category_visualize_data_name,
                R.string.onboarding_2_category_visualize_data_description,
                2131821845,
                R.array.onboarding_template_visualize_data,
                R.array.onboarding_template_visualize_data_strings,
                templateInfos = createVisualizeData()))
    }

    /**
     * Each factory returns four TemplateInfo entries. The fifth positional argument is imageResId,
     * so entries that name imagesResId instead keep imageResId at its default of 0, and the
     * reverse.
     */
    private fun createManageProjects(): List<TemplateInfo> {
        return listOf(
                TemplateInfo(
                        R.string.onboarding_2_template_project_with_gantt_timeline_title,
                        R.string.onboarding_2_template_project_with_gantt_timeline_description,
                        R.string.onboarding_2_template_project_with_gantt_timeline_short_description,
                        Label.PROJECT_WITH_GANTT_TIMELINE,
                        R.drawable.ic_template_detail_project_tracker_2,
                        templateId = 8573536257238916L),
                TemplateInfo(
                        R.string.onboarding_2_template_project_launch_plan_title,
                        R.string.onboarding_2_template_project_launch_plan_description,
                        R.string.onboarding_2_template_project_launch_plan_short_description,
                        Label.PROJECT_LAUNCH_PLAN,
                        R.drawable.ic_template_detail_project_launch_plan,
                        templateId = 1016111803197316L),
                TemplateInfo(
                        R.string.onboarding_2_template_project_team_task_board_title,
                        R.string.onboarding_2_template_project_team_task_board_description,
                        R.string.onboarding_2_template_project_team_task_board_short_description,
                        Label.PROJECT_TEAM_TASK_BOARD,
                        R.drawable.ic_template_detail_project_task_board,
                        templateId = 6295004567103364L),
                TemplateInfo(
                        R.string.onboarding_2_template_project_tracking_and_rollup_title,
                        R.string.onboarding_2_template_project_tracking_and_rollup_description,
                        R.string.onboarding_2_template_project_tracking_and_rollup_short_description,
                        Label.PROJECT_TRACKING_AND_ROLLUP,
                        imagesResId = R.array.ic_template_detail_project_tracking_rollup,
                        templateId = 8845926287599492L,
                        set = true))
    }

    /**
     * Same shape as createManageProjects: three entries with a single drawable, then one set entry
     * with an image array.
     */
    private fun createTrackRequests(): List<TemplateInfo> {
        return listOf(
                TemplateInfo(
                        R.string.onboarding_2_template_request_tracker_sheet_with_form_title,
                        R.string.onboarding_2_template_request_tracker_sheet_with_form_description,
                        R.string.onboarding_2_template_request_tracker_sheet_with_form_short_description,
                        Label.REQUEST_TRACKER_SHEET_WITH_FORM,
                        R.drawable.ic_template_detail_sheet_with_form,
                        templateId = 7471743532066692L),
                TemplateInfo(
                        R.string.onboarding_2_template_request_manage_it_title,
                        R.string.onboarding_2_template_request_manage_it_description,
                        R.string.onboarding_2_template_request_manage_it_short_description,
                        Label.REQUEST_MANAGE_IT,
                        R.drawable.onboarding_template_request_manage_it,
                        templateId = 5150206804158340L),
                TemplateInfo(
                        R.string.onboarding_2_template_request_enhancement_board_title,
                        R.string.onboarding_2_template_request_enhancement_board_description,
                        R.string.onboarding_2_template_request_enhancement_board_short_description,
                        Label.REQUEST_ENHANCEMENT_BOARD,
                        R.drawable.ic_template_detail_enhancement_board,
                        templateId = 7947845421557636L),
                TemplateInfo(
                        R.string.onboarding_2_template_request_management_title,
                        R.string.onboarding_2_template_request_management_description,
                        R.string.onboarding_2_template_request_management_short_description,
                        Label.REQUEST_MANAGEMENT,
                        imagesResId = R.array.ic_template_detail_request_management,
                        templateId = 5450290783643524L,
                        set = true))
    }

    /**
     * Same shape again: three single-drawable entries followed by one set entry with an image
     * array.
     */
    private fun createCaptureInformation(): List<TemplateInfo> {
        return listOf(
                TemplateInfo(
                        R.string.onboarding_2_template_capture_expense_report_title,
                        R.string.onboarding_2_template_capture_expense_report_description,
                        R.string.onboarding_2_template_capture_expense_report_short_description,
                        Label.CAPTURE_EXPENSE_REPORT,
                        R.drawable.ic_template_detail_expense_report,
                        templateId = 3004853459937156L),
                TemplateInfo(
                        R.string.onboarding_2_template_capture_event_registration_form_title,
                        R.string.onboarding_2_template_capture_event_registration_form_description,
                        R.string.onboarding_2_template_capture_event_registration_form_short_description,
                        Label.CAPTURE_EVENT_REGISTRATION_FORM,
                        R.drawable.ic_template_detail_event_registration_form,
                        templateId = 4140305374046084L),
                TemplateInfo(
                        R.string.onboarding_2_template_capture_issue_tracker_with_form_title,
                        R.string.onboarding_2_template_capture_issue_tracker_with_form_description,
                        R.string.onboarding_2_template_capture_issue_tracker_with_form_short_description,
                        Label.CAPTURE_ISSUE_TRACKER_WITH_FORM,
                        R.drawable.ic_template_detail_issue_tracker_with_form,
                        templateId = 7964956571264900L),
                TemplateInfo(
                        R.string.onboarding_2_template_capture_project_intake_title,
                        R.string.onboarding_2_template_capture_project_intake_description,
                        R.string.onboarding_2_template_capture_project_intake_short_description,
                        Label.CAPTURE_PROJECT_INTAKE,
                        imagesResId = R.array.ic_template_detail_project_intake,
                        templateId = 6013240737064836L,
                        set = true))
    }

    /**
     * Every entry in this category has set = true. The first two use a single drawable and the
     * last two an image array.
     */
    private fun createVisualizeData(): List<TemplateInfo> {
        return listOf(
                TemplateInfo(
                        R.string.onboarding_2_template_visualize_intro_to_dashboards_title,
                        R.string.onboarding_2_template_visualize_intro_to_dashboards_description,
                        R.string.onboarding_2_template_visualize_intro_to_dashboards_short_description,
                        Label.VISUALIZE_INTRO_TO_DASHBOARDS,
                        R.drawable.ic_template_detail_intro_to_dashboard,
                        templateId = 4535497109333892L,
                        set = true),
                TemplateInfo(
                        R.string.onboarding_2_template_visualize_team_portal_title,
                        R.string.onboarding_2_template_visualize_team_portal_description,
                        R.string.onboarding_2_template_visualize_team_portal_short_description,
                        Label.VISUALIZE_TEAM_PORTAL,
                        R.drawable.onboarding_template_visualize_team_portal,
                        templateId = 6576190690486148L,
                        set = true),
                TemplateInfo(
                        R.string.onboarding_2_template_visualize_event_registration_title,
                        R.string.onboarding_2_template_visualize_event_registration_description,
                        R.string.onboarding_2_template_visualize_event_registration_short_description,
                        Label.VISUALIZE_EVENT_REGISTRATION,
                        imagesResId = R.array.ic_template_detail_event_registration_tracking,
                        templateId = 5468226567071620L,
                        set = true),
                TemplateInfo(
                        R.string.onboarding_2_template_visualize_it_requests_and_ticketing_title,
                        R.string.onboarding_2_template_visualize_it_requests_and_ticketing_description,
                        R.string.onboarding_2_template_visualize_it_requests_and_ticketing_short_description,
                        Label.VISUALIZE_IT_REQUESTS_AND_TICKETING,
                        imagesResId = R.array.ic_template_detail_it_requests_ticketing,
                        templateId = 7720026380756868L,
                        set = true))
    }

    /**
     * Ends onboarding without creating anything. The caller gets RESULT_OK with only the
     * SHEET_TEMPLATE_PICKER_REQUESTED flag and no locator, and onboarding is still recorded as
     * skipped or passed.
     */
    override fun onTemplateGallerySelected() {
        val returnIntent = Intent().apply {
            putExtra("SHEET_TEMPLATE_PICKER_REQUESTED", true)
        }
        setResult(Activity.RESULT_OK, returnIntent)
        notifyAboutCompitionAndFinish()
    }

    public override fun setStatusBarDark(isDarkStyle: Boolean) {
        val window = window
        val decorView = window.decorView
        val flags = decorView.systemUiVisibility
        // Dark style clears the light-status-bar bit, giving light icons on the blue bar; light
        // style sets that bit for dark icons on white. Other bits in systemUiVisibility are kept
        // either way.
        val light = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        decorView.systemUiVisibility = if (isDarkStyle) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else light

        // Translucency is cleared and system bar background drawing enabled because statusBarColor
        // only takes effect under those window flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this,
                if (isDarkStyle) R.color.sm_collaborationblue else R.color.white_bg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup continues only when the base activity reports that it is initialized.
        if (!isInitialized)
            return

        // The view model must exist first because every page pushed below receives it in its
        // constructor.
        initViewModel()
        setContentView(R.layout.activity_on_boarding)
        setActionBarToDefaultState()

        // Must be built before the switcher, which takes the host in its constructor.
        _viewControllerHost = ViewHostImpl(DefaultViewControllerHost(this))
        _viewControllerSwitcher = ViewControllerSwitcherBase(this, _viewControllerHost)

        val sharedPreferences = AppController.getInstance().sharedPreferences
        // The trial page is shown once. The flag is set right after the page is pushed, so every
        // later launch starts at category selection.
        if (!sharedPreferences.isTrialWelcomePageShown) {
            onStartTrialPageClick()
            sharedPreferences.setTrialWelcomePageShown()
        } else {
            onCategorySelectionPageClick()
        }
    }

    /**
     * Pages are added with addOnTop, so each one stacks above the previous page and back returns
     * to it.
     */
    fun onStartTrialPageClick() {
        _viewControllerSwitcher.addOnTop(
                TrialStartPageController(_viewModel, this),
                createViewPreseneter())
    }

    override fun onCategorySelectionPageClick() {
        _viewControllerSwitcher.addOnTop(
                CategorySelectionPageController(_viewModel, this),
                createViewPreseneter())
    }

    fun onTemplateSelectionPageClick(categoryInfo: CategoryInfo) {
        _viewControllerSwitcher.addOnTop(
                TemplateSelectionPageController(_viewModel, this, categoryInfo, this::onBackPressed),
                createViewPreseneter())
    }

    override fun onTemplatePageClick(templateInfo: TemplateInfo) {
        _viewControllerSwitcher.addOnTop(
                TemplatePageController(_viewModel, this, templateInfo, this::onBackPressed),
                createViewPreseneter())
    }

    override fun onTemplateSetPageClick(templateInfo: TemplateInfo) {
        _viewControllerSwitcher.addOnTop(
                TemplateSetPageController(_viewModel, this, templateInfo, this::onBackPressed),
                createViewPreseneter())
    }

    /**
     * A new presenter is made for each push. It always targets id_content_frame and shares the
     * listener that blocks touches during the slide.
     */
    private fun createViewPreseneter() =
            ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(
                    findViewById<ViewGroup>(R.id.id_content_frame),
                    _installControllerAnimationListener)

    /**
     * The three menu callbacks delegate to the active controller through the switcher and always
     * return true, so the base class implementations are never reached.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        _viewControllerSwitcher.onCreateOptionsMenu(menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        _viewControllerSwitcher.onPrepareOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        _viewControllerSwitcher.onOptionsItemSelected(item)
        return true
    }

    private fun setActionBarToDefaultState() {
        setActionBarState(supportActionBar, null)
    }

    /**
     * A null state means the default: up arrow shown, title and logo hidden, visibility left as it
     * is. A non-null state copies each flag and the title, then shows or hides the bar. Nothing
     * happens when there is no support action bar.
     */
    private fun setActionBarState(actionBar: ActionBar?, actionBarState: ActionBarState?) {
        if (actionBar != null) {
            if (actionBarState == null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowTitleEnabled(false)
                actionBar.setDisplayUseLogoEnabled(false)
            } else {
                actionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)
                actionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
                actionBar.title = actionBarState.title
                actionBar.setDisplayUseLogoEnabled(actionBarState.isShowLogoEnabled)
                if (actionBarState.isVisible) {
                    actionBar.show()
                } else {
                    actionBar.hide()
                }
            }
        }
    }

    /**
     * The top controller gets the first chance to consume back; if it does not, the top page is
     * removed. Example: with [category, template selection] the first back pops template selection
     * and the second empties the stack. Onboarding is then recorded as skipped or passed, and the
     * default back behaviour closes the activity without calling setResult.
     */
    override fun onBackPressed() {
        if (!_viewControllerSwitcher.onBackPressed()) {
            _viewControllerSwitcher.removeTop()
        }

        if (_viewControllerSwitcher.getController() == null) {
            val sharedPreferences = AppController.getInstance().sharedPreferences
            sharedPreferences.setOnboardingScreenSkippedOrPassed(true)
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded so that pages such as category selection can switch their constraint sets.
        _viewControllerSwitcher.onConfigurationChanged(newConfig)
    }

    /**
     * While touches are disabled, returning true marks each event as consumed so no view sees it.
     * Otherwise the switcher sees the event first, and normal dispatch runs only if the switcher
     * declines it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean =
        // if touch events are disabled, do no processing
            if (_touchEventsDisabled) true else _viewControllerSwitcher.dispatchTouchEvent(event) || super.dispatchTouchEvent(
                event)

    /**
     * Registers four lifecycle-bound observers. Two progress flags show or dismiss a delayed
     * progress dialog; two results either finish the activity with a result or report an error.
     */
    private fun initViewModel() {
            val container = getObject()

            _viewModel = OnBoardingViewModel(container).apply {
                sheetCreationInProgress.observe(this@OnBoardingActivity, Observer<Boolean> { value ->
                    if (value == true) {
                        showDelayedProgress(getString(R.string.onboarding_creating_template), null)
                    }
                    else
                    {
                        dismissActiveDialog()
                    }
                })
                sheetSetCreationInProgress.observe(this@OnBoardingActivity, Observer<Boolean> { value ->
                    if (value == true) {
                        showDelayedProgress(getString(R.string.onboarding_creating_template_set), null)
                    }
                    else
                    {
                        dismissActiveDialog()
                    }
                })
                createdSheet.observe(this@OnBoardingActivity, Observer<AsyncResult<Sheet>> { result ->
                    if (result == null) return@Observer

                    if (result.hasError) {
                        // A license-required error starts the license workflow and skips the
                        // generic error dialog. Any other error goes to DefaultErrorHandler.
                        if (result.exception != null && result.exception?.let { handleLicenseRequiredWorkflow(it) } == true) {
                            return@Observer
                        }
                        val errorHandler = DefaultErrorHandler(this@OnBoardingActivity)
                        errorHandler.onError(result.exception, null)
                    } else if (result.value != null) {
                        val returnIntent = Intent().apply {
                            putExtra("locator", result.value?.locator)
                            putExtra("template_name", _templateName!!)
                            putExtra("template_id", _templateId!!)
                        }
                        setResult(Activity.RESULT_OK, returnIntent)
                        notifyAboutCompitionAndFinish()
                    }
                })
                createdSheetSet.observe(this@OnBoardingActivity, Observer<AsyncResult<Folder>> { result ->
                    if (result == null) return@Observer

                    if (result.hasError) {
                        if (result.exception != null && result.exception?.let { handleLicenseRequiredWorkflow(it) } == true) {
                            return@Observer
                        }
                        val errorHandler = DefaultErrorHandler(this@OnBoardingActivity)
                        errorHandler.onError(result.exception, null)
                    } else if (result.value != null) {
                        val returnIntent = Intent().apply {
                            putExtra("locator", result.value?.locator)
                            putExtra("template_name", _templateSetName!!)
                            putExtra("template_id", _templateSetId!!)
                            // Only the sheet set result also asks the caller to force a refresh of
                            // home.
                            putExtra("home_force_refresh", true)
                        }
                        setResult(Activity.RESULT_OK, returnIntent)
                        notifyAboutCompitionAndFinish()
                    }
                })
            }
    }

    /**
     * Every path that finishes with a result marks onboarding as skipped or passed before calling
     * finish.
     */
    private fun notifyAboutCompitionAndFinish() {
        val sharedPreferences = AppController.getInstance().sharedPreferences
        sharedPreferences.setOnboardingScreenSkippedOrPassed(true)
        finish()
    }

    /**
     * Returns true only for a CallException carrying the license error code when the session's
     * user qualifies for the license request workflow. In every other case the caller falls back
     * to the normal error handler.
     */
    private fun handleLicenseRequiredWorkflow(throwable: Throwable): Boolean {
        if (throwable is CallException) {
            // error code returned when a license is required for the action
            if (throwable.errorCode == 5182) {
                val session = session
                if (shouldStartLicenseRequestWorkflowForUser(session)) {
                    // The license request opens in its own activity.
                    startLicenseRequiredActivityWorkflow(this, Label.CREATE_SHEET)
                    return true
                }
            }
        }
        return false
    }

    // View controller host implementation
    private inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {

        /**
         * Only invalidateActionBar is overridden; everything else goes to the wrapped default
         * host. With an active controller the bar follows that controller's ActionBarState,
         * otherwise it returns to the default state.
         */
        override fun invalidateActionBar() {
            if (_viewControllerSwitcher.activeController != null) {
                val actionBarState = _viewControllerSwitcher.onActionBarUpdate()
                setActionBarState(supportActionBar, actionBarState)
            } else {
                setActionBarToDefaultState()
            }
        }
    }

    /**
     * Left empty at the activity level; CategorySelectionPageController reports its own screen.
     */
    override fun reportMetricsScreen() {
    }

    companion object {

        /**
         * Only the container's locator goes into the intent. The activity is started for result so
         * the caller receives the extras set before finishing.
         */
        fun startActivity(context: Activity, container: HomeContainer, requestCode: Int) {
            val launchIntent = Intent(context, OnBoardingActivity::class.java)
            launchIntent.putExtra("locator", container.locator)
            context.startActivityForResult(launchIntent, requestCode)
        }
    }
}

/**
 * Turns a typed array resource into its resource ids, using 0 for entries that are not resource
 * references. Example: a three-item drawable array yields an Array of three drawable ids. recycle
 * runs in finally, so the TypedArray is released even if reading fails.
 */
fun Resources.toArray(@ArrayRes arrayResId: Int): Array<Int> {
    val tArray = obtainTypedArray(arrayResId)

    return try {
        Array(tArray.length()) { tArray.getResourceId(it, 0) }
    } finally {
        tArray.recycle()
    }
}

/**
 * Rounds only the top corners: the outline extends below the view by the radius,
 * so the bottom corners are clipped away.
 */
fun ImageView.roundTopCorners() {
    // Example: a 100 by 60 pixel view with a radius of 8 gets a 100 by 68 rounded rectangle, whose
    // lower 8 pixels, including the bottom corners, lie outside the view.
    val curveRadius = resources.getDimension(R.dimen.onboarding_block_corner_radius)
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, (view.height + curveRadius).toInt(), curveRadius)
        }
    }
    // Without clipToOutline the outline would only shape shadows, and the image itself would not
    // be clipped.
    clipToOutline = true
}
