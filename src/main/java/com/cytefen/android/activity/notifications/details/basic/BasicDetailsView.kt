/*
 * Displays one basic notification by copying the view model's values into an inflated view
 * binding, and lets the user open its target. notifyDataChange is the only place content is bound.
 * It hides the whole container when there is no data; otherwise it sets each field's text and
 * visibility from the view model. The controller's bitmap cache is handed to the face view once,
 * at construction.
 */
package com.cytefen.android.activity.notifications.details.basic

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.DetailsViewInterface
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.databinding.ViewNotificationBasicDetailBinding
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.ClickOnlyMovementMethod

@SuppressLint("ViewConstructor")
class BasicDetailsView(
        context: Context,
        val viewModel: BasicDetailsViewModel,
        bitmapCache: BitmapCache,
        val accountInfoRepository: AccountInfoRepository,
        val metricsProvider: MetricsProvider
) : FrameLayout(context), DetailsViewInterface {

    /**
     * The layout is inflated with this view as its parent, so its views sit inside this
     * FrameLayout.
     */
    private val binding = ViewNotificationBasicDetailBinding.inflate(LayoutInflater.from(context), this)

    init {
        // use a movement method that does not support text selection, and that allows clicks on
        // clickable spans within a text view.
        val clickOnlyMovementMethod = ClickOnlyMovementMethod()
        // The same movement method instance is shared by both text views.
        binding.username.movementMethod = clickOnlyMovementMethod
        binding.targetLink.movementMethod = clickOnlyMovementMethod
        binding.face.setBitmapCache(bitmapCache)
    }

    override fun showLoadProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun clearLoadProgress() {
        binding.progressBar.visibility = View.GONE
    }

    override fun notifyDataChange() {
        // With no data, only the container is hidden; old text is left in place until the next
        // bind with data.
        if (!viewModel.hasData) {
            binding.contentContainer.visibility = View.GONE
            return
        }

        binding.contentContainer.visibility = View.VISIBLE
        binding.subject.text = viewModel.getSubject()
        binding.timestamp.text = viewModel.timestamp

        (binding.targetLink).let {
            it.visibility = if (viewModel.showTargetLinks) View.VISIBLE else View.GONE
            // The text is cleared when hidden, so a stale name does not stay behind for the next
            // bind.
            it.text = if (viewModel.showTargetLinks) viewModel.objectName else ""

            val icon = viewModel.objectIcon
            // A null icon clears all compound drawables. Otherwise the icon resource goes at the
            // start position, which flips with layout direction.
            if (icon == null) {
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            }
        }

        val showDetailActionButton = viewModel.showNotificationDetailViewActionButton
        val detailButton = binding.notificationDetailViewActionButton
        detailButton.visibility = if (showDetailActionButton) View.VISIBLE else View.GONE
        // A null button text, e.g. when the content is not BasicNotificationContent, falls back to
        // the unsupported-type string.
        detailButton.text = viewModel.getButtonText() ?: detailButton.context.getString(R.string.notifications_button_unsupported_type)
        // The listener captures showDetailActionButton as it was at this bind, and each
        // notifyDataChange replaces the listener.
        detailButton.setOnClickListener {
            if(showDetailActionButton) {
                // Any non-null proofUrl goes to the proof viewer; only a null one uses the action
                // URL.
                viewModel.proofUrl?.let { proofUrl ->
                    WebProofActivity.showProof(detailButton.context, proofUrl, viewModel.objectName?.toString().orEmpty())
                }?: run {
                    try {
                        detailButton.context.startActivity(Intent(Intent.ACTION_VIEW, viewModel.getActionUrl()))
                    } catch (e: ActivityNotFoundException) {
                        // A missing handler for the URL is reported and swallowed, so the click
                        // does nothing.
                        MetricsReporter.getInstance().reportException(e, "Failed to launch notification action url")
                    }
                }
            }
        }
        // This event fires on every notifyDataChange that has data, not once per screen, so
        // repeated refreshes report it again.
        if (viewModel.subType == NotificationSummary.SubType.AtMention && viewModel.isWorkApp == true
                && accountInfoRepository.getWorkappsAtMentionEnabled()) {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_NOTIFICATION_DETAIL_VIEW_ENTERED))
        }

        viewModel.person?.let {
            binding.face.visibility = VISIBLE
            binding.face.setPerson(it.person, false)
            // The custom profile image is applied after setPerson, so it replaces whatever
            // setPerson showed.
            if (null != it.customProfileImage) {
                it.applyBitmapToFaceView(binding.face)
            }
            binding.username.text = viewModel.username
        } ?: run {
            binding.face.visibility = GONE
            binding.username.visibility = GONE
        }

        // The message is hidden when null; its text is set either way, so a hidden message is
        // cleared.
        binding.message.visibility = if (viewModel.getMessage() != null) View.VISIBLE else View.GONE
        binding.message.text = viewModel.getMessage()
    }
}
