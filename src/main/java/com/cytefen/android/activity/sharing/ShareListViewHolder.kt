package com.cytefen.android.activity.sharing

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.cytefen.android.R
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.framework.util.BitmapCache

/**
 * Rows are recycled, so bindValue must reset every view it touches.
 */
class ShareListViewHolder(
    view: View,
    bitmapCache: BitmapCache,
    private val _itemDecoration: Drawable,
    private val _workspaceDecoration: Drawable,
    private val _onClicked: (SharePresentation) -> Any
) : BaseShareListViewHolder(view) {

    lateinit var share: SharePresentation

    private val faceView: FaceView = view.findViewById(R.id.face)
    private val levelView: TextView = view.findViewById(R.id.share_level)
    private val nameView: TextView = view.findViewById(R.id.share_name)
    private val emailView: TextView = view.findViewById(R.id.share_email)
    private val currentUserTag: TextView = view.findViewById(R.id.current_user_tag)

    init {
        faceView.setBitmapCache(bitmapCache)
        // The listener reads share when clicked, so it reports the latest bound share. A click
        // before the first bind would throw because share is lateinit.
        view.setOnClickListener({ _onClicked(share) })
    }

    internal fun bindValue(sharePresentation: SharePresentation) {
        share = sharePresentation

        val theme = itemView.context.theme
        val resources = itemView.resources

        // GONE rather than INVISIBLE, so the tag takes no space for other users.
        currentUserTag.visibility = if (share.isCurrentUser) View.VISIBLE else View.GONE

        if (sharePresentation.isGroup) {
            // If this is a group share, use the group image resource.
            faceView.setCustomProfileImage(resources.getDrawable(R.drawable.ic_sharing_group, theme), ResourcesCompat.getColor(resources, R.color.white_bg, theme))
        } else {
            faceView.setPerson(sharePresentation.person, false)
        }

        // Set the object type decoration appropriately based on share scope
        val decoration = if (share.isItemScopeShare) {
            _itemDecoration
        } else {
            _workspaceDecoration
        }

        faceView.setDecoration(decoration)

        val username = sharePresentation.username
        val email = sharePresentation.email
        levelView.setText(sharePresentation.access.stringResUpper)

        // If there isn't a username listed for this user, just show the email address on the main line.
        if (username != null && !username.isEmpty()) {
            // With a username, the name gets one line and the email goes below. Without one, the
            // email moves up and may wrap to two lines.
            nameView.setMaxLines(1)
            nameView.text = username
            emailView.text = email
        } else {
            nameView.setMaxLines(2)
            nameView.text = email
            // This is cleared so a recycled row doesn't keep an old address.
            emailView.text = null
        }

        // If this share is highlighted provide some background highlighting to visually draw the users attention.
        val backgroundColorRes = if (share.isHighlighted) R.color.impact_blue_opacity_12 else R.color.white_bg
        // Set on every bind so a recycled row never keeps a previous row's highlight.
        itemView.setBackgroundColor(ResourcesCompat.getColor(resources, backgroundColorRes, theme))
    }
}
