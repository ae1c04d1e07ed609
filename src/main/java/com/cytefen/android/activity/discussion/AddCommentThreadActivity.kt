/*
 * Screen where the user types a first comment and a new comment thread is created from it on the
 * holder object. onCreate wires the input view to the at-mention picker (show or hide, filter,
 * selection) and to postComment. postComment trims the text and passes non-empty text to
 * createThread, which marks the input as busy, shows delayed progress and tracks the async
 * addCommentThread call through _pendingSaveCall. On success the activity returns result 2 with an
 * intent for the new thread and finishes; on failure it clears the busy state so the user can
 * retry.
 */
package com.cytefen.android.activity.discussion

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.cytefen.android.R
import com.cytefen.android.activity.base.DefaultCallback
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.sheet.GridChildObjectInfoActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Attachment
import com.cytefen.android.model.Comment
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.CommentThreadHolder
import com.cytefen.android.model.Grid
import com.cytefen.android.model.Locator
import com.cytefen.android.model.SheetId
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchApiService
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepositoryImpl
import com.cytefen.android.util.PendingModelCall
import com.cytefen.smsheet.async.CallbackFactory
import androidx.constraintlayout.widget.ConstraintSet
import java.util.EnumSet
import kotlin.math.min

/**
 * Activity to add a comment thread.
 */
class AddCommentThreadActivity : GridChildObjectInfoActivity<CommentThreadHolder>() {

    /**
     * Becomes true only at the end of a complete onCreate and false again in onDestroy, so other
     * methods can tell whether the lateinit views are set.
     */
    private var _isInitialized: Boolean = false

    private lateinit var _commentInputView: CommentInputView
    
    private lateinit var _commentThreadView: CommentThreadView
    
    /**
     * Last max height applied to the picker; starting at 0 means the first computed non-zero
     * height is always applied.
     */
    private var _pickerMaxHeight: Int = 0
    
    private val _pendingSaveCall = PendingModelCall(CallbackFactory.FromHandler(Handler()), EnumSet.of(PendingModelCall.Option.CancelOnReset))
    
    /**
     * Direct reference to the AtMentionPicker view.
     */
    private lateinit var _atMentionPicker: AtMentionPicker
    private lateinit var _bitmapCache: BitmapCache

    /**
     * The grid comes from the loaded holder object, so this needs the base class to have loaded
     * it.
     */
    override fun getGrid(): Grid = getObject().grid

    /**
     * True only when the base setup and this class's view wiring have both finished.
     */
    override fun isInitialized(): Boolean = super.isInitialized() && _isInitialized

    override fun reportMetricsScreen() {
        MetricsScreen.ADD_COMMENT_THREAD.report()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If base setup failed, the views are never inflated and _isInitialized stays false.
        if (!super.isInitialized()) {
            return
        }

        setContentView(R.layout.activity_comment_thread)

        _commentThreadView = findViewById(R.id.comment_thread_view)
        
        _atMentionPicker = findViewById(R.id.at_mention_picker)
        // 1 is the id of the faces bitmap cache
        _bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 1)
        _atMentionPicker.init(session, SheetId(getObject().definingSheetId), _bitmapCache,
            ContactsSearchRepositoryImpl(session.apiClientProvider.authenticatedRetrofit.create(ContactsSearchApiService::class.java)))

