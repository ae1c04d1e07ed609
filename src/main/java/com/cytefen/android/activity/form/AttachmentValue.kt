package com.cytefen.android.activity.form

/**
 * Attachments of a form field together with an optional error.
 *
 * @param attachments List of [FormAttachment] objects.
 * @param error The error when parsing was unsuccessful.
 */
class AttachmentValue(val attachments: List<FormAttachment>, val error: FieldError?)
