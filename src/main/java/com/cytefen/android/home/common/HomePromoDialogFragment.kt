/*
 * Shows a promo dialog whose title, body, image and remind-me-later flag come from navigation
 * args, and it reports a metrics event when the promo is shown, dismissed or "learn more" is
 * tapped. Its dependencies are injected in onAttach from HomeActivity's component, so the host
 * activity must be a HomeActivity. "Learn more" sets a true flag in the previous back stack
 * entry's savedStateHandle under markCompleteKey and then navigates to the destination given in
 * the args.
 */
package com.cytefen.android.home.common

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.OverrideProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.ux.PromoDialogFragment

import javax.inject.Inject

class HomePromoDialogFragment : PromoDialogFragment() {

    private val safeArgs: HomePromoDialogFragmentArgs by navArgs()

    @Inject
    lateinit var metricsProvider: MetricsProvider
    @Inject
    lateinit var overrideProvider: OverrideProvider
    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    /**
     * Kept in the arguments, so the "shown" event is not reported again when the fragment is
     * recreated. The dismissed flag below is a plain field that starts false in each new instance.
     */
    private var promoShownHandled: Boolean
        get() = requireArguments().getBoolean("key_promoshownhandled")
        set(value) = requireArguments().putBoolean("key_promoshownhandled", value)
    private var promoDismissedHandled: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override val titleResId: Int
        get() = safeArgs.titleResId

    override val bodyResId: Int
        get() = safeArgs.bodyResId

    override val imageResId: Int
        get() = safeArgs.imageResId

    override val remindMeLater: Boolean
        get() = safeArgs.remindMeLater

    override fun onPromoShown() {
        // The guard reports the shown event once.
        if (promoShownHandled) { return }
        metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(Action.OFFLINE_FORMS_ONBOARDING_DISPLAYED)
        )
        promoShownHandled = true
    }

    override fun onPromoDismissed(forceDontShowAgain: Boolean) {
        if (promoDismissedHandled) { return }
        // The action is picked from the remindMeLater navigation arg: true reports the remind-me
        // tap, and false reports the don't-show-again tap.
        val action: Action =
                if (this@HomePromoDialogFragment.remindMeLater) Action.OFFLINE_FORMS_ONBOARDING_REMINDME_TAPPED
                else Action.OFFLINE_FORMS_ONBOARDING_DONTSHOWME_TAPPED
        metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(action)
        )
        promoDismissedHandled = true
    }

    override fun onLearnMore() {
        // Below STARTED, the tap does nothing: no event is reported and no navigation happens.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            metricsProvider.reportEvent(
                    MetricsEvents.makeUIAction(Action.OFFLINE_FORMS_ONBOARDING_LEARNMORE_TAPPED)
            )
            // The !! throws when this dialog has no previous back stack entry, such as when it is
            // the start destination.
            findNavController()
                    .previousBackStackEntry!!
                    .savedStateHandle
                    .set(safeArgs.markCompleteKey, true)

            // Navigates with a single Root item built from the destination arg.
            navigateHomePath(
                requireActivity() as HomeActivity,
                overrideProvider,
                accountInfoRepository,
                findNavController(),
                listOf(HomeRepository.HomeItem.Root(safeArgs.destination))
            )
        }
    }
}
