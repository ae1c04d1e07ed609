/*
 * Supports discussion comment screens: it sizes the at-mention picker between the app bar and the
 * comment input, confirms and runs comment or thread deletion, turns comment errors into alerts,
 * and shows attachment composition state. Deletion goes from askDeleteCommentImpl or
 * askDeleteThreadImpl into askDeleteDialog, whose delete button launches the work in the given
 * scope, and any failure is passed to onCommentException. The top-level lateinit
 * cameraImageCapture must be assigned before it is read.
 */
package com.cytefen.android.activity.discussion

import android.app.AlertDialog
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.cytefen.android.R
import com.cytefen.android.databinding.AttachmentErrorViewBinding
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.util.CameraImageCapture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.math.min

fun AtMentionPicker.updateAtMentionPickerLayout(commentInputView: CommentInputView, appBar: AppBarLayout) {
    val commentInputViewHeight = commentInputView.bottom - commentInputView.top
    // The gap runs from the app bar's bottom edge to the input's top; for example, an app bar at y
    // 0 with height 150 and an input at y 1200 leave 1050, and a 600 px dimension caps maxHeight
    // at 600.
    val screenHeightAvailable = commentInputView.y - (appBar.y  + appBar.height)
    val pickerHeight = resources.getDimensionPixelSize(R.dimen.at_mention_picker_max_height)
    maxHeight = min(screenHeightAvailable.toInt(), pickerHeight)
    // The margin is applied in a posted block, so it takes effect after the current layout pass;
    // the picker's bottom is lifted by the input's measured height.
    post {
        (layoutParams as CoordinatorLayout.LayoutParams).bottomMargin = commentInputViewHeight
        requestLayout()
    }
}

fun askDeleteCommentImpl(
    activity: CytefenActivityBase,
    scope: CoroutineScope,
    conversationsViewModel: ConversationsViewModel,
    commentViewModel: CommentViewModel,
    onSuccess: () -> Unit
) = with(activity) {
    askDeleteDialog(scope, R.string.delete_comment_confirmation, R.string.deleting_comment) {
        try {
            // Only the list and details view models can delete; any other type throws, and the
            // catch below shows that as a generic error alert.
            when (conversationsViewModel) {
                is CommentThreadListViewModel -> conversationsViewModel.deleteComment(commentViewModel)
                is CommentThreadDetailsViewModel -> conversationsViewModel.deleteComment(commentViewModel)
                else -> throw IllegalStateException()
            }
            // onSuccess runs only when the delete call returns without throwing.
            onSuccess.invoke()
        } catch (ex: Throwable) {
            onCommentException(ex)
        }
    }
}

fun askDeleteThreadImpl(
    activity: CytefenActivityBase,
    scope: CoroutineScope,
    conversationsViewModel: ConversationsViewModel,
    commentViewModel: CommentViewModel,
    onSuccess: () -> Unit
) = with(activity) {
    // Same flow as comment deletion, but with thread strings and deleteThread.
    askDeleteDialog(scope, R.string.delete_thread_confirmation, R.string.deleting_thread) {
        try {
            when (conversationsViewModel) {
                is CommentThreadListViewModel -> conversationsViewModel.deleteThread(commentViewModel)
                is CommentThreadDetailsViewModel -> conversationsViewModel.deleteThread(commentViewModel)
                else -> throw IllegalStateException()
            }
            onSuccess.invoke()
        } catch (ex: Throwable) {
            onCommentException(ex)
        }
    }
}

fun createCommentErrorHandler(activity: CytefenActivityBase, holder: CytefenActivity, listener: () -> Unit) =
    object : DefaultErrorHandler(holder) {
        // Both overrides show a comment-specific alert that calls listener when dismissed, then
        // return true; other error kinds use DefaultErrorHandler's own handling.
        override fun onObjectNotFound(): Boolean {
            activity.onCommentObjectNotFound(listener)
            return true
        }

        override fun onForbidden(): Boolean {
            activity.onCommentForbidden(listener)
            return true
        }
    }

fun CytefenActivityBase.onCommentForbidden(listener: () -> Unit) {
    errorAlert(getString(R.string.comment_error_action_forbidden)) {
        listener.invoke()
    }
}

fun CytefenActivityBase.onCommentObjectNotFound(listener: () -> Unit) {
    errorAlert(getString(R.string.comment_error_object_not_found)) {
        listener.invoke()
    }
}

fun CytefenActivityBase.onCommentException(ex: Throwable) {
    // Forbidden and not-found server errors get their own messages
    if (ex is CallException) {
        // Only the exact pair 403 with code 1004 gets the forbidden message; a 403 with any other
        // code falls through to the generic alert.
        if (ex.httpError == 403 && ex.errorCode == 1004) {
            // An empty listener means nothing extra happens after the alert closes.
            onCommentForbidden {}
            return
        }
    }

    if (ex is CallException) {
        if (ex.httpError == 404 && ex.errorCode == 1006) {
            onCommentObjectNotFound {}
            return
        }
    }

    // Every other failure, including non-CallException throwables, shows ErrorUtil's message.
    errorAlert(ErrorUtil.getErrorMessage(this, ex), null)
}

fun CytefenActivityBase.askDeleteDialog(
    scope: CoroutineScope,
    message: Int,
    progressMessage: Int,
    action: suspend () -> Unit
) =
    showDialog(
        AlertDialog.Builder(this)
            .setMessage(getString(message))
            .setNegativeButton(getString(android.R.string.cancel)) { _, _ ->
                dismissActiveDialog()
            }
            .setPositiveButton(getString(R.string.delete)) { _, _ ->
                scope.launch {
                    // The confirmation is dismissed before the progress indicator is shown; the
                    // progress is not hidden here, so action must end it.
                    dismissActiveDialog()
                    showDelayedProgress(getString(progressMessage), null)
                    action()
                }
            }
            .create()
    )

lateinit var cameraImageCapture: CameraImageCapture

fun AttachmentErrorViewBinding.setCompositionState(state: CompositionState, onCloseButtonClicked: (View) -> Unit) {
    // A Healthy state hides the whole view; any other state shows the error title, or empty text
    // when there is no error.
    root.visibility = if (state is CompositionState.Healthy) View.GONE else View.VISIBLE
    tvMessage.text = state.error?.title ?: ""
    actionButton.run {
        // The close button shows only for non-blocking states, but its click listener is set in
        // every case.
        visibility = if (!state.isBlocking) View.VISIBLE else View.GONE
        setOnClickListener(onCloseButtonClicked)
    }
}
