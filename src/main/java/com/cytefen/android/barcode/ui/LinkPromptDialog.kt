/*
 * Both rows dismiss the dialog before calling the listener. The link row fires an ACTION_VIEW
 * intent and reports onLinkLaunched; when no app can open the uri, it reports onSearchClicked
 * instead. Each click therefore produces exactly one listener call.
 */
package com.cytefen.android.barcode.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.cytefen.android.barcode.R

/**
 * Asks what to do with a scanned link: open it, or search for it in the named place.
 */
class LinkPromptDialog(
    context: Context,
    private val uri: Uri,
    displayName: String,
    private val listener: Listener
) : AppCompatDialog(context) {

    interface Listener {
        fun onSearchClicked()

        fun onLinkLaunched()
    }

    init {
        setContentView(R.layout.view_link_prompt)
        // The layout must contain both ids, or the !! throws.
        findViewById<TextView>(R.id.link_prompt_visit_link_label)!!.apply {
            text = context.getString(R.string.link_prompt_visit, uri.toString())
            setOnClickListener { launchLink() }
        }
        findViewById<TextView>(R.id.link_prompt_search_label)!!.apply {
            text = context.getString(R.string.link_prompt_search, displayName)
            setOnClickListener {
                dismiss()
                listener.onSearchClicked()
            }
        }
    }

    private fun launchLink() {
        dismiss()
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            listener.onSearchClicked()
            return
        }
        listener.onLinkLaunched()
    }
}
