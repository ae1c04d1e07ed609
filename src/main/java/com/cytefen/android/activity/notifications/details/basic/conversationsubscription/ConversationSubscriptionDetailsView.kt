/*
 * Renders a conversation-subscription notification from a BasicDetailsViewModel and shows its
 * unfollow footer. The controller supplies the view model, the bitmap cache for the avatar and the
 * unfollow callback. It then drives the view through DetailsViewInterface: the progress methods
 * toggle the spinner, and notifyDataChange rebuilds every field from the view model. The
 * controller calls onUnfollow after a successful unfollow, which updates the footer text.
 */
package com.cytefen.android.activity.notifications.details.basic.conversationsubscription

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.DetailsViewInterface
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsViewModel
import com.cytefen.android.databinding.ViewNotificationConversationSubscriptionBinding
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.util.ClickOnlyMovementMethod

/**
 * The view is built only in code with its dependencies. It has no standard XML constructors, so
 * lint's ViewConstructor warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class ConversationSubscriptionDetailsView(
    context: Context,
    private val viewModel: BasicDetailsViewModel,
    bitmapCache: BitmapCache,
    private val unfollow: () -> Unit
) :
    FrameLayout(context), DetailsViewInterface {
    /**
     * This is declared before the init block, so the layout is already inflated into this
     * FrameLayout when init wires up its children.
     */
    private val binding: ViewNotificationConversationSubscriptionBinding =
        ViewNotificationConversationSubscriptionBinding.inflate(LayoutInflater.from(context), this)
    fun onUnfollow() {
        binding.unfollowFooter.setUnsubscribeText(false)
    }

    // DetailsViewInterface
    override fun showLoadProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun clearLoadProgress() {
        binding.progressBar.visibility = View.GONE
    }

    override fun notifyDataChange() {
        if (!viewModel.hasData) {
            binding.contentContainer.visibility = View.GONE
            return
        }

        binding.contentContainer.visibility = View.VISIBLE
        binding.subject.text = viewModel.getSubject()
        binding.timestamp.text = viewModel.timestamp
        // When the view model reports data but its data object is null, the footer falls back to
        // the subscribed state.
        val isSubscribed = viewModel.data?.isSubscribed ?: true
        binding.unfollowFooter.setUnsubscribeText(isSubscribed)

        val isObjectNameVisible = viewModel.showTargetLinks
        binding.targetLink.visibility = if (isObjectNameVisible) View.VISIBLE else View.GONE
        // The text is cleared when the link is hidden, so an earlier object name does not remain
        // in the view.
        binding.targetLink.text = if (isObjectNameVisible) viewModel.objectName else ""

        val isButtonVisible = viewModel.showNotificationDetailViewActionButton
        val notificationDetailButton = binding.notificationDetailViewActionButton
        notificationDetailButton.visibility = if (isButtonVisible) View.VISIBLE else View.GONE
        notificationDetailButton.text = viewModel.getButtonText() ?: notificationDetailButton.context.getString(R.string.basic_details_open_comment)
        // The listener is replaced on every data change and captures the isButtonVisible value
        // from that call. If no app can handle the ACTION_VIEW intent, the
        // ActivityNotFoundException is reported to metrics instead of propagating.
        notificationDetailButton.setOnClickListener {
            if (isButtonVisible) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, viewModel.getActionUrl())
                    notificationDetailButton.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    MetricsReporter.getInstance().reportException(e, "Failed to unfollow conversation")
                }
            }
        }

        val person = viewModel.person
        if (person == null) {
            binding.face.visibility = View.GONE
            binding.username.visibility = View.GONE
        } else {
            binding.face.visibility = View.VISIBLE
            binding.face.setPerson(person.person, false)
            // The face view always gets the person. A custom profile image is applied on top only
            // when one is set.
            if (person.customProfileImage != null) {
                person.applyBitmapToFaceView(binding.face)
            }
            binding.username.text = viewModel.username
        }

        binding.message.visibility = if (viewModel.getMessage() != null) View.VISIBLE else View.GONE
        binding.message.text = viewModel.getMessage()
    }

    // end DetailsViewInterface

    init {
        // A single ClickOnlyMovementMethod instance is shared by the username, target link and
        // footer text views.
        val clickOnlyMovementMethod = ClickOnlyMovementMethod()
        binding.username.movementMethod = clickOnlyMovementMethod
        binding.targetLink.movementMethod = clickOnlyMovementMethod
        binding.unfollowFooter.movementMethod = clickOnlyMovementMethod

        // The footer's two texts are set once here. setUnsubscribeText is then called with the
        // subscribed state in notifyDataChange, and with false in onUnfollow.
        binding.unfollowFooter.setSubscriptionText(
            R.string.conversation_reply_notifications_no_longer_following,
            R.string.conversation_reply_notifications_following_conversation
        )
        binding.unfollowFooter.setListener { unfollow() }
        binding.face.setBitmapCache(bitmapCache)
    }
}
