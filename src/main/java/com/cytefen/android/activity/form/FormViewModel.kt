/*
 * Carries the form's fields together with its header text, colors, logo, email-confirmation
 * setting and rules engine as one set of read-only values.
 */
package com.cytefen.android.activity.form

import android.graphics.Bitmap

class FormViewModel(
    val fields: List<FormField>,
    val title: CharSequence?,
    val description: CharSequence?,
    val isToolbarExpandable: Boolean,
    val hideTitleAndDescription: Boolean,
    val background: Int,
    val headerTitleFontColor: Int,
    val headerSubtitleFontColor: Int,
    val headerSubtitleLinkColor: Int,
    val statusBarColor: Int,
    val changeHeaderSubtitleLinkColor: Boolean,
    val statusBarDark: Boolean,
    val isBrandedStyle: Boolean,
    val logo: Bitmap?,
    val isEmailConfirmationEnabled: Boolean,
    val rulesEngine: RulesEngine
) {
    /**
     * Scans fields on each access and returns the first AttachmentsField, or null when there is
     * none.
     */
    val attachmentsField: AttachmentsField? get() = fields.firstOrNull { it is AttachmentsField } as AttachmentsField?
}
