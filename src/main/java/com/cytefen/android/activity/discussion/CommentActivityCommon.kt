/*
 * Holds the attachment and error-bar logic that the conversation screens share, on top of
 * GridChildObjectInfoActivity. Each menu is a ChoiceBottomSheetDialogFragment built from the
 * companion's shared items, and the selection is matched against those same objects. Picked files
 * travel from the system picker through onActivityResult into the view model. The retry and remove
 * choices act on the attachment repository and then reload. The viewModel property must be
 * assigned before any of this runs, because its getter throws until then.
 */
package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.InputType
import com.cytefen.android.R
import com.cytefen.android.activity.attachment.AttachmentUploadStreamWrapper
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.activity.attachment.createPickFileIntent
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity
import com.cytefen.android.databinding.ActivityCommentThreadListBinding
import com.cytefen.android.databinding.AttachmentErrorViewBinding
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.Locatable
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItems
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Base of the conversation screens (the thread list and one thread): the authoring box's
 * attachments (pick files, remove one, retry or drop the ones that failed to post) and the
 * composition error bar.
 */
abstract class CommentActivityCommon<T : Locatable> : GridChildObjectInfoActivity<T>() {

    /**
     * These are field-injected, so they are usable only after injection has run, not during
     * construction.
     */
    @Inject lateinit var sessionIntentProvider: SessionIntentProvider
    @Inject lateinit var metricsProvider: MetricsProvider

    /**
     * Backing field for viewModel; it is null until the subclass assigns one.
     */
    private var conversationsViewModel: ConversationsViewModel? = null

    /** Set once the screen's view model exists; its composition state then drives the error bar. */
    var viewModel: ConversationsViewModel
        get() = conversationsViewModel!!
        set(value) {
            conversationsViewModel = value
            // Each assignment starts one more collector. Dismissing the bar calls resetErrorState,
            // which publishes Healthy and so feeds back into this same collector.
            launch {
                value.compositionStateFlow.collect { state ->
                    attachmentErrorSnackbarBinding.setCompositionState(state) { value.resetErrorState() }
                }
            }
        }

    lateinit var binding: ActivityCommentThreadListBinding

    abstract val attachmentErrorSnackbarBinding: AttachmentErrorViewBinding

    /**
     * Read from the session on every access.
     */
    val maxUploadFileSize: Long
        get() = session.maxUploadSizeInBytes

    /** Offers the file picker for new attachments of the comment being written. */
    fun showAddAttachmentBottomSheet(commentInputView: CommentInputView) {
        val items = ChoiceBottomSheetItems().apply { add(addFileItem) }
        ChoiceBottomSheetDialogFragment.newInstance(
            model = ChoiceBottomSheetViewModel(getString(R.string.add_attachment), ChoiceBottomSheetDialogFragment.Mode.LIST, items),
            onSelectionMade = { selection ->
                if (selection.singleOrNull() == addFileItem) {
                    // Focus and the keyboard are dropped before the picker opens. The picked files
                    // come back through onActivityResult under REQUEST_CODE_PICK_FILES, and true
                    // lets the user pick several.
                    commentInputView.clearReplyTextFocus()
                    startActivityForResult(createPickFileIntent(true), REQUEST_CODE_PICK_FILES)
                }
                true
            }
        ).show(supportFragmentManager, "attachment_bottom_sheet")
    }

    /** For a comment whose attachments failed to post: send them again, or drop them. */
    fun showAttachmentErrorRecoveryBottomSheet(commentId: Long, thread: CommentThread, commentInputView: CommentInputView) {
        val items = ChoiceBottomSheetItems().apply { addAll(retryItem, removeItem) }
        // Hides the keyboard before the sheet opens, so it does not cover the choices.
        commentInputView.clearReplyTextFocus()
        ChoiceBottomSheetDialogFragment.newInstance(
            model = ChoiceBottomSheetViewModel(getString(R.string.attachments_retry_upload_body), ChoiceBottomSheetDialogFragment.Mode.LIST, items),
            onSelectionMade = { selection ->
                val repository = viewModel.asyncCommentAttachmentRepository
                launch {
                    // Any other selection, including none, returns without reloading. After a
                    // retry or a removal, load rebuilds the list so the comment's new attachment
                    // state shows.
                    when (selection.singleOrNull()) {
                        // The retry carries the thread holder's context token.
                        retryItem -> repository.retrySubmitCommentAttachments(commentId, thread.holder.workAppsContextToken)
                        removeItem -> repository.deleteFailedAttachmentsByCommentId(commentId)
                        else -> return@launch
                    }
                    viewModel.load()
                }
                true
            }
        ).show(supportFragmentManager, "attachment_error_bottom_sheet")
    }

    /** A tapped attachment of the comment being written can be taken out again. */
    fun openMenuForAttachment(entry: UploadingFileEntry) {
        // The sheet is headed by the entry's title. Removing it only takes it out of the view
        // model's waiting list.
        val items = ChoiceBottomSheetItems().apply { add(removeItem) }
        ChoiceBottomSheetDialogFragment.newInstance(
            model = ChoiceBottomSheetViewModel(entry.title, ChoiceBottomSheetDialogFragment.Mode.LIST, items),
            onSelectionMade = { selection ->
                if (selection.singleOrNull() == removeItem) viewModel.deleteAttachmentEntry(entry)
                true
            }
        ).show(supportFragmentManager, "attachment_menu_bottom_sheet")
    }

    /** The reply box offers the keyboard's spelling suggestions. */
    fun setSuggestions(commentInputView: CommentInputView) {
        // Sets the reply box to multi-line text with sentence capitals and auto-correct.
        commentInputView.setInputType(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, cancelled picks and results that carry no data.
        if (requestCode != REQUEST_CODE_PICK_FILES || resultCode != Activity.RESULT_OK || data == null) return
        // Several picked files arrive as clip data, one URI per item, and items without a URI are
        // skipped. Without clip data, the single data URI is used if there is one. Example:
        // picking three files gives a clip of three items and three addAttachment calls.
        val uris: List<Uri> = data.clipData?.let { clip -> (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri } }
            ?: listOfNotNull(data.data)
        uris.forEach { uri ->
            val stream = AttachmentUploadStreamWrapper(uri, contentResolver).doCreateUploadStream()
            viewModel.addAttachment(stream, FileDataWrapper(uri))
        }
    }

    companion object {
        /**
         * This is the only request code that onActivityResult acts on.
         */
        const val REQUEST_CODE_PICK_FILES = 41
        /**
         * Shared by every screen of this type; selections are compared against these exact
         * objects.
         */
        private val addFileItem = SimpleChoiceBottomSheetItem(R.string.add_attachment)
        private val retryItem = SimpleChoiceBottomSheetItem(R.string.attachments_retry_upload_retry)
        private val removeItem = SimpleChoiceBottomSheetItem(R.string.attachments_remove_selection_dialog_confirm)
    }
}
