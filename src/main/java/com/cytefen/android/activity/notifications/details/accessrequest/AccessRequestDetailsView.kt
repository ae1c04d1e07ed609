/*
 * A FrameLayout that inflates a layout holding a Compose view and renders
 * AccessRequestDetailsScreen with the given view model and bitmap cache. As a
 * DetailsViewInterface, it passes data-change notices on to the view model, which turns them into
 * UI state for the screen. The load-progress callbacks do nothing here.
 */
package com.cytefen.android.activity.notifications.details.accessrequest

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cytefen.android.activity.notifications.details.DetailsViewInterface
import com.cytefen.android.activity.notifications.details.accessrequest.ui.AccessRequestDetailsScreen
import com.cytefen.android.databinding.ViewNotificationAccessRequestDetailBinding
import com.cytefen.android.framework.util.BitmapCache

/**
 * The constructor needs a view model and cache, so it lacks the standard view constructors and can
 * only be built in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class AccessRequestDetailsView(
    context: Context,
    private val viewModel: AccessRequestDetailsViewModel,
    private val bitmapCache: BitmapCache
) : FrameLayout(context), DetailsViewInterface {

    private lateinit var binding: ViewNotificationAccessRequestDetailBinding

    init {
        binding = ViewNotificationAccessRequestDetailBinding
            .inflate(LayoutInflater.from(context), this, true)
            .apply {
                composeView.apply {
                    // Releases the composition when this view leaves the window instead of keeping
                    // it alive with its host.
                    setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    setContent {
                        AccessRequestDetailsScreen(
                            viewModel,
                            bitmapCache
                        )
                    }
                }
            }
    }

    /**
     * Lets the view model leave its initial Loading state and become Ready or NoDataError once the
     * notification data is known.
     */
    override fun notifyDataChange() {
        viewModel.notifyDataChange()
    }

    override fun clearLoadProgress() {
        // no op
    }

    override fun showLoadProgress() {
        // no op
    }
}
