/*
 * Handles a link opened from an email. onCreate collects the view model's state while the activity
 * is STARTED, then passes the intent's data URI to onResolveLink. A Launch state goes to
 * startLauncher. An Error state shows a dialog whose OK button opens the launcher with no URI.
 * startLauncher passes the URI to LauncherActivity only if UrlUtil accepts it and an activity in
 * this package can handle it; otherwise launchGeneralUri hands it to any app.
 */
package com.cytefen.android.activity.launcher

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.cytefen.android.R
import com.cytefen.android.databinding.ActivityEmailLinkLaunchBinding
import com.cytefen.android.logger.Logger
import com.cytefen.android.util.UrlUtil

import kotlinx.coroutines.launch

/**
 * Activity which resolves the link sent from the email client.
 * Depending on the resolved link we either launch the main screen with it or open it outside the app.
 */
@SuppressLint("CustomSplashScreen")
class EmailLinkLaunchActivity : AppCompatActivity() {

    private val viewModel: EmailLinkLaunchViewModel by viewModels { EmailLinkLaunchViewModel.Factory }
    private lateinit var binding: ActivityEmailLinkLaunchBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEmailLinkLaunchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        lifecycleScope.launch {
            viewModel.state.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect {
                    // The progress indicator shows for Init and Launch and is hidden only for
                    // Error, when the dialog appears.
                    binding.loadingProgress.isVisible = it !is EmailLinkLaunchState.Error

                    when (it) {
                        EmailLinkLaunchState.Init -> Logger.i("Email launch initiated...")

                        is EmailLinkLaunchState.Launch -> startLauncher(it.uri)

                        is EmailLinkLaunchState.Error -> {
                            Logger.e(it.e, "Error while launching email link.")

                            showError(it.errorMessageResId) {
                                startLauncher(null)
                            }
                        }
                    }
                }
        }

        viewModel.onResolveLink(intent?.data)
    }

    private fun startLauncher(uri: Uri?) {
        val intent = Intent(this, LauncherActivity::class.java)

        // A null URI skips every check and opens the launcher with no data or action.
        if (uri != null) {
            if (!UrlUtil.isCytefenUri(uri)) {
                launchGeneralUri(uri)

                return
            }

            val intentFilter = Intent(Intent.ACTION_VIEW, uri)
            // Only handlers in this app's own package count, so other apps that match the URI do
            // not keep it in the app.
            val activities = packageManager?.queryIntentActivities(
                intentFilter, PackageManager.MATCH_DEFAULT_ONLY
            )?.filter { it.activityInfo.packageName == packageName }

            if (activities.isNullOrEmpty()) {
                // If we don't have an Activity which can handle the URI, open it outside the app
                launchGeneralUri(uri)

                return
            }

            intent.data = uri
            intent.action = Intent.ACTION_VIEW
        }

        // Finishing after the start removes this activity from the back stack.
        startActivity(intent)
        finish()
    }

    private fun launchGeneralUri(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(intent)
            finish()
        } catch (e: ActivityNotFoundException) {
            Logger.e(e, "Cannot handle %s", uri.toString())
            showError(R.string.cannot_handle_url) { finish() }
        }
    }

    private fun showError(@StringRes errorMessage: Int, onClick: () -> Unit) {
        runOnUiThread {
            AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok) { dialog, id -> onClick() }
                .show()
        }
    }
}
