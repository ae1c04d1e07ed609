/*
 * Shows the last screen of sign-up, with a message built from the email navigation argument, a
 * button that opens an email app when one is found, and a back arrow that pops the back stack.
 * onAttach must inject the metrics provider before onViewCreated reports the screen.
 * getEmailIntent asks the package manager which apps handle mailto links. It turns their launch
 * intents into either a single intent or a chooser. onMessageClick opens the help URL in
 * WebDocActivity.
 */
package com.cytefen.android.auth.ui2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.cytefen.android.R
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.auth.AuthComponentProvider
import com.cytefen.android.databinding.FragmentSignupThanksBinding
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.util.HtmlUtil
import com.cytefen.android.util.setOnThrottledClickListener
import javax.inject.Inject

/**
 * This fragment is displayed at the end of the sign-up flow. It thanks the user for signing up and
 * shows a message about the email sent to them, with a shortcut to open their email client.
 */
class ThankYouFragment : Fragment(), AccountFragment {

    /**
     * Set by the auth component in onAttach; reading it before then throws because it is lateinit.
     */
    @Inject lateinit var metricsProvider: MetricsProvider

    override val messageId: Int = R.string.need_help

    /**
     * Read lazily from the fragment's arguments through fromBundle, which throws if the "email"
     * key is missing.
     */
    val safeArgs: ThankYouFragmentArgs by navArgs()

    /**
     * The host activity must implement AuthComponentProvider, or the cast throws
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as AuthComponentProvider).authComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentSignupThanksBinding.inflate(layoutInflater, container, false)
        binding.emailMessage.text = safeArgs.email.let {
            if (!TextUtils.isEmpty(it)) {
                HtmlUtil.fromHtml(requireContext().getString(R.string.signup_email_message_with_email, it))
            } else {
                getString(R.string.signup_email_message_no_email)
            }
        }

        // The intent is computed once per view; when no app handles mailto, the check-email button
        // is hidden.
        val intent = binding.root.getEmailIntent()
        if (intent == null) {
            binding.checkEmail.visibility = View.GONE
        } else {
            binding.checkEmail.setOnThrottledClickListener {
                startActivity(intent)
            }
        }

        binding.backArrow.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        metricsProvider.reportScreen(MetricsScreen.SIGNUP_CONFIRMATION)
    }

    /**
     * Intent to launch the email client given a view
     */
    fun View.getEmailIntent(): Intent? {
        val packageManager = context.packageManager

        // The address only makes a mailto URI for the query; this intent is never started.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@example.com"))
        // Each app that can handle mailto is mapped to the intent that opens that app, not a new
        // message.
        val launchIntents = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).map {
            packageManager.getLaunchIntentForPackage(it.activityInfo.packageName)
        }.toMutableList()

        return when {
            launchIntents.size == 1 -> {
                launchIntents[0]
            }
            // With several apps, the first becomes the chooser's main target and the rest become
            // initial intents; three apps give one EXTRA_INTENT and a two-element array.
            launchIntents.size > 1 -> {
                Intent(Intent.ACTION_CHOOSER)
                    .putExtra(Intent.EXTRA_INTENT, launchIntents[0])
                    .putExtra(Intent.EXTRA_TITLE, context.getString(R.string.email))
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, launchIntents.subList(1, launchIntents.size).toTypedArray())
            }
            else -> {
                // Null tells onCreateView to hide the button.
                null
            }
        }
    }

    override fun onMessageClick() {
        // Does nothing if the fragment is no longer attached.
        val context = context ?: return
        val url = getString(R.string.signup_help_url)
        startActivity(
            WebDocActivity.createStartIntent(
                context,
                Uri.parse(url),
                getString(R.string.need_help_title),
                true,
                false,
                null,
                null as String?
            )
        )
    }
}
