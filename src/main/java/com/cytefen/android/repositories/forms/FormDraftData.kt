/*
 * Bundles one draft's publishKey, timestamps, string-keyed field values and attachments as a
 * single value.
 */
package com.cytefen.android.repositories.forms

import com.cytefen.android.apiclientprovider.dto.FormDraftValue

data class FormDraftData(
    val publishKey: String,
    val createdAt: Long,
    val updatedAt: Long,
    val dataMap: Map<String, FormDraftValue>,
    val attachments: List<FormsRepository.Attachment>
)
