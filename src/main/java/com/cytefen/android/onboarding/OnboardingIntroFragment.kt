/*
 * Shows a one-time intro screen, and otherwise sends the user straight on to creating a new item.
 * onAttach gets a component from the application and injects the metrics and session providers, or
 * finishes the activity when there is none. onCreateView inflates the layout and clones portrait
 * and landscape constraint sets. onViewCreated wires the button, applies the constraint set for
 * the current orientation and reads a flag kept in the default shared preferences. When the flag
 * reads true, the screen stays up, a screen metric is reported and the flag is marked complete;
 * otherwise the create-item activity starts at once.
 */
package com.cytefen.android.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.onboarding.databinding.OnboardingIntroFragmentBinding
import com.cytefen.android.onboarding.di.OnboardingComponent
import com.cytefen.android.onboarding.di.OnboardingComponentFactory
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.viewBinding

import kotlinx.coroutines.launch

class OnboardingIntroFragment : Fragment() {

    var binding: OnboardingIntroFragmentBinding by viewBinding()

    private val navController by lazy { findNavController() }
    /**
     * Filled from the two layout files in onCreateView and swapped in by updateConstraints; both
     * sets are cloned again each time the view is created.
     */
    private val portraitConstraints = ConstraintSet()
    private val landscapeConstraints = ConstraintSet()
    /**
     * Both providers are set only by inject in onAttach; onViewCreated tests this one to tell
     * whether injection happened.
     */
    lateinit var metricsProvider: MetricsProvider
    lateinit var sessionIntentProvider: SessionIntentProvider

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val onboardingComponent =
            (requireActivity().applicationContext as OnboardingComponentFactory).createOnboardingComponent()
        // Without a component the lateinit providers stay unset and would throw on first use, so
        // the activity is finished instead, and onViewCreated sets nothing up.
        if (onboardingComponent != null) {
            onboardingComponent.inject(this)
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The container!! means this fragment needs a parent container, and a null one throws
        // here. attachToParent is false because the fragment manager adds the returned root
        // itself.
        binding = OnboardingIntroFragmentBinding.inflate(inflater, container!!, false)
        // Both sets are read before either is applied, so updateConstraints can switch orientation
        // later without inflating again.
        portraitConstraints.clone(requireContext(), R.layout.onboarding_intro_fragment)
        landscapeConstraints.clone(requireContext(), R.layout.onboarding_intro_fragment_landscape)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves the button without a listener and skips the flag check.
        if (!::metricsProvider.isInitialized) return

        binding.gotItButton.setOnClickListener { navigateToCreateSheet() }

        // Applied once here because the view is always inflated from the portrait layout, even
        // when the screen starts in landscape.
        updateConstraints()

        // We only want to show the onboarding intro screen on the very first app start, so check to see if it's
        // been displayed before
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity().applicationContext)
        val introScreenFlag = OnboardingIntroNeverDisplayedFlag(prefs)

        lifecycleScope.launch {
            // A true flag keeps this screen up until the button is pressed. A false flag skips the
            // intro and opens the create sheet with no user action.
            if (introScreenFlag.get()) {
                // Report metrics and then consume the flag
                metricsProvider.reportScreen(MetricsScreen.VIEW_TRIAL_START)
                introScreenFlag.markComplete()
            } else {
                navigateToCreateSheet()
            }
        }
    }

    /**
     * Only called while the activity handles configuration changes itself; otherwise rotation
     * recreates the fragment, and onViewCreated applies the matching set.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateConstraints()
    }

    /**
     * Chooses the set from the root view's context, so the result reflects the orientation at the
     * moment of the call.
     */
    fun updateConstraints() {
        val isLandscape = ScreenUtil.isLandscape(binding.root.context)
        if (isLandscape) {
            landscapeConstraints.applyTo(binding.root)
        } else {
            portraitConstraints.applyTo(binding.root)
        }
    }

    fun navigateToCreateSheet() {
        // Used by both the button and the skip path. The session activity is started from the host
        // activity, which is not finished, so it stays on the back stack.
        requireActivity().startActivity(sessionIntentProvider.getStartIntent(requireContext(), CytefenItemId.NEW_ITEM))
    }

    /**
     * Wraps one boolean preference; PersistentFlagBase reads the key and the clearOnLogout setting
     * declared here.
     */
    class OnboardingIntroNeverDisplayedFlag(prefs: SharedPreferences) : PersistentFlagBase(prefs) {
        override val flagName = "features.onboarding.introshown"
        override var clearOnLogout = false
    }
}
