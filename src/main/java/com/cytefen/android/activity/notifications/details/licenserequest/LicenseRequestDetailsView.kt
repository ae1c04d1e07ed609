/*
 * Displays a license request notification with approve and decline buttons. The controller passes
 * in the view model, the avatar bitmap cache and a handleRequest callback. init inflates the
 * layout, looks up each child once and routes the buttons to handleRequest(true) and
 * handleRequest(false). Through DetailsViewInterface, the controller toggles the progress bar and
 * calls notifyDataChange. That method fills the fields from the view model's current data, or
 * hides the content when there is none.
 */
package com.cytefen.android.activity.notifications.details.licenserequest

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.DetailsViewInterface
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.ClickOnlyMovementMethod

@SuppressLint("ViewConstructor")
class LicenseRequestDetailsView(context: Context, private val _viewModel: LicenseRequestDetailsViewModel, bitmapCache: BitmapCache, handleRequest: (Boolean) -> Unit) : FrameLayout(context), DetailsViewInterface {
    /**
     * These views are assigned once in init by findViewById, so each ID used there must exist in
     * view_notification_license_request_details.
     */
    private val viewContentContainer: View
    private val subject: TextView
    private val timestamp: TextView
    private val faceView: FaceView
    private val sender: TextView
    private val message: TextView
    private val approveButton: Button
    private val declineButton: Button
    private val progressBar: ProgressBar

    override fun showLoadProgress() {
        progressBar.visibility = VISIBLE
    }

    override fun clearLoadProgress() {
        progressBar.visibility = GONE
    }

    @SuppressLint("SetTextI18n")
    override fun notifyDataChange() {
        val data: LicenseRequestDetailsViewModelData? = _viewModel.data
        if (data == null) {
            viewContentContainer.visibility = GONE
            return
        }
        viewContentContainer.visibility = VISIBLE
        subject.text = data.subject
        timestamp.text = data.timestamp
        faceView.setPerson(data.person, false)
        // The bitmap is applied whenever data exists. Unlike the conversation view, there is no
        // check for a custom profile image first.
        data.applyBitmapToFaceView(faceView)
        sender.text = data.userName
        message.text = data.message
        // The button labels are set again from string resources on every data change.
        approveButton.text = context.getString(R.string.license_request_grant_license)
        declineButton.text = context.getString(R.string.license_request_decline_license)
    }

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_notification_license_request_details, this, true)
        viewContentContainer = findViewById(R.id.content_container)
        subject = findViewById(R.id.subject)
        timestamp = findViewById(R.id.timestamp)
        faceView = findViewById(R.id.face)
        sender = findViewById(R.id.username)
        message = findViewById(R.id.message)
        approveButton = findViewById(R.id.notification_detail_view_action_button)
        declineButton = findViewById(R.id.notification_detail_view_decline_button)
        progressBar = findViewById(R.id.progressBar)
        faceView.setBitmapCache(bitmapCache)

        // A single ClickOnlyMovementMethod instance is shared by the sender and message text
        // views.
        val clickOnlyMovementMethod = ClickOnlyMovementMethod()
        sender.movementMethod = clickOnlyMovementMethod
        message.movementMethod = clickOnlyMovementMethod

        approveButton.setOnClickListener { handleRequest(true) }
        declineButton.setOnClickListener { handleRequest(false) }
    }
}
