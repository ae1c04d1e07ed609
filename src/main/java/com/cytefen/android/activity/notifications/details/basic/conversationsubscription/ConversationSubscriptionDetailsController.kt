/*
 * Shows a conversation-subscription notification and lets the user stop following its discussion.
 * doCreateView builds ConversationSubscriptionDetailsView and passes it unfollow as the footer
 * callback, and unfollowDiscussion sends the menu action to the same method. unfollow starts
 * notifications.unfollow through unfollowCall. When that call succeeds, it sets data.isSubscribed
 * to false, updates the footer and invalidates the options menu, so isUnfollowMenuItemVisible then
 * reports false. onDestroy tears down the view model, the pending call and the bitmap cache before
 * calling the base class.
 */
package com.cytefen.android.activity.notifications.details.basic.conversationsubscription

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cytefen.android.activity.notifications.details.DetailsController
import com.cytefen.android.activity.notifications.details.NotificationWithDiscussionUnfollow
import com.cytefen.android.activity.notifications.details.basic.BasicDetailsController
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.Notifications
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.util.PendingModelCall
import com.cytefen.smsheet.async.Callback
import com.cytefen.smsheet.async.CallbackFactory
import java.util.EnumSet

class ConversationSubscriptionDetailsController(model: Notifications, item: NotificationSummary, listener: DetailsController.Listener) :
    BasicDetailsController(model, item, listener),
    NotificationWithDiscussionUnfollow {
    /**
     * Its callback factory uses a Handler on the main looper, and onDone below updates the view
     * and the options menu. onDestroy calls detachAndCancel on it before the base class teardown.
     */
    private var unfollowCall: PendingModelCall =
        PendingModelCall(
            CallbackFactory.FromHandler(Handler(Looper.getMainLooper())),
            EnumSet.of(PendingModelCall.Option.CancelOnReset)
        )

    override fun doCreateView(context: Context): View {
        // The cache is obtained only when the field is null, so a recreated view reuses it.
        // onDestroy releases it with the same argument 1 and then resets the field to null.
        var bitmapCache = bitmapCache
        if (bitmapCache == null) {
            bitmapCache =
                BitmapCacheRepository.obtainBitmapCache(session, context.resources.displayMetrics, 1)
            this.bitmapCache = bitmapCache
        }
        return ConversationSubscriptionDetailsView(context, basicDetailsViewModel, bitmapCache) {
            unfollow()
        }
    }

    override fun onDestroy(isResumable: Boolean) {
        basicDetailsViewModel.destroy()
        unfollowCall.detachAndCancel()

        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
        super.onDestroy(isResumable)
    }

    /**
     * Unfollow the discussion from the menu
     */
    override fun unfollowDiscussion() {
        unfollow()
    }

    /**
     * The unfollow discussion option is only shown if the user is actually following the discussion
     */
    override fun isUnfollowMenuItemVisible(): Boolean =
        basicDetailsViewModel.data != null && basicDetailsViewModel.data?.isSubscribed == true

    /**
     * Unfollow the location the comment was left on
     */
    fun unfollow() {
        // No request is sent when there is no data yet, when sheetId or discussionId is null, or
        // when the user is not subscribed. Each nested check below guards one of these cases.
        val data = basicDetailsViewModel.data ?: return

        val sheetId = data.sheetId
        if (sheetId != null) {
            val longSheetId = sheetId.toLong()
            val discussionId = data.discussionId
            if (discussionId != null) {
                val longDiscussionId = discussionId.toLong()
                if (data.isSubscribed) {
                    unfollowCall.setCurrent(
                        notifications.unfollow(longSheetId, longDiscussionId, false),
                        object : Callback {
                            override fun onDone() {
                                // isSubscribed changes only here, so a cancelled or failed call
                                // leaves the footer and menu as they were. After this line the
                                // menu visibility check returns false.
                                data.isSubscribed = false

                                val view = view as ConversationSubscriptionDetailsView?

                                view?.onUnfollow()
                                val actionsController = actionsController
                                actionsController?.invalidateOptionsMenu()
                            }

                            override fun onCancel() {}
                            override fun onException(ex: Throwable) {}
                        })
                }
            }
        }
    }
}
