/*
 * Hosts a native form view built by NativeFormFactory and keeps the FormValues model and that view
 * in step. The NativeForm.Listener callbacks parse user input into _values, rerun the definition's
 * rules engine for the changed key and refresh the reset and submit buttons. Attachments come from
 * the camera, the file picker or the photo editor through startActivityForResult;
 * handleActivityResult routes each result to handleFile, which resolves it on the IO dispatcher
 * and then adds or replaces it in _values. Location and barcode pickers are pushed as child
 * controllers into the form's container, and while one is on top it gets back, action-bar and
 * permission events first. onCreate must run before createView, and createView before any callback
 * or state save, because both set lateinit fields.
 */
package com.cytefen.android.activity.form

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.appbar.AppBarLayout.ScrollingViewBehavior
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.createPickFileIntent
import com.cytefen.android.activity.barcode.BarcodeCaptureController
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.location.LocationController
import com.cytefen.android.contacts.model.ContactInfo
import com.cytefen.android.forms.NativeForm
import com.cytefen.android.forms.NativeFormFactory
import com.cytefen.android.forms.definition.AttachmentsFieldDefinition
import com.cytefen.android.forms.definition.BooleanFieldDefinition
import com.cytefen.android.forms.definition.ContactFieldDefinition
import com.cytefen.android.forms.definition.DividerDefinition
import com.cytefen.android.forms.definition.EmailReceiptDefinition
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.definition.HeadingDefinition
import com.cytefen.android.forms.values.FormAttachment
import com.cytefen.android.forms.values.FormValue
import com.cytefen.android.forms.values.FormValue.FormBlank
import com.cytefen.android.forms.values.FormValue.FormBoolean
import com.cytefen.android.forms.values.FormValue.FormString
import com.cytefen.android.forms.values.FormValues
import com.cytefen.android.forms.values.blankFormValue
import com.cytefen.android.forms.values.parseContactList
import com.cytefen.android.forms.values.parseOptionIndex
import com.cytefen.android.forms.values.parsePhoneNumber
import com.cytefen.android.forms.values.parseText
import com.cytefen.android.forms.values.toFormValue
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.model.LocationData
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ExternalFile
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.CameraImageCapture
import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.LocalBitmap
import com.cytefen.android.util.items
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem
import com.cytefen.android.widgets.RenameDialog
import com.cytefen.smsheet.Contact
import java.text.Collator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate

/**
 * Native forms controller which hosts a native form view and handles interactions with it.
 */
