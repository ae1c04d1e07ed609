package com.cytefen.android.onboarding.di

import com.cytefen.android.onboarding.OnboardingIntroFragment

interface OnboardingComponent {
    /**
     * Sets the fragment's lateinit providers; the fragment calls this from onAttach.
     */
    fun inject(fragment: OnboardingIntroFragment)

    interface Factory {
        fun create(): OnboardingComponent
    }
}
