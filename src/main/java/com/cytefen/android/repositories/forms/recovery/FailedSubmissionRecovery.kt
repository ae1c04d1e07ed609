/*
 * Lets a user recover a form submission that failed to send, either by emailing its contents or by
 * discarding it. showRecoveryDialog leads either to sendRecoveryEmail or to a delete confirmation,
 * and both routes end in discardSubmission, which removes the record through the Delegate and
 * cancels its notification. The email is built from two JSON strings stored with the submission:
 * field values keyed by id, and a RecoveryInfo that maps ids to field names and holds the form
 * title. The body starts with a link to the web form, with the values prefilled as query
 * parameters, followed by a readable list of the named fields.
 */
package com.cytefen.android.repositories.forms.recovery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.logger.Logger
import com.cytefen.android.repositories.R
import com.cytefen.android.repositories.forms.FormSubmissionAttachmentDatabaseItem
import com.cytefen.android.repositories.forms.FormSubmissionWithAttachments
import com.cytefen.android.repositories.forms.RecoveryInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

fun showRecoveryDialog(
    context: Context,
    failedSubmission: FormSubmissionWithAttachments,
    delegate: Delegate
) {
    // The display event is reported before the dialog is built, so it is counted whether or not
    // the user picks a button.
    delegate.reportMetricEvent(Event.DialogDisplayed)
    AlertDialog.Builder(context)
        .setTitle(R.string.native_forms_submission_recovery_title)
        .setMessage(R.string.native_forms_submission_recovery_message)
        .setPositiveButton(R.string.native_forms_submission_recovery_recover) { _, _ ->
            sendRecoveryEmail(context, delegate, failedSubmission, fromBackground = false)
        }
        .setNegativeButton(R.string.native_forms_submission_recovery_discard) { _, _ ->
            showDiscardConfirmation(context, delegate, failedSubmission)
        }
        .create().show()
}

fun sendRecoveryEmail(
    context: Context,
    delegate: Delegate,
    submissionWithAttachment: FormSubmissionWithAttachments,
    fromBackground: Boolean
) {
    val failedSubmission = submissionWithAttachment.submission
    // When either stored JSON parses to null, nothing happens: no metric event, no toast and no
    // discard.
    val sendEmailIntent = getSendEmailIntent(context, delegate, submissionWithAttachment) ?: return

    delegate.reportMetricEvent(Event.Recover)
    if (fromBackground) {
        // A context that is not an Activity needs NEW_TASK to start an activity, and the
        // background caller passes such a context; this assignment replaces any flags already on
        // the intent.
        sendEmailIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    val packageManager = context.packageManager
    // The submission is discarded only once an app is known to handle the intent, and before that
    // app opens. Local attachment copies are not cleaned up here, since EXTRA_STREAM refers to
    // them by URI. With no email app, the submission is kept and only a toast is shown.
    if (sendEmailIntent.resolveActivity(packageManager) != null) {
        discardSubmission(context, delegate, failedSubmission.uuid)
        context.startActivity(sendEmailIntent)
    } else {
        Logger.d("[ASYNC_FORMS] No email app available to send submission recovery details")
        Toast.makeText(
            context,
            context.getString(R.string.native_forms_submission_recovery_email_app_needed),
            Toast.LENGTH_SHORT
        ).show()
    }
}

fun discardSubmissionAndData(
    context: Context,
    delegate: Delegate,
    publishKey: String,
    submissionUuid: String
) {
    delegate.reportMetricEvent(Event.DiscardConfirmed)
    // Attachment copies are removed by publish key first, then the submission record and its
    // notification by uuid.
    delegate.cleanupLocalAttachmentCopies(publishKey)
    discardSubmission(context, delegate, submissionUuid)
}

fun discardSubmission(
    context: Context,
    delegate: Delegate,
    submissionUuid: String
) {
    delegate.discardSubmission(submissionUuid)
    // Cancels the notification posted with the submission uuid as its tag and id 1.
    NotificationManagerCompat.from(context).cancel(submissionUuid, 1)
}

fun getSendEmailIntent(
    context: Context,
    delegate: Delegate,
    submissionWithAttachment: FormSubmissionWithAttachments
): Intent? {
    val failedSubmission = submissionWithAttachment.submission
    val attachments = submissionWithAttachment.attachments
    val publishKey = submissionWithAttachment.submission.publishKey
    // A missing user email becomes an empty string, so the recipient array always holds one entry.
    val userEmail = delegate.userEmail.orEmpty()
    val submitData = getFormSubmitDataFromJson(failedSubmission.data) ?: return null
    val recoveryInfo = getRecoveryInfoFromJson(failedSubmission.recoveryInfo) ?: return null

    // SEND_MULTIPLE is used so EXTRA_STREAM can carry a list of attachment URIs rather than a
    // single one.
    return Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_EMAIL, arrayOf(userEmail))
        putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(context, recoveryInfo))
        putExtra(
            Intent.EXTRA_TEXT,
            getEmailMessage(context, publishKey, delegate, submitData, recoveryInfo)
        )
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments.getAttachmentsStream())
    }
}

