/*
 * A scrolling form that shows one share's person, the shared item and a radio group of access
 * levels. `setup` fills the inflated binding from an `EditShareViewModel`. Each level button is
 * given its `AccessLevel` as a tag, and the group's change listener reads that tag back to call
 * the caller's callback. Buttons are shown, hidden, enabled or greyed out from the model's
 * permission flags. An owner's share hides the whole radio group, since owner access cannot be
 * edited here.
 */
package com.cytefen.android.activity.sharing

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.ScrollView

import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.R
import com.cytefen.android.databinding.ViewEditShareBinding
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.smsheet.AccessLevel

class EditShareView : ScrollView {
    /**
     * Inflated with this view as parent by every constructor, so all three entry points yield the
     * same layout.
     */
    val binding: ViewEditShareBinding

    constructor(context: Context) : super(context) {
        binding = ViewEditShareBinding.inflate(
            LayoutInflater.from(context), this
        )
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding = ViewEditShareBinding.inflate(
            LayoutInflater.from(context), this
        )
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = ViewEditShareBinding.inflate(
            LayoutInflater.from(context), this
        )
    }

    internal fun setup(
        model: EditShareViewModel, bitmapCache: BitmapCache,
        onAccessLevelChanged: (AccessLevel) -> Unit
    ) {
        val share = model.share
        binding.face.let {
            it.setBitmapCache(bitmapCache)

            // Groups get a generic group icon on a white background instead of a person's profile
            // image.
            if (share.person.isGroup) {
                val drawable: Drawable = ResourcesCompat.getDrawable(
                    it.resources, R.drawable.ic_sharing_group, it.context.theme
                )!!

                it.setCustomProfileImage(drawable, it.resources.getColor(R.color.white_bg, it.context.theme))
            } else {
                it.setPerson(share.person, false)
            }
        }

        binding.shareLevel.setText(share.access.stringResUpper)

        // With no username, the email goes in the name field with up to two lines and the separate
        // email field is not set. Otherwise the name uses one line and the email appears below it.
        val displayName = share.username
        binding.shareName.let {
            it.setText(displayName)
            if (displayName == null || displayName.isEmpty()) {
                it.maxLines = 2
                it.setText(share.email)
            } else {
                it.maxLines = 1
            }
        }

        if (displayName != null && !displayName.isEmpty()) {
            binding.shareEmail.text = share.email
        }

        binding.sheetName.let {
            it.setText(model.parentName)

            it.setCompoundDrawablesRelativeWithIntrinsicBounds(model.objectIcon, 0, 0, 0)
        }

        // Item-scoped shares name the item type from the model, while other shares say they come
        // from the workspace.
        binding.sharedTo.setText(if(share.isItemScopeShare) {
            model.sharedToString
            } else {
                R.string.shared_to_workspace
            })

        // Taking this branch for owners keeps the level-to-button mapping below from hitting its
        // Owner case.
        if (share.access.isOwner) {
            binding.radioGroup.visibility = GONE
            binding.spaceBetweenShareInfoAndUpdateButtons.visibility = GONE
        } else {
            val disableColor = resources.getColor(R.color.sm_lightgray, context.theme)
            // An existing commenter share stays visible even when the permission is turned off
            val isCommenterPermissionEnabled =
                model.isCommenterPermissionEnabled || share.access.accessLevel == AccessLevel.Commenter

            // Admin is selectable only when the user can update and the model reports admin
            // rights.
            binding.adminButton.let {
                setupRadioButton(
                    disableColor,
                    it,
                    model.adminString,
                    AccessLevel.Admin,
                    model.userCanUpdate && model.isAdmin
                )
            }

            binding.editorCanShareButton.let {
                setupRadioButton(
                    disableColor,
                    it,
                    model.editorCanShareString,
                    AccessLevel.EditorCanShare,
                    model.userCanUpdate
                )
            }

            binding.editorCannotShareButton.let {
                setupRadioButton(
                    disableColor,
                    it,
                    model.editorCannotShareString,
                    AccessLevel.Editor,
                    model.userCanUpdate
                )
            }

            // Commenter also needs the permission flag, which counts as on if the share is already
            // Commenter.
            binding.commenterButton.let {
                setupRadioButton(
                    disableColor,
                    it,
                    model.commenterString,
                    AccessLevel.Commenter,
                    model.userCanUpdate && isCommenterPermissionEnabled
                )
            }

            binding.viewerButton.let {
                setupRadioButton(
                    disableColor,
                    it,
                    model.viewerString,
                    AccessLevel.Viewer,
                    model.userCanUpdate
                )
            }

            // Also hides the commenter button when the permission is off; `setupRadioButton`
            // separately hides any button whose label id is null.
            if (!isCommenterPermissionEnabled) {
                binding.commenterButton.visibility = GONE
            }

            // Replaces the icon set above with a workspace icon when the share is not scoped to
            // the item.
            if (!share.isItemScopeShare) {
                binding.sheetName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_sharing_small_workspace, 0, 0, 0
                )
            } else {
                binding.sheetName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    model.objectIcon,
                    0,
                    0,
                    0
                )
            }

            // Maps the current level to its radio button; Owner cannot reach here because of the
            // branch above.
            val checkId = when (share.access.accessLevel) {
                AccessLevel.Admin -> R.id.admin_button
                AccessLevel.Commenter -> R.id.commenter_button
                AccessLevel.Viewer -> R.id.viewer_button
                AccessLevel.Editor -> R.id.editor_cannot_share_button
                AccessLevel.EditorCanShare -> R.id.editor_can_share_button
                AccessLevel.Owner -> throw IllegalStateException("Cannot edit owner access")
            }

            // The current level is checked before the listener is attached, so the initial
            // selection does not fire the callback.
            binding.radioGroup.let {
                it.check(checkId)

                it.setOnCheckedChangeListener { _, checkedId ->
                    val radioButton = it.findViewById<RadioButton>(checkedId)
                    // Relies on the tag set in `setupRadioButton`; buttons hidden for a null label
                    // never receive a tag.
                    onAccessLevelChanged(radioButton.tag as AccessLevel)
                }
            }
        }

        setBackgroundColor(resources.getColor(R.color.sm_lightestgray, context.theme))
    }

    /**
     * Appends a styled description line under the button's label and tags the button with its
     * level, or hides the button when no description id is given. A disabled button is made
     * unclickable and drawn in the given grey, and its description uses the inactive style.
     */
    private fun setupRadioButton(
        disableColor: Int, button: RadioButton, radioStringId: Int?, level: AccessLevel,
        enabled: Boolean
    ) {
        radioStringId?.let {
            val subLabel = button.getResources().getString(it)
            val subLabelStyle =
                if (enabled) R.style.share_update_description_label else R.style.share_update_description_label_inactive

            // Example: a button labelled "Viewer" becomes "Viewer", a line break, then the
            // description text, with only the description carrying the sub-label style.
            button.text = SpannableStringBuilder(button.getText())
                .append("\n")
                .append(subLabel, TextAppearanceSpan(button.getContext(), subLabelStyle), 18)
            button.tag = level
        } ?: run { button.setVisibility(GONE) }

        if (!enabled) {
            button.setClickable(false)
            button.setTextColor(disableColor)
        }
    }
}
