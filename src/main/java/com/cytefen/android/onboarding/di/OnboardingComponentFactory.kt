/*
 * Returns null when no component is available; the intro fragment then finishes its activity.
 */
package com.cytefen.android.onboarding.di

interface OnboardingComponentFactory {
    fun createOnboardingComponent(): OnboardingComponent?
}