fun getEmailMessage(
    context: Context,
    publishKey: String,
    delegate: Delegate,
    submitData: Map<String, FormSubmitField>,
    recoveryInfo: RecoveryInfo
): String {
    return StringBuilder().apply {
        append(getWebFormLinkMessage(context, publishKey, delegate.baseAppUrl, submitData, recoveryInfo))
        append("\n")
        // Fields are listed in fieldNameMap order, and ids absent from submitData are skipped. For
        // example, the map {a: "Name"} with a string value "Ann" under a adds "\nName:\nAnn\n"
        // after the link line and the blank line.
        for ((key, value) in recoveryInfo.fieldNameMap) {
            if (submitData.containsKey(key)) {
                append("\n")
                append("$value:")
                append("\n")
                append(submitData[key]?.toDescriptiveTextValue(context).orEmpty())
                append("\n")
            }
        }
        append("\n")
    }.toString()
}

fun getWebFormLinkMessage(
    context: Context,
    publishKey: String,
    baseAppUrl: Uri,
    submitData: Map<String, FormSubmitField>,
    recoveryInfo: RecoveryInfo
): String {
    // The link path is the base URL plus "form" and the publish key; the parameter names are the
    // display field names, not the ids.
    val webFormBaseUri = baseAppUrl.buildUpon()
    webFormBaseUri.appendPath("form")
    webFormBaseUri.appendPath(publishKey)

    // Add in data from fields; as in the body, a value whose key has no field name is left out
    for ((key, value) in submitData) {
        // Ids that have no display name in recoveryInfo produce no parameter.
        val fieldName = recoveryInfo.fieldNameMap[key] ?: continue

        when (value) {
            is FormSubmitField.FormStringField -> webFormBaseUri.appendQueryParameter(fieldName, value.value)
            is FormSubmitField.FormContactField -> {
                val valueToAdd = value.value.email ?: value.value.name
                webFormBaseUri.appendQueryParameter(fieldName, valueToAdd)
            }
            is FormSubmitField.FormMultiPicklistField -> value.value.map { selection ->
                webFormBaseUri.appendQueryParameter(fieldName, selection)
            }
            is FormSubmitField.FormBooleanField -> webFormBaseUri.appendQueryParameter(fieldName, value.value.toString())
            is FormSubmitField.FormHyperlinkField -> webFormBaseUri.appendQueryParameter(fieldName, value.value.url)
            is FormSubmitField.FormDateTimeField -> webFormBaseUri.appendQueryParameter(fieldName, value.value)
            is FormSubmitField.FormAttachmentsField -> {
                // Attachments are not added to the link
            }
            is FormSubmitField.FormMultiContactField -> value.value.map { contact ->
                val valueToAdd = contact.email ?: contact.name
                // Multi-value fields repeat the same parameter once per item; map is used here
                // only for its side effect.
                webFormBaseUri.appendQueryParameter(fieldName, valueToAdd)
            }
            else -> Logger.d("[ASYNC_FORMS] Invalid field type ${value.type} in submit map")
        }
    }

    // Build string message
    val webFormUri = webFormBaseUri.build()
    // The recovery marker goes after any existing query. With no fields the link ends in
    // "form/k?recovery&", and with one field it ends in "form/k?Name=Ann&recovery&".
    val separator = if (webFormUri.query.isNullOrEmpty()) "?" else "&"
    return context.getString(R.string.native_forms_submission_recovery_email_body_header, webFormUri.toString() + separator + "recovery&")
}

