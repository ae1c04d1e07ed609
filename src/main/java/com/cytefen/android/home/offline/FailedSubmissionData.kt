/*
 * Pairs a stored form submission with its recovery info. The adapter reads the form title from
 * recoveryInfo and submittedAt from submissionData.
 */
package com.cytefen.android.home.offline

import com.cytefen.android.repositories.forms.FormSubmissionWithAttachments
import com.cytefen.android.repositories.forms.RecoveryInfo

data class FailedSubmissionData(
    val submissionData: FormSubmissionWithAttachments,
    val recoveryInfo: RecoveryInfo
)
