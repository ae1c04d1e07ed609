/*
 * Declares injection targets for the SSO MFA activity and its two fragments, plus access to the
 * view model factory; the nested Factory creates components.
 */
package com.cytefen.android.ssomfa.di

import com.cytefen.android.ssomfa.MfaOtpFragment
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.android.ssomfa.SsoMfaViewModel
import com.cytefen.android.ssomfa.SsoRoadBlockFragment

interface SsoMfaComponent {
    fun inject(activity: SsoMfaActivity)
    fun inject(fragment: MfaOtpFragment)
    fun inject(fragment: SsoRoadBlockFragment)
    fun ssoMfaViewModelFactory(): SsoMfaViewModel.Factory

    interface Factory {
        fun create(): SsoMfaComponent
    }
}
