/*
 * Inflates the automation-mention detail layout, finds its child views once and refills them from
 * the view model whenever notifyDataChange is called. While the view model has no data, the
 * content container stays hidden. Load-progress calls only toggle the progress bar. The sheet
 * link, sender and message text views share one movement method so their spans react to clicks.
 * The open button launches the data's open intent and logs a failure if no activity can handle it.
 */
package com.cytefen.android.activity.homenew.notifications.details.automationmentions

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.activity.homenew.notifications.details.DetailsViewInterface
import com.cytefen.android.logger.Logger
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.util.Assume
import com.cytefen.android.util.ClickOnlyMovementMethod
import com.cytefen.android.contacts.views.FaceView

/**
 * The view is only built in code, with its view model and the controller's bitmap cache, so it
 * lacks the usual constructors that layout inflation expects.
 */
@SuppressLint("ViewConstructor")
class AutomationMentionsNotificationDetailsView(context: Context,
                                                private val _viewModel: AutomationMentionsNotificationDetailsViewModel,
                                                bitmapCache: BitmapCache) : FrameLayout(context), DetailsViewInterface {
    private val _viewContentContainer: View
    private val _subject: TextView
    private val _timestamp: TextView
    private val _sheetLink: TextView
    private val _faceView: FaceView
    private val _sender: TextView
    private val _message: TextView
    private val _openSheetButton: Button
    private val _progressBar: ProgressBar

    override fun showLoadProgress() {
        _progressBar.visibility = View.VISIBLE
    }

    override fun clearLoadProgress() {
        _progressBar.visibility = View.GONE
    }

    override fun onTransitionStart() {}

    override fun onTransitionEnd() {}

    /**
     * Reads the data fresh on each call. When the data is null, it hides the content and returns
     * before touching any child view. Otherwise it overwrites every field, so a later call fully
     * replaces the earlier values.
     */
    override fun notifyDataChange() {
        val data = _viewModel.data

        if (data == null) {
            _viewContentContainer.visibility = View.GONE
            return
        } else {
            _viewContentContainer.visibility = View.VISIBLE
        }

        _subject.text = data.subject
        _timestamp.text = data.timestamp
        // The relative variant puts the icon at the start edge, so the icon follows right-to-left
        // layouts. The zeros leave the other three edges without a drawable.
        _sheetLink.setCompoundDrawablesRelativeWithIntrinsicBounds(data.linkIcon, 0, 0, 0)
        _sheetLink.text = data.objectName
        // setPerson runs first, and then a custom profile bitmap, when the user has one, is
        // applied on top of it.
        _faceView.setPerson(data.person, false)
        data.applyBitmapToFaceView(_faceView)
        _sender.text = data.userName
        _message.text = data.message
        _openSheetButton.setText(data.linkButtonCaption)
    }

    /**
     * Constructor
     */
    init {
        // Attaching to this FrameLayout makes the inflated views its children, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_notification_automation_mentions_detail, this, true)
        _viewContentContainer = Assume.notNull(findViewById<View>(R.id.content_container))
        _subject = Assume.notNull(findViewById<TextView>(R.id.subject))
        _timestamp = Assume.notNull(findViewById<TextView>(R.id.timestamp))
        _sheetLink = Assume.notNull(findViewById<TextView>(R.id.sheet_link))
        _faceView = Assume.notNull(findViewById<FaceView>(R.id.face))
        _sender = Assume.notNull(findViewById<TextView>(R.id.username))
        _message = Assume.notNull(findViewById<TextView>(R.id.message))
        _openSheetButton = Assume.notNull(findViewById<Button>(R.id.open_sheet))
        _progressBar = Assume.notNull(findViewById<ProgressBar>(R.id.progressBar))

        // The controller owns this cache and releases it, and the view only uses it.
        _faceView.setBitmapCache(bitmapCache)

        // One instance is shared by the three text views that can carry spans, such as the object
        // name's link span.
        val movementMethod = ClickOnlyMovementMethod()

        _sheetLink.movementMethod = movementMethod
        _sender.movementMethod = movementMethod
        _message.movementMethod = movementMethod

        // Reads the data at click time, so the button uses the latest data. If the data or its
        // intent is null, the click does nothing.
        _openSheetButton.setOnClickListener { v ->
            val data = _viewModel.data
            if (data != null) {
                val linkIntent = data.objectOpenIntent
                if (linkIntent != null) {
                    try {
                        context.startActivity(linkIntent)
                    } catch (e: ActivityNotFoundException) {
                        Logger.e(e, "Unable to launch link intent")
                    }

                }
            }
        }
    }
}