class FormFieldsController(
    internal val _formDefinition: FormDefinition,
    internal val _values: FormValues,
    internal val _formPublishKey: String,
    private val _confirmationText: String?, // nullable
    private val _showOfflineMessage: Boolean,
    private val _sessionIntentProvider: SessionIntentProvider,
    private val _bitmapCache: BitmapCache,
    private val _collator: Collator,
    private val _listener: Listener,
    private val _nativeFormFactory: NativeFormFactory,
    val metricsProvider: MetricsProvider
) : ViewController, ViewControllerWithExtras, ViewControllerWithPermissions, PersistentViewController, CoroutineScope by MainScope() {
    /**
     * Callbacks this controller makes to its owner: swapping the container's scrolling behavior
     * while a child controller is shown, collapsing the toolbar when editing starts, and closing,
     * submitting or resetting the form.
     */
    interface Listener {
        fun setContainerScrollingBehavior(behavior: ScrollingViewBehavior)
        fun collapseToolbar()
        fun close()
        fun submit()
        fun resetForm()
    }

    // Needed for UI interaction.
    internal lateinit var ownerActivity: SessionActivity
    /**
     * Set in onCreate. Used for dialogs, the upload progress indicator, error alerts and contact
     * permission requests.
     */
    private lateinit var host: ViewControllerHost
    /**
     * Built in createView. Listener callbacks, refreshes and onSaveInstanceState all read it, so
     * none of them may run before the view exists.
     */
    internal lateinit var nativeForm: NativeForm
    /**
     * Behavior given back to the owner when a child controller is removed. scrollingViewBehavior
     * below is the one set while a child is on top.
     */
    private lateinit var formScrollingBehavior: ScrollingViewBehavior

    private val scrollingViewBehavior = ScrollingViewBehavior()

    /**
     * This class never assigns it. It must be set before a back press reaches requestClose.
     */
    lateinit var accountInfoRepository: AccountInfoRepository
    lateinit var userSettingsProvider: UserSettingsProvider

    /**
     * Created in onCreate with the same owner and host. Holds the stack of child controllers
     * (location and barcode pickers) shown over the form.
     */
    private lateinit var viewControllerSwitcher: ViewControllerSwitcherBase

    // Holds the parent view container; child controllers are installed into it.
    private lateinit var rootViewContainer: ViewGroup

    /**
     * URI of an attachment which is being edited (photo editor). This field is set when the corresponding intent
     * is started and reset when the intent returns.
     */
    private var selectedAttachmentUri: Uri? = null
    /**
     * Parcelled in onSaveInstanceState and read back on restore, so a photo whose result arrives
     * after the activity is recreated can still be finished. If the restored bundle lacks it, the
     * field becomes null and camera starts and photo results are skipped.
     */
    private var cameraImageCapture: CameraImageCapture? = CameraImageCapture()

    /**
     * URI of the attachment from the file picker, kept so it can be handled once the upload file
     * permission is granted.
     */
    private var pickerResultUri: Uri? = null

    /**
     * Fixed id under which the host persists this controller's state.
     */
    override fun getPersistenceId(): String {
        return "form_controller"
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        // The cast throws ClassCastException if the owner is not a SessionActivity.
        ownerActivity = owner as SessionActivity
        this.host = host
        viewControllerSwitcher = ViewControllerSwitcherBase(owner, host)
    }

    override fun createView(parent: ViewGroup): View {
        // This FrameLayout wraps the native form and also becomes rootViewContainer, the view that
        // child controllers are installed into.
        val formView = FrameLayout(ownerActivity)
        formScrollingBehavior = FormScrollingBehavior(parent.context)

        // The show and dismiss lambdas route the form's own dialogs through the host.
        nativeForm = _nativeFormFactory.create(
            parent.context,
            formView,
            _formDefinition,
            _confirmationText,
            _showOfflineMessage,
            _bitmapCache,
            _collator,
            { host.showDialog(it) },
            { host.dismissDialog(it) },
            object : NativeForm.Listener {
                // Error string ids already sent to metrics. The set lives as long as this
                // listener, so each validation error type is reported at most once per createView
                // call.
                val reportedErrorMessages = mutableSetOf<Int>()

                override fun onLeavingEditing(field: FormDataFieldDefinition) {
                    // When focus leaves a field, its stored value is drawn back into the view with
                    // the showErrors flag on, so any validation error appears at that point.
                    nativeForm.updateFieldValue(field, _values.get(field.key)!!, true)
                }

                override fun onTextEdit(field: FormDataFieldDefinition, text: CharSequence?) {
                    // parseText also gets the previous value. The value is stored before runRules
                    // so the rules read the new text. The error is refreshed only if one is
                    // already showing, so typing alone never raises a new error. The view's text
                    // is not rewritten here.
                    val value = field.parseText(text, _values.get(field.key))
                    _values.set(field.key, value)
                    runRules(field.key)
                    if (nativeForm.isShowingError(field)) {
                        nativeForm.updateFieldError(field, field.checkValue(value))
                    }
                    refreshResetButton()
                    refreshSubmitButton()
                }

                override fun onPhoneNumberTextEdit(field: FormDataFieldDefinition, text: CharSequence?, format: FormDataFieldDefinition.Validation.PhoneNumber.Format) {
                    // Same path as onTextEdit, but the text is parsed as a phone number in the
                    // given format.
                    val value = field.parsePhoneNumber(text, format)
                    _values.set(field.key, value)
                    runRules(field.key)
                    if (nativeForm.isShowingError(field)) {
                        nativeForm.updateFieldError(field, field.checkValue(value))
                    }
                    refreshResetButton()
                    refreshSubmitButton()
                }

                override fun onContactSelected(field: FormDataFieldDefinition, contacts: List<Contact>) {
                    // An empty selection is stored as FormBlank rather than a parsed empty list.
                    // refreshSubmitButton counts FormBlank as empty.
                    val value = if (contacts.isEmpty()) FormBlank() else field.parseContactList(contacts)
                    putValueAndUpdateViews(field, value)
                }

                override fun onContactInfoSelected(field: ContactFieldDefinition, contactInfo: ContactInfo) {
                    putValueAndUpdateViews(field, contactInfo.toFormValue())
                }

                override fun onOptionSelected(field: FormDataFieldDefinition, index: Int) {
                    putValueAndUpdateViews(field, field.parseOptionIndex(index))
                }

                override fun onOptionCleared(field: FormDataFieldDefinition) {
                    putValueAndUpdateViews(field, blankFormValue())
                }

                override fun onOptionsSelected(field: FormDataFieldDefinition, options: List<String>) {
                    // As with contacts, no options becomes FormBlank, so clearing every choice can
                    // disable the submit button.
                    val value = if (options.isEmpty()) FormBlank() else options.toFormValue()
                    putValueAndUpdateViews(field, value)
                }

                override fun onBooleanChanged(field: FormDataFieldDefinition, value: Boolean) {
                    putValueAndUpdateViews(field, value.toFormValue())
                }

                override fun onDateSelected(field: FormDataFieldDefinition, localDate: LocalDate) {
                    putValueAndUpdateViews(field, localDate.toFormValue())
                }

                override fun onAddAttachmentsClicked() {
                    showAttachmentTypePicker()
                }

                override fun onAttachmentMenuClicked(index: Int) {
                    showAttachmentMenu(index)
                }

                override fun onLocationClicked(field: FormDataFieldDefinition) {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_LOCATION_TAPPED))
                    showLocationPicker(field)
                }

                override fun onBarcodeClicked(field: FormDataFieldDefinition) {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_BARCODE_TAPPED))
                    showBarcodeCapture(field)
                }

                // Every visible field is redrawn with errors shown first. The listener's submit
                // runs only when scrollToError finds no invalid visible field.
                override fun onSubmitClicked() {
                    updateViewValues(true)
                    if (!scrollToError()) {
                        _listener.submit()
                    }
                }

                override fun onResetClicked() {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_RESET_TAPPED))
                    showResetConfirmationDialog()
                }

                // Walks the visible definitions in order and scrolls to the first one whose
                // checkValue returns non-null, meaning it has an error. Example: with A valid and
                // both B and C invalid, it scrolls to B and returns true. Attachments are checked
                // only while attachmentsVisible is set.
                private fun scrollToError(): Boolean {
                    for (field in _formDefinition.fieldDefinitions.filter { it.visible }) {
                        when (field) {
                            is FormDataFieldDefinition -> {
                                // Every visible data field must have a stored value; a missing one
                                // throws here.
                                val value = _values.get(field.key)!!
                                if (field.checkValue(value) != null) {
                                    nativeForm.scrollToField(field.key)
                                    return true
                                }
                            }
                            is AttachmentsFieldDefinition -> {
                                if (_values.attachmentsVisible && field.checkValue(_values.attachments) != null) {
                                    nativeForm.scrollToAttachment()
                                    return true
                                }
                            }
                            is HeadingDefinition -> {}
                            is DividerDefinition -> {}
                            is EmailReceiptDefinition -> {}
                        }
                    }

                    return false
                }

                override fun onSendCopyOfResponseClicked(isChecked: Boolean) {
                    // updateViewValues reads the same "EMAIL_RECEIPT" key back and casts it to
                    // FormBoolean, so only booleans may be stored under it.
                    _values.set("EMAIL_RECEIPT", isChecked.toFormValue())
                }

                override fun onStartEditing(field: FormDataFieldDefinition) {
                    _listener.collapseToolbar()
                }

                override fun onStartPicklistEditing(field: FormDataFieldDefinition) {
                    // Only contact fields ask for the contacts permission when picklist editing
                    // starts. When it is granted, onPermissionsGranted shows the keyboard again
                    // for the focused field.
                    when (field) {
                        is ContactFieldDefinition -> {
                            host.obtainPermissions(Permitter.PERMISSION_REQUEST_CONTACTS, null)
                        }
                        else -> {
                        }
                    }
                }

                override fun onOpenAttachmentPreviewClicked(index: Int) {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_PREVIEW))
                    // Editable raster images open in the photo editor. Any other attachment goes
                    // to an external viewer through openFile.
                    val attachment = _values.attachments[index]
                    if (attachment.isEditable()) {
                        editImage(attachment)
                    } else {
                        openFile(attachment)
                    }
                }

                // if we've already reported this message type, do not report it again
                override fun onInlineErrorDisplayed(errorMessage: Int) {
                    // The id is added to the set before the mapping below runs, so even ids with
                    // no metrics action are skipped on later calls.
                    if (reportedErrorMessages.contains(errorMessage)) {
                        return
                    }
                    reportedErrorMessages.add(errorMessage)

                    // Only these four validation messages map to metrics actions. Any other id is
                    // recorded but not reported.
                    when (errorMessage) {
                        R.string.native_forms_validation_error_email -> metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_FAILED_VALIDATION_EMAIL))
                        R.string.native_forms_validation_error_numeric -> metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_FAILED_VALIDATION_NUMBER))
                        R.string.native_forms_validation_error_percentage -> metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_FAILED_VALIDATION_PERCENTAGE))
                        R.string.native_forms_validation_error_phone_number -> metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_FAILED_VALIDATION_PHONE_NUMBER))
                    }
                }
            }
        )

        // Views are filled from _values before the form is attached, with errors hidden on first
        // display.
        updateViewValues(false)
        formView.addView(nativeForm.rootView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        rootViewContainer = formView

        // apply the initial rules for every data field
        for (field in _formDefinition.fieldDefinitions.filterIsInstance<FormDataFieldDefinition>()) {
            // Rules run for every data field key so that the starting visibility matches the
            // starting values before the values are marked initialized.
            runRules(field.key)
        }

        _values.setInitialized(true)

        return formView
    }

    /**
     * Asks the rules engine to evaluate rules triggered by keyChanged, giving it a value lookup
     * and a callback for each affected key. The callback returns true only when the stored
     * visibility actually changed. It returns false for NoChange, for unknown keys and for values
     * already in the requested state. Transitions begin lazily, once per call, on the first Show
     * or Hide result.
     */
    private fun runRules(keyChanged: String) {
        var transitionsBegun = false

        _formDefinition.rulesEngine.evaluateField(
            keyChanged,
            {
                _values.get(it)
            },
            { key, visibility ->
                if (visibility == RulesEngine.Visibility.NoChange) {
                    return@evaluateField false
                }

                val show = visibility == RulesEngine.Visibility.Show

                if (!transitionsBegun) {
                    transitionsBegun = true
                    nativeForm.beginTransitions(keyChanged)
                }

                // The attachments field is handled on its own, because its visibility is kept in
                // _values.attachmentsVisible rather than in a FormValue.
                _formDefinition.attachmentsField?.let {
                    if (it.key == key) {
                        nativeForm.updateVisibility(it, show)

                        if (_values.attachmentsVisible != show) {
                            _values.attachmentsVisible = show
                            return@evaluateField true
                        }

                        return@evaluateField false
                    }
                }

                // A key that matches no definition is ignored and reported as unchanged.
                val field = _formDefinition.fieldDefinitions.firstOrNull { it.key == key }
                    ?: return@evaluateField false

                nativeForm.updateVisibility(field, show)

                // A key with no stored value only gets its view updated. Example: a stored value
                // with visible=true and show=false is replaced by its hidden copy, and the
                // callback returns true.
                _values.get(key)?.let {
                    if (show != it.visible) {
                        _values.set(key, it.updateVisibility(show))
                        return@evaluateField true
                    }
                }

                return@evaluateField false
            }
        )
    }

    /**
     * Used for picker-style inputs, which, unlike text edits, must redraw the view. The order is
     * store, redraw with errors, run rules, refresh buttons; the rules run after the store so they
     * read the new value.
     */
    private fun putValueAndUpdateViews(field: FormDataFieldDefinition, value: FormValue) {
        _values.set(field.key, value)
        nativeForm.updateFieldValue(field, value, true)
        runRules(field.key)
        refreshResetButton()
        refreshSubmitButton()
    }

    /**
     * Enables submit when at least one visible field holds visible, non-empty content. Example: a
     * form whose only field is a boolean set to false keeps submit disabled. Headings, dividers
     * and the email receipt never count.
     */
    private fun refreshSubmitButton() {
        val hasNonEmptyField = _formDefinition.fieldDefinitions.filter { it.visible }.any { field ->
            when (field) {
                is BooleanFieldDefinition -> {
                    // This branch comes before the general FormDataFieldDefinition branch. A
                    // boolean counts only when true and visible. The cast throws if the stored
                    // value is not a FormBoolean.
                    val value = _values.get(field.key) as FormBoolean
                    value.value && value.visible
                }
                is FormDataFieldDefinition -> {
                    val value = _values.get(field.key)!!
                    when {
                        value is FormBlank -> {
                            false
                        }
                        !value.visible -> {
                            false
                        }
                        value is FormString -> {
                            // A string counts only when it differs from its phoneFormat's format,
                            // so text equal to that format is treated as empty. With no
                            // phoneFormat the string is compared with null and so counts.
                            value.string != value.phoneFormat?.format
                        }
                        else -> {
                            true
                        }
                    }
                }
                is AttachmentsFieldDefinition -> {
                    (_values.attachments.isNotEmpty() && _values.attachmentsVisible)
                }
                is HeadingDefinition -> {
                    false
                }
                is DividerDefinition -> {
                    false
                }
                is EmailReceiptDefinition -> {
                    false
                }
            }
        }

        nativeForm.enableSubmitButton(hasNonEmptyField)
    }

    private fun refreshResetButton() {
        // Reset is enabled exactly when the values report themselves dirty.
        nativeForm.enableResetButton(_values.dirty)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        restoreStateInternal(savedInstanceState)
    }

    /**
     * Saves the state of the form to the given [outState] bundle when the view is recreated, e.g., on rotation
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Values and view state go into separate nested bundles, so restoreStateInternal can
        // restore values first and apply view state afterwards.
        val valueState = Bundle()
        _values.save(valueState)
        outState.putBundle("values_state", valueState)

        // The camera capture and the URI under edit are saved so a result arriving after
        // recreation still reaches the right capture or replaces the right attachment.
        outState.putParcelable(CAMERA_IMAGE_CAPTURE_EXTRA, cameraImageCapture)

        outState.putParcelable(SELECTED_ATTACHMENT_EXTRA, selectedAttachmentUri)

        val viewState = Bundle()
        nativeForm.saveState(viewState)
        outState.putBundle("view_state", viewState)
    }

    /**
     * Restores the form UI state along with the data values.
     */
    private fun restoreStateInternal(state: Bundle) {
        // The order is: restore values, redraw every visible field with errors shown, then apply
        // the saved view state on top of that redraw. A missing nested bundle is simply skipped.
        state.getBundle("values_state")?.let {
            _values.restore(it)
        }
        // set all the views values based on the model
        updateViewValues(true)
        state.getBundle("view_state")?.let {
            nativeForm.restoreState(it)
        }
        // getParcelable returns null for a missing key, so both fields can be reset to null here.
        cameraImageCapture = state.getParcelable(CAMERA_IMAGE_CAPTURE_EXTRA)
        selectedAttachmentUri = state.getParcelable(SELECTED_ATTACHMENT_EXTRA)
    }

    override fun onStart() {}

    override fun onDestroy(resumable: Boolean) {
        // Cancelling the MainScope stops pending attachment coroutines before they touch views,
        // and the child controllers are then cleared.
        cancel()
        viewControllerSwitcher.clearAll()
    }

    /**
     * Returns true when the press was handled here. With a child on top, the child gets it first
     * and is removed if it does not consume it. Otherwise the method returns false, letting the
     * host close, only when requestClose allows it.
     */
    override fun onBackPressed(): Boolean {
        if (viewControllerSwitcher.controller != null) {
            if (!viewControllerSwitcher.onBackPressed()) {
                uninstallChildController()
            }
        } else if (requestClose()) {
            return false
        }

        return true
    }

    override fun onActionBarUpdate(): ActionBarState {
        // While a child controller is on top it defines the action bar. Otherwise an up button is
        // shown.
        if (viewControllerSwitcher.controller != null) {
            return viewControllerSwitcher.onActionBarUpdate()
        }
        return ActionBarState.Builder().showUpEnabled(true).create()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        handleActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        nativeForm.onConfigurationChanged(newConfig)
    }

    /**
     * Grants go to a child controller first when one is on top. Only the upload-file grant returns
     * true. Camera grants open the camera, contact grants reshow the keyboard, and download grants
     * do nothing.
     */
    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
        if (viewControllerSwitcher.controller != null) {
            return viewControllerSwitcher.onPermissionsGranted(permission, requestInfo)
        }

        when (permission) {
            Permitter.PERMISSION_REQUEST_CAMERA, Permitter.PERMISSION_REQUEST_CAMERA_WITH_STORAGE -> showCamera()
            Permitter.PERMISSION_REQUEST_DOWNLOAD -> {
            }
            Permitter.PERMISSION_REQUEST_UPLOAD_FILE -> {
                onUploadFilePermissionGranted()
                return true
            }
            Permitter.PERMISSION_REQUEST_CONTACTS -> showKeyboardForFocusedField()
        }

        return false
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
    }

    private fun onUploadFilePermissionGranted() {
        // Uses the URI saved by handlePickerResult before the permission was requested. If none
        // was saved, nothing happens.
        pickerResultUri?.let { uri ->
            handleFile(
                ExternalFile(uri),
                uri
            )
        }
    }

    private fun showCamera() {
        // Does nothing when cameraImageCapture is null. The result comes back in
        // handleActivityResult under REQUEST_CODE_TAKE_PHOTO.
        cameraImageCapture?.startCamera(ownerActivity, REQUEST_CODE_TAKE_PHOTO)
    }

    private fun showAddFile() {
        // The result comes back under REQUEST_CODE_ADD_FILE and goes to handlePickerResult.
        ownerActivity.startActivityForResult(createChooser(), REQUEST_CODE_ADD_FILE)
    }

    private fun createChooser(): Intent =
        Intent.createChooser(
            createPickFileIntent(true),
            ownerActivity.getString(R.string.select_file_chooser)
        )

    /**
     * Shows a delayed progress indicator, then resolves the file off the main thread and dismisses
     * the indicator. A duplicate shows an alert, clears selectedAttachmentUri and stores nothing.
     * A too-large file is reported but still stored with its error. A clean file is reported and
     * its local bitmap path is passed to the bitmap cache's override.
     */
    private fun handleFile(fileSelected: ExternalFile, fileUri: Uri) {
        val contentResolver = ownerActivity.contentResolver
        fileSelected.setContentResolver(contentResolver)

        host.showDelayedProgress(ownerActivity.getString(R.string.uploading)) {
        }

        // Launched on the MainScope, so every step after resolveAttachment returns runs on the
        // main thread and may touch views.
        launch {
            val result = resolveAttachment(contentResolver, fileSelected, fileUri)
            host.dismissActiveDialog()

            // Error ids other than these two fall through with no metric, and the attachment is
            // still stored.
            when (result.attachment.error?.textResId) {
                R.string.attachments_error_duplicate_file -> {
                    MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_DUPLICATE_FILE_ERROR).report()
                    host.errorAlert(
                        ownerActivity.getString(
                            R.string.attachments_error_duplicate_file,
                            result.attachment.name
                        ),
                        null
                    )
                    selectedAttachmentUri = null
                    return@launch
                }
                R.plurals.native_forms_too_big_single_file_error -> MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_TOO_LARGE_ERROR).report()
                null -> {
                    MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_ADD, result.attachment.mimeType).report()
                    result.localBitmap?.let {
                        _bitmapCache.override(it.filePath, it.filePath)
                    }
                }
            }

            // When a photo edit is pending and its URI matches a stored attachment, that entry is
            // replaced in place, keeping its old name. Otherwise the result is appended. Example:
            // editing "a.jpg" at index 2 yields a new URI stored at index 2, still named "a.jpg".
            selectedAttachmentUri?.let { uri ->
                _values.attachments.indexOfFirst { it.uri == uri }.takeIf { it >= 0 }?.let { index ->
                    val oldName = _values.attachments[index].name
                    _values.replaceAttachment(
                        index,
                        FormAttachment(
                            uri = result.attachment.uri,
                            name = oldName,
                            mimeType = result.attachment.mimeType,
                            fileSize = result.attachment.fileSize,
                            error = result.attachment.error
                        )
                    )
                } ?: _values.addAttachment(result.attachment)
            } ?: _values.addAttachment(result.attachment)

            // Cleared on both the replace and append paths. attachmentsField!! throws if the form
            // defines no attachments field.
            selectedAttachmentUri = null
            nativeForm.updateAttachmentValue(
                _formDefinition.attachmentsField!!, _values.attachments, true
            )
        }
    }

    /**
     * Pairs the resolved attachment with an optional local bitmap, whose path handleFile passes to
     * the bitmap cache.
     */
    class ResolveAttachmentResult(val attachment: FormAttachment, val localBitmap: LocalBitmap?)

    class DuplicateFileException : IllegalStateException() {
        companion object
    }

    class FileExceedsSizeLimit : IllegalStateException() {
        companion object
    }

    /**
     * withContext runs resolveAttachmentResult on Dispatchers.IO and resumes the caller on its own
     * dispatcher with the result.
     */
    private suspend fun resolveAttachment(contentResolver: ContentResolver, externalFile: ExternalFile, uri: Uri): ResolveAttachmentResult = withContext(Dispatchers.IO) {
        resolveAttachmentResult(externalFile, contentResolver, uri)
    }

    /**
     * Pushes every visible field's stored value to its view, then sets the email receipt checkbox
     * and refreshes both buttons. Hidden definitions are skipped. Every visible data field must
     * have a value, and "EMAIL_RECEIPT" must hold a FormBoolean, or this throws.
     */
    private fun updateViewValues(showErrors: Boolean) {
        for (field in _formDefinition.fieldDefinitions.filter { it.visible }) {
            when (field) {
                is FormDataFieldDefinition -> {
                    nativeForm.updateFieldValue(field, _values.get(field.key)!!, showErrors)
                }
                is HeadingDefinition -> {
                }
                is AttachmentsFieldDefinition -> {
                    nativeForm.updateAttachmentValue(field, _values.attachments, showErrors)
                }
                is DividerDefinition -> {
                }
                is EmailReceiptDefinition -> {
                }
            }
        }

        nativeForm.updateSendResponseValue((_values.get("EMAIL_RECEIPT") as FormBoolean).value)

        refreshResetButton()
        refreshSubmitButton()
    }

    /**
     * Integer division by 1,048,576 truncates. Example: 5,500,000 bytes gives 5.
     */
    internal fun Long.toMegabytes(): Int = (this / (1024 * 1024)).toInt()

    /**
     * A two-item sheet: the take-photo item opens the camera, the copy item opens the file
     * chooser. single() throws unless exactly one item is selected.
     */
    private fun showAttachmentTypePicker() {
        val takePhotoItem = SimpleChoiceBottomSheetItem(R.string.native_forms_attachment_camera)
        val selectPhotoItem = SimpleChoiceBottomSheetItem(R.string.native_forms_attachment_copy)
        val sheet = ChoiceBottomSheetDialogFragment.newInstance(
            ChoiceBottomSheetViewModel(
                title = null,
                mode = ChoiceBottomSheetDialogFragment.Mode.LIST,
                items = ChoiceBottomSheetItems().apply {
                    addAll(
                        takePhotoItem,
                        selectPhotoItem
                    )
                }
            )
        ) { selection ->
            when (selection.single()) {
                takePhotoItem -> showCamera()
                selectPhotoItem -> showAddFile()
                else -> error("unexpected selection $selection")
            }
            true
        }
        sheet.show(ownerActivity.supportFragmentManager, "bottom_sheet")
    }

    /**
     * The attachment and its index are captured when the menu opens, and rename and delete act on
     * that index when chosen. Edit is offered only for editable attachments.
     */
    private fun showAttachmentMenu(index: Int) {
        val editItem = SimpleChoiceBottomSheetItem(R.string.native_forms_attachment_edit)
        val renameItem = SimpleChoiceBottomSheetItem(R.string.native_forms_attachment_rename)
        val deleteItem = SimpleChoiceBottomSheetItem(R.string.native_forms_attachment_delete)
        val attachment = _values.attachments[index]

        val items = ChoiceBottomSheetItems().apply {
            if (attachment.isEditable()) {
                addAll(
                    editItem,
                    renameItem,
                    deleteItem
                )
            } else {
                addAll(
                    renameItem,
                    deleteItem
                )
            }
        }

        val sheet = ChoiceBottomSheetDialogFragment.newInstance(
            ChoiceBottomSheetViewModel(
                title = null,
                mode = ChoiceBottomSheetDialogFragment.Mode.LIST,
                items = items
            )
        ) { selection ->
            when (selection.single()) {
                editItem -> editImage(attachment)
                renameItem -> {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_RENAME))
                    val dialog = RenameDialog(
                        ownerActivity,
                        attachment.name,
                        true,
                        RenameDialog.Listener {
                            // The name is changed in the model, and the attachments view is then
                            // redrawn from the full list.
                            _values.renameAttachment(index, it)
                            nativeForm.updateAttachmentValue(
                                _formDefinition.attachmentsField!!, _values.attachments, true
                            )
                        }
                    )
                    dialog.show(host)
                }
                deleteItem -> {
                    metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_ATTACHMENT_DELETE))
                    // Removes by the captured index and redraws the list, so the model and view
                    // stay aligned.
                    _values.removeAttachment(index)
                    nativeForm.updateAttachmentValue(
                        _formDefinition.attachmentsField!!, _values.attachments, true
                    )
                }
                else -> error("unexpected selection $selection")
            }
            true
        }
        sheet.show(ownerActivity.supportFragmentManager, "bottom_sheet")
    }

    /**
     * Editable means a raster image MIME type with no resolve error. Only such attachments get the
     * edit item or open in the photo editor.
     */
    private fun FormAttachment.isEditable() = FileTypeLookup.isRasterImage(mimeType) && error == null

    private fun editImage(attachment: FormAttachment) {
        // The URI is remembered so the editor's result replaces this attachment in handleFile
        // instead of being added as a new one.
        selectedAttachmentUri = attachment.uri
        ownerActivity.startActivityForResult(
            _sessionIntentProvider.getStartIntentForPhotoEditor(ownerActivity, attachment.uri),
            REQUEST_CODE_PHOTO_EDITOR
        )
    }

    private fun showLocationPicker(field: FormDataFieldDefinition) {
        // No initial location is supplied. A selection stores the value; both selecting and
        // cancelling refocus the field and reshow the keyboard. finish removes the child
        // controller.
        val controller = LocationController(object : LocationController.LocationResultListener {
            override val initialLocation: LatLng? = null

            override fun onLocationSelected(location: LocationData) {
                putValueAndUpdateViews(field, location.toFormValue())
                nativeForm.focus(field.key)
                showKeyboardForFocusedField()
            }

            override fun onCancel() {
                nativeForm.focus(field.key)
                showKeyboardForFocusedField()
            }

            override fun finish() {
                uninstallChildController()
            }
        })
        // Installed into the form's FrameLayout, over the native form.
        installChildController(controller, rootViewContainer)
    }

    private fun showBarcodeCapture(field: FormDataFieldDefinition) {
        // Mirrors the location picker: a captured barcode becomes the field's value, both success
        // and cancel refocus the field, and finish removes the child controller.
        val controller = BarcodeCaptureController(object : BarcodeCaptureController.Listener {
            override fun onCaptureSucceeded(barcode: Barcode) {
                putValueAndUpdateViews(field, barcode.toFormValue())
                nativeForm.focus(field.key)
                showKeyboardForFocusedField()
            }

            override fun onCancel() {
                nativeForm.focus(field.key)
                showKeyboardForFocusedField()
            }

            override fun finish() {
                uninstallChildController()
            }
        })
        installChildController(controller, rootViewContainer)
    }

    private fun showKeyboardForFocusedField() {
        // If nothing in the container has focus, no keyboard is shown.
        val v = rootViewContainer.findFocus()
        v?.let {
            KeyboardUtil.showKeyboardForView(it)
        }
    }

    /**
     * Only the positive button closes the form. Touches outside the dialog do not dismiss it.
     */
    private fun showCloseConfirmationDialog() {
        val builder = AlertDialog.Builder(ownerActivity)
        builder.setTitle(R.string.native_forms_close_form_alert_title)
        builder.setMessage(R.string.native_forms_close_form_alert_content)
        builder.setPositiveButton(
            R.string.native_forms_close_form_alert_close_button
        ) { _, _ -> _listener.close() }
        builder.setNegativeButton(R.string.dialog_cancel, null)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        host.showDialog(dialog)
    }

    /**
     * The actual reset is left to the listener. Both buttons report their own metrics action, and
     * outside touches do not dismiss the dialog.
     */
    private fun showResetConfirmationDialog() {
        val builder = AlertDialog.Builder(ownerActivity)
        builder.setTitle(R.string.native_forms_reset_form_alert_title)
        builder.setMessage(R.string.native_forms_reset_form_alert_content)
        builder.setPositiveButton(
            R.string.native_forms_reset_form_alert_close_button
        ) { _, _ ->
            _listener.resetForm()
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(Action.NATIVE_FORMS_RESET_MODAL_RESET_TAPPED)
            )
        }

        builder.setNegativeButton(R.string.dialog_cancel) { _, _ ->
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(Action.NATIVE_FORMS_RESET_MODAL_CANCEL_TAPPED)
            )
        }

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        host.showDialog(dialog)
    }

    /**
     * Opens the attachment in any app that handles its MIME type, granting read access to the URI.
     * A missing handler or a SecurityException is reported as non-fatal and shown as an alert.
     */
    private fun openFile(attachment: FormAttachment) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(attachment.uri, attachment.mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            ownerActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            metricsProvider.reportNonFatal(e, "No activity found to handle type.")
            host.errorAlert(ownerActivity.getString(R.string.unable_to_open_attachment), null)
        } catch (e: SecurityException) {
            metricsProvider.reportNonFatal(e, "No activity found to handle type.")
            host.errorAlert(ownerActivity.getString(R.string.unable_to_open_attachment), null)
        }
    }

    /**
     * Hides the keyboard and switches the owner to the plain scrolling behavior before pushing the
     * child onto the switcher.
     */
    private fun installChildController(childController: ViewController, parentView: ViewGroup) {
        KeyboardUtil.hideKeyboardFromView(parentView)
        _listener.setContainerScrollingBehavior(scrollingViewBehavior)
        viewControllerSwitcher.addOnTop(childController, installChildControllerCallback(parentView, this))
    }

    private fun uninstallChildController() {
        // Restores the form's own scrolling behavior and pops the top child controller.
        _listener.setContainerScrollingBehavior(formScrollingBehavior)
        viewControllerSwitcher.removeTop()
    }

    // Returns true if the form may be closed.
    // Shows a confirmation alert and returns false if drafts are disabled and the form is dirty.
    private fun requestClose(): Boolean {
        // With drafts enabled, even a dirty form closes without a prompt.
        val enabled = accountInfoRepository.getFormDraftEnabled()
        if (!enabled && _values.dirty) {
            showCloseConfirmationDialog()
            return false
        }
        return true
    }

    /**
     * Routes results by request code. Cancelled camera and picker results are ignored. For the
     * photo editor, a cancel or a missing "file" extra clears selectedAttachmentUri, so a later
     * add is not taken for a replacement.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                if (resultCode == RESULT_OK) {
                    // Finishes the pending capture and hands the produced file and URI to
                    // handleFile. Nothing happens if the capture object is null.
                    cameraImageCapture?.onCaptureSucceeded(ownerActivity, object : CameraImageCapture.CaptureResult {
                        override fun onSucceed(file: ExternalFile, uri: Uri) {
                            handleFile(file, uri)
                        }

                        override fun onFail() {
                            // unused
                        }
                    })
                }
            }
            REQUEST_CODE_ADD_FILE -> {
                if (resultCode == RESULT_OK && data != null) {
                    handlePickerResult(data)
                }
            }
            REQUEST_CODE_PHOTO_EDITOR -> {
                if (resultCode == RESULT_OK) {
                    val uri = data?.getParcelableExtra<Uri>("file")
                    if (uri != null) {
                        handleFile(ExternalFile(uri), uri)
                    } else {
                        selectedAttachmentUri = null
                    }
                } else {
                    selectedAttachmentUri = null
                }
            }
        }
    }

    /**
     * A single result URI arrives in data.data. A "file" scheme needs the upload permission: the
     * URI is saved first, handled at once if obtainPermissions returns true, and otherwise handled
     * later by onUploadFilePermissionGranted. With no single URI, each clip item is handled
     * separately, each in its own coroutine.
     */
    private fun handlePickerResult(data: Intent) {
        val uri = data.data
        if (uri != null) {
            // uri.scheme!! throws for a URI without a scheme.
            if ("file".equals(uri.scheme!!, true)) {
                pickerResultUri = uri
                if (ownerActivity.obtainPermissions(Permitter.PERMISSION_REQUEST_UPLOAD_FILE, null)) {
                    handleFile(ExternalFile(uri), uri)
                }
            } else {
                handleFile(ExternalFile(uri), uri)
            }
        } else {
            data.clipData?.let { clip ->
                clip.items().map { it.uri }.forEach { u -> handleFile(ExternalFile(u), u) }
            }
        }
    }

    /**
     * The three request codes are distinct so handleActivityResult can tell the results apart. The
     * two string keys name the saved-state entries.
     */
    companion object {
        private const val REQUEST_CODE_TAKE_PHOTO = 1
        private const val CAMERA_IMAGE_CAPTURE_EXTRA = "camera_image_capture_extra"

        private const val REQUEST_CODE_ADD_FILE = 2

        private const val REQUEST_CODE_PHOTO_EDITOR = 3
        private const val SELECTED_ATTACHMENT_EXTRA = "current_edit_uri"
    }
}
