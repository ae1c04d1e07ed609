/*
 * Builds the rule lookup for the given app and OS versions. A null accountInfoName falls back to
 * the current email.
 */
package com.cytefen.android.domain.featureflag

import com.cytefen.mobileshared.version.SoftwareVersion

interface GetEarliestDeprecationRuleUseCaseFactory {
    fun create(cytefenAppVersion: SoftwareVersion, osVersion: Int, accountInfoName: String? = null): GetEarliestDeprecationRuleUseCase
}
