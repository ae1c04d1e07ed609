/*
 * Shows an intro screen about push notifications and, on API 33 (TIRAMISU) and up, asks for the
 * notification permission; on older devices it offers a route to the notification settings
 * instead. The single needsPermission flag chooses the texts, the subtitle's visibility and what
 * the settings button does. Permission results come back through permitterListener, which is
 * registered between onStart and onStop. Every exit to home goes through navigateToHome, whose
 * flag decides whether the activity records the intro as completed.
 */
package com.cytefen.android.home.pushintro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.Permitter
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.PermitterListenerRegistrar
import com.cytefen.android.home.databinding.HomePushintroFragmentBinding
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.viewBinding

/**
 * A fragment showing its importance to the user and let them turn notifications on.
 */
class PushIntroFragment : Fragment() {
    var binding: HomePushintroFragmentBinding by viewBinding()
    /**
     * Fixed when the fragment is created; every branch below reads it, so one device always sees
     * one consistent variant.
     */
    private val needsPermission: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    /**
     * Grants and denials act only for the notification permission and only when needsPermission is
     * set; a grant records completion, a denial leaves without recording it.
     */
    private val permitterListener: Permitter.Listener = object : Permitter.Listener {
        override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
            when {
                needsPermission && permission == Permitter.PERMISSION_REQUEST_NOTIFICATIONS -> {
                    navigateToHome(true)
                }
            }
        }

        override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
            when {
                needsPermission && permission == Permitter.PERMISSION_REQUEST_NOTIFICATIONS -> {
                    navigateToHome(false)
                }
            }
        }

        // Unlike the other two callbacks, this one checks neither needsPermission nor the
        // permission type, so any such report sends the user home without recording completion.
        override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
            navigateToHome(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = HomePushintroFragmentBinding.inflate(inflater, container, false)

        // All four texts are chosen by the same flag: on API 33 and up the title is
        // home_push_notifications_intro_title_13 and the buttons read "not now" and "enable";
        // below that they lead home or to settings.
        @StringRes val titleId = if (needsPermission) {
            R.string.home_push_notifications_intro_title_13
        } else {
            R.string.home_push_notifications_intro_title
        }
        @StringRes val bodyId = if (needsPermission) {
            R.string.home_push_notifications_intro_body_13
        } else {
            R.string.home_push_notifications_intro_body
        }
        @StringRes val homeId = if (needsPermission) {
            R.string.home_push_notifications_intro_not_now_button
        } else {
            R.string.home_push_notifications_intro_go_to_home
        }
        @StringRes val settingsId = if (needsPermission) {
            R.string.home_push_notifications_intro_enable_button
        } else {
            R.string.home_push_notifications_intro_go_to_settings
        }

        binding.title.setText(titleId)
        // The subtitle is shown only in the API 33 variant.
        binding.subtitle.isGone = !needsPermission
        binding.body.setText(bodyId)
        binding.goToHome.setText(homeId)
        binding.goToSettings.setText(settingsId)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.goToSettings.setOnClickListener {
            if (needsPermission) {
                // A true result means the permission is already held, so home is reached at once;
                // otherwise navigation waits for a permitterListener callback.
                val hasPermission = (requireActivity() as PermitterListenerRegistrar).obtainPermissions(Permitter.PERMISSION_REQUEST_NOTIFICATIONS, null)
                if (hasPermission) {
                    navigateToHome(true)
                }
            } else {
                (requireActivity() as HomeActivity).onPushNotificationsIntroCompleted()
                // Pop push intro off stack then go to home
                findNavController().popBackStack()
                // Opening start_dest before notification_settings_dest leaves home beneath the
                // settings screen, so going back from settings lands on home rather than on this
                // intro.
                findNavController().navigate(R.id.start_dest)
                // Go to settings
                findNavController().navigate(R.id.notification_settings_dest)
            }
        }
        // Completion is recorded here and again inside navigateToHome(true).
        binding.goToHome.setOnClickListener {
            (requireActivity() as HomeActivity).onPushNotificationsIntroCompleted()
            navigateToHome(true)
        }
    }

    /**
     * Adding here must stay paired with the removal in onStop so the activity never keeps a
     * listener from a stopped fragment.
     */
    override fun onStart() {
        super.onStart()
        (requireActivity() as PermitterListenerRegistrar).addPermitterListener(permitterListener)
    }

    override fun onStop() {
        (requireActivity() as PermitterListenerRegistrar).removePermitterListener(permitterListener)
        super.onStop()
    }

    /**
     * With markAsComplete false, the user leaves the intro without the activity being told that it
     * was completed.
     */
    fun navigateToHome(markAsComplete: Boolean) {
        if (markAsComplete) {
            (requireActivity() as HomeActivity).onPushNotificationsIntroCompleted()
        }
        // Leaves via start_action, with pushintro_dest passed to navigateFrom as the starting
        // destination.
        findNavController().navigateFrom(R.id.pushintro_dest, R.id.start_action)
    }
}