        _commentInputView = findViewById(R.id.comment_input_view)
        _commentInputView.visibility = View.VISIBLE
        _commentInputView.setOnPostComment { value -> postComment(value) }
        _commentInputView.setOnShowPicker { isVisible -> _atMentionPicker.visibility = if (isVisible) View.VISIBLE else View.GONE }
        _commentInputView.setOnFilterChanged { filter -> _atMentionPicker.setFilter(filter) }
        _commentInputView.setOnAtMentionStarted { MetricsEvents.makeUIAction(Action.AT_MENTION_STARTED).report() }
        // Any layout change of the input view, such as the keyboard moving it, recomputes how tall
        // the picker may grow.
        _commentInputView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> updatePickerHeight() }
        _commentInputView.openKeyboard()
        _commentInputView.setHint(R.string.hint_new_comment)

        _atMentionPicker.setPickHandler ({ option -> _commentInputView.onOptionSelected(option) })

        // Syncs the input view with the starting orientation, as onConfigurationChanged does for
        // later changes.
        _commentInputView.onOrientationChange()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        initCommentsList()

        // Set last so isInitialized and onConfigurationChanged only see a fully wired screen.
        _isInitialized = true

        ApptentiveEngagement.COMMENT_THREAD_VIEWED.report()
    }

    public override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Without this guard, a configuration change after an early return from onCreate would
        // touch an unset lateinit view and throw.
        if (_isInitialized) {
            _commentInputView.onOrientationChange()
        }
    }
    
    private fun updatePickerHeight() {
        // The picker may fill the gap between the top of the thread view and the top of the input
        // view, capped by a dimension. For example, y values of 100 and 900 give 800 px, and a 300
        // px cap gives 300.
        val maxHeight: Int = min(
                (_commentInputView.y - _commentThreadView.y).toInt(),
                resources.getDimensionPixelSize(R.dimen.at_mention_picker_max_height))

        // Skips rebuilding constraints when the height is unchanged, so repeated layout callbacks
        // do not reapply the same constraint.
        if (_pickerMaxHeight != maxHeight) {
            _pickerMaxHeight = maxHeight

            // Cloning the thread view's current constraints keeps every other constraint as it is
            // and changes only the picker's max height.
            val layout = ConstraintSet()
            layout.clone(_commentThreadView)

            layout.constrainMaxHeight(R.id.at_mention_picker, maxHeight)
            layout.applyTo(_commentThreadView)
        }
    }

    override fun onDestroy() {
        _isInitialized = false
        _pendingSaveCall.detach()
        // Releases cache 1, which onCreate obtained for the picker and the thread view.
        BitmapCacheRepository.releaseBitmapCache(1)
        super.onDestroy()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun initCommentsList() {
        _commentThreadView = findViewById<View>(R.id.comment_thread_view) as CommentThreadView

        val bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 1)
        _commentThreadView.setBitmapCache(bitmapCache)
        _commentThreadView.setCommentViewListener(object : CommentThreadView.CommentViewListener {
            override fun onOpenCommentActionsMenu(position: Int, comment: Comment) {

            }

            override fun onLinkClicked(url: String) {

            }

            override fun onAttachmentClicked(attachment: Attachment) {

            }

        })
        registerForContextMenu(_commentThreadView)

    }


    companion object {
        /**
         * The intent carries the holder's locator through ObjectInfoActivity.fillIntent.
         */
        fun createIntent(parent: Activity, commentThreadHolder: Locator<out CommentThreadHolder>): Intent {
            val intent = Intent(parent, AddCommentThreadActivity::class.java)
            ObjectInfoActivity.fillIntent(intent, commentThreadHolder)
            return intent
        }

        fun startForResult(parent: Activity, commentThreadHolder: CommentThreadHolder, result: Int) {
            startForResult(parent, commentThreadHolder.locator, result)
        }

        fun startForResult(parent: Activity, commentThreadHolder: Locator<out CommentThreadHolder>, result: Int) {
            parent.startActivityForResult(createIntent(parent, commentThreadHolder), result)
        }
    }
    
    private fun postComment(value: String?) {
        val strippedText = if (value != null) value.trim() else null
        // Null or whitespace-only input is dropped, because trimming "   " gives "", so no thread
        // is created.
        if (!strippedText.isNullOrEmpty()) {
            createThread(strippedText)
        }
    }
    
    private fun createThread(commentText: String) {
        // Marks the input busy during the save; onObjectNotFound and onFailure clear it, and
        // success finishes the activity.
        _commentInputView.editingState.setProcessingCall(true)
        // Cancelling the progress dialog closes the whole screen.
        showDelayedProgress(getString(R.string.saving), DialogInterface.OnCancelListener { finish() })

        val futureCommentThread = getObject().addCommentThread(commentText)
        _pendingSaveCall.setCurrent(futureCommentThread, object : DefaultCallback<CommentThread>(this, futureCommentThread) {
            override fun clearProgress() {
                dismissActiveDialog()
            }

            override fun onSuccess(commentThread: CommentThread?) {
                ApptentiveEngagement.COMMENT_SAVED.report()

                // The !! throws if the callback delivers a null thread.
                val returnLocator = commentThread!!.locator
                val intent = CommentThreadActivity.createIntent(this@AddCommentThreadActivity, returnLocator, false, null)
                // Result code 2 hands back an intent for CommentThreadActivity that points at the
                // new thread.
                setResult(2, intent)
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onObjectNotFound(): Boolean {
                errorAlert(getString(R.string.unable_to_save)) {
                    setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
                }
                _commentInputView.editingState.setProcessingCall(false)
                return true
            }

            override fun onFailure(e: Throwable?) {
                // With an exception the code is RESULT_FIRST_USER + 3, which is 4; without one it
                // is RESULT_CANCELED. The activity stays open, so this result applies only when
                // the user leaves later.
                setResult(if (e != null) Activity.RESULT_FIRST_USER + 3 else Activity.RESULT_CANCELED)
                _commentInputView.editingState.setProcessingCall(false)
            }
        })
    }
}
