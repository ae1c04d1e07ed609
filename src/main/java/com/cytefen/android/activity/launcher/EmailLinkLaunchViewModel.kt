/*
 * Turns an incoming email click link into a state that the launcher screen observes; the state
 * starts at Init. A link is handled only when its scheme is exactly "https" and its host is the
 * click host. Such a link is requested once without following redirects, and the Location header
 * of a redirect response becomes the Launch target. A failed request or a non-redirect response
 * becomes Error. Any other link, including null, goes straight to Launch.
 */
package com.cytefen.android.activity.launcher

import android.net.Uri
import androidx.core.net.toUri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cytefen.android.R
import com.cytefen.android.logger.Logger
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class EmailLinkLaunchViewModel : ViewModel() {

    private val _state = MutableStateFlow<EmailLinkLaunchState>(EmailLinkLaunchState.Init)
    val state: StateFlow<EmailLinkLaunchState> = _state.asStateFlow()

    fun onResolveLink(uri: Uri?) {
        // The scheme match is case-sensitive but the host match is not. A null uri fails both
        // checks and falls through to Launch(null).
        if (
            uri?.scheme.equals("https", ignoreCase = false) &&
            uri?.host.equals("click.cytefen.com", ignoreCase = true)
        ) {
            // Redirects are not followed so the target location can be read from the response
            val client = OkHttpClient.Builder().followRedirects(false).build()
            val request = Request.Builder().url(uri.toString()).build()

            // Both callbacks run on an OkHttp worker thread, so the state is written from that
            // thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    _state.value = EmailLinkLaunchState.Error(R.string.cannot_resolve_email_click_link, e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Only the status and headers are read, so the body is closed first and the
                    // connection is released.
                    response.close()
                    if (response.isRedirect) {
                        // A redirect with no Location header still yields Launch(null).
                        val location = response.header("Location")?.toUri()
                        _state.value = EmailLinkLaunchState.Launch(location)
                    } else {
                        _state.value = EmailLinkLaunchState.Error(R.string.cannot_resolve_email_click_link)
                    }
                }
            })
        } else {
            Logger.w("Unsupported email link, redirecting to launcher")
            _state.value = EmailLinkLaunchState.Launch(uri)
        }
    }

    companion object {
        /**
         * Lets a ViewModelProvider create this no-argument view model.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { EmailLinkLaunchViewModel() }
        }
    }
}
