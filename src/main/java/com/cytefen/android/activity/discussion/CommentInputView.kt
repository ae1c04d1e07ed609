/*
 * Wires the reply box's views to callbacks that the owning screen registers through the setOn
 * methods. Every callback starts as a no-op, so events that happen before registration are
 * dropped. Typed text passes through a TextWatcher to onTextChanged and onAtMentionTextAdded.
 * CommentInputParser works on the same field and drives the mention picker through the
 * PickerController callbacks. Whether the post and save buttons are enabled is decided in one
 * place, updateButtons, from the text, edit mode, a blocking composition state and EditingState's
 * in-flight flag; each of these inputs calls it when it changes.
 */
package com.cytefen.android.activity.discussion

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.cytefen.android.activity.attachment.UploadingFileEntry
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.databinding.CommentInputViewBinding
import com.cytefen.android.framework.util.BitmapCache

/**
 * The authoring box under a conversation: the reply text with @mention support, the attachments
 * waiting to be posted, and the post (or, while editing a comment, save) button.
 */
class CommentInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** While a post is on its way, the post and save buttons stay disabled. */
    inner class EditingState {
        /**
         * Can only be written through setProcessingCall, so every change also refreshes the
         * buttons.
         */
        var isProcessingCall = false
            private set

        fun setProcessingCall(processing: Boolean) {
            isProcessingCall = processing
            updateButtons()
        }
    }

    private val binding: CommentInputViewBinding
    val editingState = EditingState()

    /**
     * Each default does nothing until the owner registers a listener.
     */
    private var onTextChanged: (String) -> Unit = {}
    private var onPostComment: (String) -> Unit = {}
    private var onShowPicker: (Boolean) -> Unit = {}
    private var onAtMentionStarted: () -> Unit = {}
    private var onFilterChanged: (String) -> Unit = {}
    private var onEditHintClicked: () -> Unit = {}
    private var onReplyTextClicked: () -> Unit = {}
    private var onAddAttachmentClicked: () -> Unit = {}
    private var onDeleteAttachmentClick: (UploadingFileEntry) -> Unit = {}
    private var onAttachmentItemClick: (UploadingFileEntry) -> Unit = {}
    private var onAtMentionTextAdded: (CharSequence, Int, Int) -> Unit = { _, _, _ -> }

    /**
     * The parser reads this through its PickerController each time it checks, so a later change
     * takes effect at once.
     */
    private var areAtMentionsSupported = false
    private var isEditing = false
    private var isBlocked = false
    /**
     * Created in init once binding exists, because it needs the reply field.
     */
    private val parser: CommentInputParser

    val text: String
        get() = binding.newReplyText.text.toString()

    init {
        orientation = VERTICAL
        // Inflates into this LinearLayout as the parent, so the binding's views become its
        // children.
        binding = CommentInputViewBinding.inflate(LayoutInflater.from(context), this)
        parser = CommentInputParser(binding.newReplyText, object : PickerController {
            override fun areAtMentionsSupported() = areAtMentionsSupported
            override fun showPicker(filter: String) {
                onShowPicker(true)
                onFilterChanged(filter)
            }
            override fun hidePicker() = onShowPicker(false)
            override fun onAtMentionStarted() = onAtMentionStarted.invoke()
        })
        binding.newReplyText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // count is the number of characters just inserted at start; deletions have count 0 and
            // are not reported. Example: pasting "@Ann" at position 5 reports start 5 and count 4.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && count > 0) onAtMentionTextAdded(s, start, count)
            }
            override fun afterTextChanged(s: Editable?) {
                // Runs for every edit, including edits made by setText, so the owner's listener
                // also sees text set from code.
                onTextChanged(s.toString())
                updateButtons()
            }
        })
        binding.newReplyText.setOnClickListener { onReplyTextClicked() }
        binding.editHint.setOnClickListener { onEditHintClicked() }
        // All three post targets send the current text. The click path does no checks of its own;
        // posting is held back only by the buttons being disabled.
        val post = View.OnClickListener { onPostComment(text) }
        binding.submitReplyButtonTouchArea.setOnClickListener(post)
        binding.submitReplyButton.setOnClickListener(post)
        binding.saveButton.setOnClickListener(post)
        // Both the @ button and its touch area hand the tap to the parser.
        val atMention = View.OnClickListener { parser.onAtMentionButton() }
        binding.atMentionButton.setOnClickListener(atMention)
        binding.atMentionButtonTouchArea.setOnClickListener(atMention)
        val addAttachment = View.OnClickListener { onAddAttachmentClicked() }
        binding.attachmentButton.setOnClickListener(addAttachment)
        binding.attachmentButtonTouchArea.setOnClickListener(addAttachment)
        binding.attachmentRecyclerView.callback = object : CommentAttachmentListView.Callback {
            override fun onItemClickListener(attachmentEntry: UploadingFileEntry) = onAttachmentItemClick(attachmentEntry)
            override fun onItemDeleteClicked(attachmentEntry: UploadingFileEntry) = onDeleteAttachmentClick(attachmentEntry)
        }
        // Starts with the attachment list hidden and the box in post mode. Because the field is
        // already empty, setText("") changes nothing and the post buttons start disabled.
        setData(listOf())
        exitEditingMode()
    }

    fun setOnTextChanged(listener: (String) -> Unit) { onTextChanged = listener }
    fun setOnPostComment(listener: (String) -> Unit) { onPostComment = listener }
    fun setOnShowPicker(listener: (Boolean) -> Unit) { onShowPicker = listener }
    fun setOnAtMentionStarted(listener: () -> Unit) { onAtMentionStarted = listener }
    fun setOnFilterChanged(listener: (String) -> Unit) { onFilterChanged = listener }
    fun setOnEditHintClicked(listener: () -> Unit) { onEditHintClicked = listener }
    fun setOnReplyTextClicked(listener: () -> Unit) { onReplyTextClicked = listener }
    fun setOnAddAttachmentClicked(listener: () -> Unit) { onAddAttachmentClicked = listener }
    fun setOnDeleteAttachmentClick(listener: (UploadingFileEntry) -> Unit) { onDeleteAttachmentClick = listener }
    fun setOnAttachmentItemClick(listener: (UploadingFileEntry) -> Unit) { onAttachmentItemClick = listener }
    fun setOnAtMentionTextAdded(listener: (CharSequence, Int, Int) -> Unit) { onAtMentionTextAdded = listener }

    fun setAreAtMentionsSupported(supported: Boolean) {
        areAtMentionsSupported = supported
        // The larger touch area is hidden along with the button, so neither one takes taps.
        binding.atMentionButton.visibility = if (supported) VISIBLE else GONE
        binding.atMentionButtonTouchArea.visibility = if (supported) VISIBLE else GONE
    }

    fun setAreAttachmentsSupported(supported: Boolean) {
        binding.attachmentButton.visibility = if (supported) VISIBLE else GONE
        binding.attachmentButtonTouchArea.visibility = if (supported) VISIBLE else GONE
    }

    fun setAuthor(person: Person) = binding.authorFace.setPerson(person, false)

    fun setBitmapCache(bitmapCache: BitmapCache?) = binding.authorFace.setBitmapCache(bitmapCache)

    fun setCommentHolder(holder: String?) {
        binding.commentHolder.text = holder
        // Null and empty both hide the label.
        binding.commentHolder.visibility = if (holder.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setHint(hint: Int) = binding.newReplyText.setHint(hint)

    fun setInputType(type: Int) {
        binding.newReplyText.inputType = type
    }

    fun setText(text: String) {
        // An identical text is left alone, which keeps the cursor where it is and fires no
        // watcher. A new text puts the cursor at its end.
        if (text != this.text) {
            binding.newReplyText.setText(text)
            binding.newReplyText.setSelection(text.length)
        }
    }

    /** The attachments waiting to be posted with the comment. */
    fun setData(entries: List<UploadingFileEntry>) {
        binding.attachmentRecyclerView.setItems(entries)
        binding.attachmentRecyclerView.visibility = if (entries.isEmpty()) GONE else VISIBLE
    }

    /** Puts the comment's text in the box; the save button replaces the post button. */
    fun onEditComment(text: String) {
        // Set before setText, so the watcher's updateButtons already sees edit mode and shows the
        // save button.
        isEditing = true
        setText(text)
        binding.editHint.visibility = VISIBLE
        openKeyboard()
        updateButtons()
    }

    /** Leaves edit mode with an empty box: a posted or saved comment leaves the field as the lists' blank draft finds it. */
    fun exitEditingMode() {
        setText("")
        isEditing = false
        binding.editHint.visibility = GONE
        updateButtons()
    }

    fun openKeyboard() {
        // Focus comes first. SHOW_IMPLICIT only asks for the keyboard, and the system may decline.
        binding.newReplyText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(binding.newReplyText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun clearReplyTextFocus() {
        // Hides the keyboard for the field's window before a sheet or picker opens.
        binding.newReplyText.clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(binding.newReplyText.windowToken, 0)
    }

    fun onOptionSelected(option: String) = parser.onOptionSelected(option)

    fun onOrientationChange() = requestLayout()

    /** A blocking composition state (too many or too large files) keeps the comment from posting. */
    fun updateReplyAndSaveButtonStates(state: CompositionState) {
        // Whether the state blocks comes from isBlocking. A non-blocking state enables posting
        // again, provided there is text.
        isBlocked = state.isBlocking
        updateButtons()
    }

    fun updateAttachmentButtonState(state: CompositionState) {
        // Only the two quantity states disable attaching. Size errors and every other state leave
        // it enabled.
        binding.attachmentButton.isEnabled = state !is CompositionState.FileQuantityLimitExceeded &&
            state !is CompositionState.FileQuantityLimitReached
        binding.attachmentButtonTouchArea.isEnabled = binding.attachmentButton.isEnabled
    }

    private fun updateButtons() {
        // Example: the text "  " is blank, so both buttons stay disabled. "ok", with no blocking
        // state and no call in flight, enables them.
        val canPost = text.isNotBlank() && !isBlocked && !editingState.isProcessingCall
        // Exactly one of save and post is shown, and the post touch area follows the post button's
        // visibility.
        binding.saveButton.visibility = if (isEditing) VISIBLE else GONE
        binding.submitReplyButton.visibility = if (isEditing) GONE else VISIBLE
        binding.submitReplyButtonTouchArea.visibility = binding.submitReplyButton.visibility
        binding.saveButton.isEnabled = canPost
        binding.submitReplyButton.isEnabled = canPost
        binding.submitReplyButtonTouchArea.isEnabled = canPost
    }
}
