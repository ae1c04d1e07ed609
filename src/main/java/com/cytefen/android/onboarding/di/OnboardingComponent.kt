/*
 * Declares the injection targets for the three onboarding fragments, plus a nested factory that
 * builds the component.
 */
package com.cytefen.android.onboarding.di

import com.cytefen.android.onboarding.OnboardingIntroFragment
import com.cytefen.android.onboarding.OnboardingTemplateDetailsFragment
import com.cytefen.android.onboarding.OnboardingTemplateListFragment

interface OnboardingComponent {
    fun inject(fragment: OnboardingIntroFragment)

    fun inject(fragment: OnboardingTemplateListFragment)

    fun inject(fragment: OnboardingTemplateDetailsFragment)

    interface Factory {
        fun create(): OnboardingComponent
    }
}
