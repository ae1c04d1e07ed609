/*
 * A FrameLayout inflates the license request details layout, looks up its child views once in
 * init, and fills them from the view model each time notifyDataChange is called. The controller
 * supplies the bitmap cache for the face image and a callback that runs when the request button is
 * clicked. The view keeps no notification data of its own, so every refresh reads the view model's
 * current data.
 */
package com.cytefen.android.activity.homenew.notifications.details.licenserequest

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.ClickOnlyMovementMethod
import com.cytefen.android.contacts.views.FaceView

/**
 * The view is built only in code, with its view model, cache and callback, so the lint check for
 * an XML constructor is suppressed.
 */
@SuppressLint("ViewConstructor")
internal class LicenseRequestDetailsView(context: Context,
                                              private val _viewModel: LicenseRequestDetailsViewModel,
                                              bitmapCache: BitmapCache,
                                              handleRequest: ()->Unit): FrameLayout(context), DetailsViewInterface {
    private val _viewContentContainer: View
    private val _subject: TextView
    private val _timestamp: TextView
    private val _faceView: FaceView
    private val _sender: TextView
    private val _message: TextView
    private val _requestButton: Button
    private val _progressBar: ProgressBar

    init { LayoutInflater.from(context).inflate(R.layout.view_notification_license_request_details, this, true)

        _viewContentContainer = findViewById(R.id.content_container)
        _subject = findViewById(R.id.subject)
        _timestamp = findViewById(R.id.timestamp)
        _faceView = findViewById(R.id.face)
        _sender = findViewById(R.id.username)
        _message = findViewById(R.id.message)
        _requestButton = findViewById(R.id.grant_license)
        _progressBar = findViewById(R.id.progressBar)

        // The face view draws through the cache that the controller obtained and later releases in
        // onDestroy.
        _faceView.setBitmapCache(bitmapCache)
        // One movement method instance is shared by the sender and message text views.
        val movementMethod = ClickOnlyMovementMethod()
        _sender.movementMethod = movementMethod
        _message.movementMethod = movementMethod

        _requestButton.setOnClickListener { handleRequest() }
    }

    override fun showLoadProgress() { _progressBar.visibility = View.VISIBLE }
    override fun clearLoadProgress() { _progressBar.visibility = View.GONE }

    override fun notifyDataChange() {
        val data = _viewModel.getData()
        // Until data arrives, the whole content container is hidden rather than showing empty
        // fields, and the early return leaves earlier texts untouched.
        if (data == null) {
            _viewContentContainer.visibility = View.GONE
            return
        }
        _viewContentContainer.visibility = View.VISIBLE
        _subject.text = data.subject
        _timestamp.text = data.timestamp
        // setPerson runs first, and applyBitmapToFaceView changes the face only when the user has
        // a custom profile image.
        _faceView.setPerson(data.person, false)
        data.applyBitmapToFaceView(_faceView)
        _sender.text = data.userName
        _message.text = data.message
        // The caption resource is picked from the subtype and upper-cased. JoinOrgRequest gets its
        // own caption, and any other subtype, including null, gets the default.
        _requestButton.text = context.getString(data.getRequestButtonCaption(data.notificationType)).uppercase()
    }

    override fun onTransitionStart() {}
    override fun onTransitionEnd() {}
}
