/*
 * Shows a license-required dialog whose request button either opens the organization's custom
 * upgrade page or starts the in-app license request. startLicenseRequiredWorkflow builds the
 * dialog and takes callbacks for launching, showing errors and showing the dialog. The activity
 * variant starts LicenseRequestActivity and shows the dialog directly. The controller variant
 * builds a controller through the factory, installs it, and shows the dialog through the host.
 * shouldStartLicenseRequestWorkflowForUser decides whether the workflow applies.
 */
@file:JvmName("LicenseRequestControllerKt")

package com.cytefen.android.activity.send

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Session
import com.cytefen.android.util.Assume

fun startLicenseRequiredActivityWorkflow(activity: CytefenActivity, entryPointLabel: Label) {
    // The non-null assertion throws if the app model has no session.
    val session = AppController.getInstance().model.session!!

    startLicenseRequiredWorkflow(
        context = activity.activity,
        session = session,
        launchLicenseRequest = { activity.activity.startActivity(LicenseRequestActivity.getStartIntent(activity.activity, entryPointLabel)) },
        displayError = { activity.errorAlert(activity.activity.getString(it), null) },
        showDialog = { it.show() }
    )
}

fun startLicenseRequiredControllerWorkflow(
    licenseRequestControllerFactory: LicenseRequestControllerFactory,
    activity: CytefenActivity, host: ViewControllerHost,
    session: Session,
    entryPointLabel: Label,
    showToolbar: Boolean,
    closeHandler: () -> Unit,
    viewControllerInstaller: (ViewController) -> Unit
) {
    startLicenseRequiredWorkflow(
        context = activity.activity,
        session = session,
        launchLicenseRequest = {
            val viewController = licenseRequestControllerFactory.create(session, entryPointLabel, closeHandler, showToolbar)
            viewControllerInstaller(viewController)
        },
        displayError = { activity.errorAlert(activity.activity.getString(it), null) },
        showDialog = { host.showDialog(it) }
    )
}

/**
 * Nothing beyond showing the dialog happens until the user taps a button; the cancel button has no
 * listener and only dismisses the dialog.
 */
internal fun startLicenseRequiredWorkflow(
    context: Context,
    session: Session,
    launchLicenseRequest: () -> Unit,
    displayError: (Int) -> Unit,
    showDialog: (Dialog) -> Unit
) {
    // Throws if the session has no organization. shouldStartLicenseRequestWorkflowForUser returns
    // false in that case, so callers that check it first avoid this.
    val org = session.organization!!
    Assume.notNull(org.id)
    val builder = AlertDialog.Builder(context)
    builder
        .setTitle(R.string.license_required_dialog_title)
        .setMessage(R.string.license_required_dialog_message)
        .setPositiveButton(R.string.license_required_dialog_request_button) { _, _ ->
            MetricsEvents.makeUIAction(Action.REQUEST_LICENSE).report()
            // Comparing to true treats a null flag like false. The custom page is used only when
            // the flag is true and a URL is present; otherwise the in-app request is launched.
            if (org.hasCustomUpgradePage == true && org.customUpgradePageUrl != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(org.customUpgradePageUrl))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    AppController.getInstance().metricsReporter.reportException(
                        e,
                        "No activity found to handle custom upgrade page url."
                    )
                    displayError(R.string.account_discovery_custom_url_malformed)
                }
            } else {
                launchLicenseRequest()
            }
        }
        .setNegativeButton(R.string.license_required_dialog_cancel_button, null)

    val dialog: AlertDialog = builder.create()
    // The caller decides how the dialog appears, either by showing it directly or through the
    // controller host.
    showDialog(dialog)
}

/**
 * True only for an unlicensed user in an organization that has an id, with isSilverKingEnabled
 * false. For example, an unlicensed user whose organization has an id but with isSilverKingEnabled
 * true gives false.
 */
fun shouldStartLicenseRequestWorkflowForUser(session: Session) =
    session.isUnlicensedUserInOrg && !userHasNoOrganizationId(session) && !session.isSilverKingEnabled

/**
 * True both when the organization is null and when its id is null.
 */
private fun userHasNoOrganizationId(session: Session) = session.organization?.id == null
