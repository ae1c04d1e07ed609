/*
 * Finds the applicable deprecation rule with the earliest date. The rules arrive as a JSON string
 * from the account repository, looked up by email, and are parsed with Moshi. A rule is kept only
 * if its type is APP_VERSION or OS_VERSION and its comparison holds for the configured versions.
 * The kept rule with the smallest date wins, and a missing email, missing JSON or parse failure
 * yields null.
 */
package com.cytefen.android.domain.featureflag

import androidx.annotation.VisibleForTesting
import com.cytefen.android.apiclientprovider.dto.DeprecationRule
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.mobileshared.version.SoftwareVersion
import com.squareup.moshi.Types

class GetEarliestDeprecationRuleUseCase(
    private val accountInfoRepository: AccountInfoRepository,
    private val metricsProvider: MetricsProvider,
    private val cytefenAppVersion: SoftwareVersion,
    private val osVersion: Int,
    private val accountInfoName: String?
) {
    /**
     * Returns null both when no list is available and when no rule matches. sortedBy is stable, so
     * rules with equal dates keep their list order.
     */
    operator fun invoke(): DeprecationRule? =
        getDeprecationRuleList()?.let { ruleList ->
            ruleList
                .filter { evaluateRule(it) }
                .sortedBy { it.date }
                .firstOrNull()
        }

    @VisibleForTesting
    fun evaluateRule(deprecationRule: DeprecationRule): Boolean {
        return when (deprecationRule.type) {
            "APP_VERSION" -> {
                val inputVersion = SoftwareVersion.fromVersionString(deprecationRule.value)
                // The sign of compareTo gives the installed version's relation to the rule value.
                // For example, rule "<" with value "2.0" holds when cytefenAppVersion compares
                // below 2.0. Unknown operators never match.
                val versionDifference = cytefenAppVersion.compareTo(inputVersion)
                when (deprecationRule.rule) {
                    "<" -> versionDifference < 0
                    "<=" -> versionDifference <= 0
                    "==" -> cytefenAppVersion == inputVersion
                    ">" -> versionDifference > 0
                    ">=" -> versionDifference >= 0
                    else -> false
                }
            }

            "OS_VERSION" -> {
                // A non-numeric value makes the rule not match instead of throwing.
                val inputVersion = deprecationRule.value.toIntOrNull() ?: return false
                when (deprecationRule.rule) {
                    "<" -> osVersion < inputVersion
                    "<=" -> osVersion <= inputVersion
                    "==" -> osVersion == inputVersion
                    ">" -> osVersion > inputVersion
                    ">=" -> osVersion >= inputVersion
                    else -> false
                }
            }
            else -> false
        }
    }

    @VisibleForTesting
    @Suppress("TooGenericExceptionCaught")
    fun getDeprecationRuleList(): List<DeprecationRule>? {
        // An explicit accountInfoName takes precedence over the repository's current email.
        val email = accountInfoName ?: accountInfoRepository.getCurrentEmail() ?: return null
        val mobileAppDeprecationRules =
            accountInfoRepository.getMobileAppDeprecationRules(email) ?: return null
        val moshi = newMoshi()
        val type = Types.newParameterizedType(List::class.java, DeprecationRule::class.java)
        val adapter = moshi.adapter<List<DeprecationRule>>(type)

        return try {
            adapter.fromJson(mobileAppDeprecationRules)
        } catch (exception: Exception) {
            val message = "Received malformed JSON input for forced upgrade deprecation rules. " +
                "Check Opscon. String was $mobileAppDeprecationRules"
            // Malformed JSON is reported as a non-fatal error, including the raw string, and is
            // treated as having no rules.
            metricsProvider.reportNonFatal(exception, message)
            null
        }
    }
}
