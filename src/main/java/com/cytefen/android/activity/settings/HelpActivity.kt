/*
 * Help screen with buttons that open external links. There is always a help-articles link, and
 * devices set to English also get help videos and community links. Each button looks up a URL in a
 * string resource and starts an ACTION_VIEW intent. If no app can open the URL, the error is
 * reported to metrics and an alert shows the URL.
 */
package com.cytefen.android.activity.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.databinding.ActivityHelpBinding
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.metrics.MetricsScreen
import java.util.Locale

class HelpActivity : CytefenActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar must be installed first, or supportActionBar would be null and the Up and
        // title settings below would do nothing.
        setSupportActionBar(binding.materialToolbar)

        binding.helpArticles.setOnClickListener {
            sendIntentForUrl(R.string.help_url)
        }

        // Only the language codes are compared, so any English variant such as en-GB shows the
        // extra buttons. Other languages leave the buttons as the layout inflated them.
        if (Locale.ENGLISH.language == Locale.getDefault().language) {
            binding.helpVideos.run {
                visibility = View.VISIBLE
                setOnClickListener {
                    sendIntentForUrl(R.string.help_videos_url)
                }
            }
            binding.community.run {
                visibility = View.VISIBLE
                setOnClickListener {
                    sendIntentForUrl(R.string.community_url)
                }
            }
        }
        // Enable Up navigation
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    override fun reportMetricsScreen() {
        MetricsScreen.HELP.report()
    }

    private fun sendIntentForUrl(urlResourceId: Int) {
        val url = getString(urlResourceId)
        val uri = Uri.parse(url)

        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppController.getInstance().metricsReporter.reportException(e, "Cannot open link from HelpActivity")
            // Show Dialog saying no handler for "uri"
            val message: String = getString(R.string.no_url_handler, uri.toString())
            errorAlert(message, null)
        }
    }
}
