/*
 * Builds the upgrade-screen use case from a context and an earliest-rule lookup.
 */
package com.cytefen.android.domain.featureflag

import android.content.Context

interface ConditionallyDisplayUpgradeScreenUseCaseFactory {
    fun create(
        context: Context,
        getEarliestRuleUseCase: GetEarliestDeprecationRuleUseCase
    ): ConditionallyDisplayUpgradeScreenUseCase
}