fun showDiscardConfirmation(
    context: Context,
    delegate: Delegate,
    submissionWithAttachment: FormSubmissionWithAttachments
) {
    // Event.Discard marks that the confirmation was shown. Only the delete button goes on to
    // discard; cancel just reports DiscardCancelled.
    delegate.reportMetricEvent(Event.Discard)
    AlertDialog.Builder(context)
        .setMessage(R.string.native_forms_submission_recovery_discard_message)
        .setPositiveButton(R.string.native_forms_submission_recovery_delete) { _, _ ->
            discardSubmissionAndData(context, delegate, submissionWithAttachment.submission.publishKey, submissionWithAttachment.submission.uuid)
        }
        .setNegativeButton(R.string.native_forms_submission_recovery_cancel) { _, _ ->
            delegate.reportMetricEvent(Event.DiscardCancelled)
        }
        .create().show()
}

fun getEmailSubject(context: Context, recoveryInfo: RecoveryInfo): String {
    // The form title is placed into the subject format string.
    return context.getString(R.string.native_forms_submission_recovery_email_subject, recoveryInfo.formTitle)
}

/**
 * Returns an ArrayList because putParcelableArrayListExtra requires one; each stored URI string is
 * parsed into a Uri.
 */
fun List<FormSubmissionAttachmentDatabaseItem>.getAttachmentsStream() =
    ArrayList(this.map { Uri.parse(it.uri) })

/**
 * Produces the human-readable form used in the email body. A hyperlink becomes "[text](url)", and
 * a contact becomes "name (email)", or just the name when there is no email. List values are
 * joined with ", ", the joinToString default. A boolean becomes a checkbox symbol string, and
 * unmatched types give an empty string.
 */
fun FormSubmitField.toDescriptiveTextValue(context: Context) = when (this) {
    is FormSubmitField.FormStringField -> this.value
    is FormSubmitField.FormHyperlinkField -> "[${this.value.text}](${this.value.url})"
    is FormSubmitField.FormContactField -> this.value.email?.let { email -> "${this.value.name} ($email)" } ?: "${this.value.name}"
    is FormSubmitField.FormMultiContactField -> this.value.joinToString { contact ->
        contact.email?.let { email -> "${contact.name} ($email)" } ?: "${contact.name}"
    }
    is FormSubmitField.FormMultiPicklistField -> this.value.joinToString { it }
    is FormSubmitField.FormDateTimeField -> this.value
    is FormSubmitField.FormBooleanField -> context.getString(
        if (this.value) R.string.symbol_checkbox_on else R.string.symbol_checkbox_off
    )
    is FormSubmitField.FormAttachmentsField -> this.value.joinToString { it.name }
    else -> ""
}

fun getRecoveryInfoFromJson(recoveryInfoJson: String) = newMoshi()
    .adapter(RecoveryInfo::class.java)
    .fromJson(recoveryInfoJson)

fun getFormSubmitDataFromJson(submitJson: String): Map<String, FormSubmitField>? {
    val moshi = newMoshi()
    // The generic map type is built explicitly because a class literal carries no type arguments,
    // and Moshi needs the key and value types to pick the adapters.
    val dynamicType = Types.newParameterizedType(
        Map::class.java,
        String::class.java,
        FormSubmitField::class.java
    )
    val adapter: JsonAdapter<Map<String, FormSubmitField>> = moshi.adapter(dynamicType)
    return adapter.fromJson(submitJson)
}
