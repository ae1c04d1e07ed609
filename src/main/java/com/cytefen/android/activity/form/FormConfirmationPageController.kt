/*
 * Shows the given message in a single text view, with every link kind Linkify.ALL detects made
 * tappable, and an action bar with Up enabled. It keeps no state and its lifecycle hooks do
 * nothing.
 */
package com.cytefen.android.activity.form

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytefen.android.R
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost

internal class FormConfirmationPageController(private val _message: String) : ViewController {

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {}

    override fun onStart() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun createView(parent: ViewGroup): View {
        val result = LayoutInflater.from(parent.context).inflate(R.layout.form_confirmation_page, parent, false)
        with (result.findViewById<TextView>(R.id.textView3)) {
            // autoLinkMask takes effect when text is assigned, so it is set before the text below.
            autoLinkMask = Linkify.ALL
            movementMethod = LinkMovementMethod.getInstance() // so clicks are handled
            text = _message
        }

        return result
    }

    override fun onBackPressed(): Boolean {
        // Returning false does not consume the back press, so the host handles it.
        return false
    }

    override fun onDestroy(isResumable: Boolean) {}

    override fun onActionBarUpdate(): ActionBarState {
        return ActionBarState.Builder().showUpEnabled(true).create()
    }
}
