/*
 * Shows one proof request's details. It inflates its layout into itself, keeps references to the
 * child views, and fills them from the view model's data in notifyDataChange. The face view uses
 * the BitmapCache passed in by the controller, and the review button opens the proof in
 * WebProofActivity. Progress is shown and hidden through the DetailsViewInterface calls, while the
 * transition hooks do nothing.
 */
package com.cytefen.android.activity.homenew.notifications.details.proofrequest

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
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.ClickOnlyMovementMethod
import com.cytefen.android.util.StringUtil
import com.cytefen.android.contacts.views.FaceView

@SuppressLint("ViewConstructor") // Constructed by DetailsController.
class ProofRequestNotificationView(context: Context, private val _viewModel: ProofRequestDetailsViewModel,
                                   bitmapCache: BitmapCache) : FrameLayout(context), DetailsViewInterface {

    private val _viewContentContainer: View
    private val _subject: TextView
    private val _timestamp: TextView
    private val _faceView: FaceView
    private val _sender: TextView
    private val _messageContainer: View
    private val _message: TextView
    private val _rowLink: TextView
    private val _openProofButton: Button
    private val _progressBar: ProgressBar

    init {
        // Inflating with attachToRoot set to true puts the layout inside this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_notification_proof_request_detail, this, true)
        _viewContentContainer = findViewById(R.id.content_container)
        _subject = findViewById(R.id.subject)
        _timestamp = findViewById(R.id.timestamp)
        _faceView = findViewById(R.id.face)
        _sender = findViewById(R.id.username)
        _message = findViewById(R.id.message)
        _messageContainer = findViewById(R.id.message_container)
        _rowLink = findViewById(R.id.row_link)
        _openProofButton = findViewById(R.id.review_proof)
        _progressBar = findViewById(R.id.progressBar)
        _faceView.setBitmapCache(bitmapCache)
        // One ClickOnlyMovementMethod instance is shared by the three TextViews that hold spanned
        // text.
        val defaultMovementMethod = ClickOnlyMovementMethod()
        _sender.movementMethod = defaultMovementMethod
        _message.movementMethod = defaultMovementMethod
        _rowLink.movementMethod = defaultMovementMethod
        _openProofButton.setOnClickListener(object : View.OnClickListener {
            // The data is read at click time. Nothing happens until data is loaded or when it has
            // no proofUrl, and a missing primaryColumnValue is passed as an empty row name.
            override fun onClick(view: View) {
                val data = _viewModel.data
                data?.let {
                    it.proofUrl?.let { proofUrl ->
                        val rowName = _viewModel.data?.primaryColumnValue ?: ""
                        WebProofActivity.showProof(context, proofUrl.toString(), rowName)
                    }
                }
            }
        })
    }

    override fun showLoadProgress() {
        _progressBar.visibility = View.VISIBLE
    }

    override fun clearLoadProgress() {
        _progressBar.visibility = View.GONE
    }

    override fun onTransitionStart() {
    }

    override fun onTransitionEnd() {
    }

    override fun notifyDataChange() {
        val data = _viewModel.data
        // Without data, the content container is hidden and no field is changed, so earlier text
        // stays in the views until data returns.
        if (data == null) {
            _viewContentContainer.visibility = View.GONE
            return
        }
        _viewContentContainer.visibility = View.VISIBLE
        _subject.text = data.subject
        _timestamp.text = data.timestamp
        _faceView.setPerson(data.person, false)
        // This runs after setPerson, so a custom profile image, when present, is applied to the
        // person just set.
        data.applyBitmapToFaceView(_faceView)
        _sender.text = data.userName
        // A blank message hides its container instead of showing empty text. The previous message
        // text is kept but not visible.
        if (StringUtil.isBlank(data.message)) {
            _messageContainer.visibility = View.GONE
        } else {
            _messageContainer.visibility = View.VISIBLE
            _message.text = data.message
        }
        _rowLink.text = data.clickableRowLink
    }

}
