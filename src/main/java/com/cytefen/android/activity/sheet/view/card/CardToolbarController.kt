package com.cytefen.android.activity.sheet.view.card

import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.View
import android.view.ViewGroup
import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.GridToolbarItemView
import com.cytefen.android.util.StringUtil

/**
 * Drives the card's bottom-sheet toolbar. It enables buttons from the row flag bits and forwards
 * every click to the host.
 */
class CardToolbarController(
    rootView: ViewGroup,
    private val _host: Host,
    private val _state: BoardState
) {
    interface Host {
        fun requestUpdate()
        fun sendCard()
        fun openRowEditDialog()
        fun deleteCard()
        fun attachCamera()
        fun openRowComments()
        fun openRowAttachments()
        fun attachImage()
        fun attachFile()
    }

    /**
     * Throws if rootView's layout params carry no BottomSheetBehavior.
     */
    private val _behavior = BottomSheetBehavior.from(rootView)

    private val _editCard: GridToolbarItemView = rootView.findViewById<GridToolbarItemView>(R.id.btn_edit_card).apply {
        setOnClickListener { onEditCard() }
    }

    private val _requestUpdate: View = rootView.findViewById<View>(R.id.btn_update).apply {
        setOnClickListener { onRequestUpdate() }
    }

    private val _sendCard: View = rootView.findViewById<View>(R.id.btn_send).apply {
        setOnClickListener { onSendCard() }
    }

    private val _deleteCard: View = rootView.findViewById<View>(R.id.btn_delete_card).apply {
        setOnClickListener { onDeleteCard() }
    }

    private val _addAttachment: View = rootView.findViewById<View>(R.id.btn_add).apply {
        setOnClickListener { onAttachFile() }
    }

    private val _attachImage: View = rootView.findViewById<View>(R.id.btn_image).apply {
        setOnClickListener { onAttachImage() }
    }

    private val _takePhoto: View = rootView.findViewById<View>(R.id.btn_camera).apply {
        setOnClickListener { this@CardToolbarController.onAttachCamera() }
    }

    private val _openComments: GridToolbarItemView =
        rootView.findViewById<GridToolbarItemView>(R.id.btn_comments).apply {
            setOnClickListener { onShowComments() }
        }

    private val _openAttachments: GridToolbarItemView =
        rootView.findViewById<GridToolbarItemView>(R.id.btn_attachments).apply {
            setOnClickListener { onShowAttachments() }
        }

    private fun prepareViews(rowFlags: Int, commentCount: Int, attachmentCount: Int) {
        // Row flag bits: 0x1 edit, 0x2 send, 0x4 request update, 0x10 delete
        val hasEdit = (rowFlags and 0x1) != 0
        // Without the edit bit the button reads "view card", but it still calls openRowEditDialog.
        if (hasEdit) {
            _editCard.setText(R.string.card_toolbar_edit_card)
            _editCard.setIcon(R.drawable.ic_mode_edit_white)
        } else {
            _editCard.setText(R.string.card_toolbar_view_card)
            _editCard.setIcon(R.drawable.ic_pageview_white)
        }
        _requestUpdate.isEnabled = (rowFlags and 0x4) != 0
        _sendCard.isEnabled = (rowFlags and 0x2) != 0
        _deleteCard.isEnabled = (rowFlags and 0x10) != 0
        // The three attach buttons follow the edit bit; there is no separate attach flag.
        if (hasEdit) {
            _addAttachment.isEnabled = true
            _attachImage.isEnabled = true
            _takePhoto.isEnabled = true
        } else {
            _addAttachment.isEnabled = false
            _attachImage.isEnabled = false
            _takePhoto.isEnabled = false
        }
        updateBadges(commentCount, attachmentCount)
    }

    /**
     * Update the toolbar badges.
     * Counts above 99 are shown with the shared badge count string.
     *
     * @param commentCount    The total comment count.
     * @param attachmentCount The total attachment count.
     */
    fun updateBadges(commentCount: Int, attachmentCount: Int) {
        // For example, 100 comments shows the shared badge string, while 99 shows "99".
        _openComments.setBadge(if (commentCount > 99) StringUtil.getBadgeCountString() else commentCount.toString())
        _openAttachments.setBadge(if (attachmentCount > 99) StringUtil.getBadgeCountString() else attachmentCount.toString())
    }

    fun show(rowFlags: Int, commentCount: Int, attachmentCount: Int): Boolean {
        prepareViews(rowFlags, commentCount, attachmentCount)
        // Views are refreshed even when already expanded; true means this call started the
        // expansion.
        if (_behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            _behavior.state = BottomSheetBehavior.STATE_EXPANDED
            return true
        }
        return false
    }

    /**
     * Java callers also get a no-argument hide(), which clears the selection.
     */
    @JvmOverloads
    fun hide(cleanSelection: Boolean = true): Boolean {
        if (cleanSelection) {
            // Zero marks no selected card; hide(false) leaves the selection as it is.
            _state.selectedCardRowId = 0L
        }
        // Returns true only when this call started hiding the sheet.
        if (_behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            _behavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return false
    }

    /**
     * True while the user drags the sheet or it settles into a resting state.
     */
    internal val isInTransition: Boolean
        get() {
            val state = _behavior.state
            return state == BottomSheetBehavior.STATE_DRAGGING || _behavior.state == BottomSheetBehavior.STATE_SETTLING
        }

    /**
     * Collapsed, hidden and moving states all count as not visible.
     */
    internal val isVisible: Boolean
        get() = _behavior.state == BottomSheetBehavior.STATE_EXPANDED

    private fun onRequestUpdate() {
        _host.requestUpdate()
    }

    private fun onSendCard() {
        _host.sendCard()
    }

    private fun onEditCard() {
        _host.openRowEditDialog()
    }

    private fun onDeleteCard() {
        _host.deleteCard()
    }

    private fun onAttachCamera() {
        _host.attachCamera()
    }

    private fun onShowComments() {
        _host.openRowComments()
    }

    private fun onShowAttachments() {
        _host.openRowAttachments()
    }

    private fun onAttachImage() {
        _host.attachImage()
    }

    private fun onAttachFile() {
        _host.attachFile()
    }

}
