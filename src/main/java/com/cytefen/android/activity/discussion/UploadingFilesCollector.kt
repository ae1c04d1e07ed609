/*
 * Collects lists of uploading file entries from a flow and hands each list to the activity's
 * comment input view.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.activity.attachment.UploadingFileEntry

import kotlinx.coroutines.flow.FlowCollector

class UploadingFilesCollector constructor(
    private val activity: CommentActivityCommon<*>
) : FlowCollector<List<UploadingFileEntry>> {
    override suspend fun emit(value: List<UploadingFileEntry>) {
        activity.binding.commentInputView.setData(value)
    }
}
