/*
 * Lists the plan codes a Moshi adapter reads from JSON; each @Json name is the wire string, so it
 * may differ from the constant name.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json

enum class ProductCode {
    @Json(name = "UNKNOWN")
    UNKNOWN,
    @Json(name = "CANCELLED")
    CANCELLED,
    @Json(name = "TRIAL")
    TRIAL,
    @Json(name = "FREE")
    FREE,
    @Json(name = "INDIVIDUAL")
    INDIVIDUAL,
    @Json(name = "ADVANCED")
    ADVANCED,
    @Json(name = "PREMIUM")
    PREMIUM,
    @Json(name = "ENTERPRISE (LEGACY)")
    ENTERPRISE_LEGACY,
    @Json(name = "TEAM")
    TEAM,
    /**
     * The wire value "TEAM PLUS" maps to TEAM_10.
     */
    @Json(name = "TEAM PLUS")
    TEAM_10,
    @Json(name = "STUDENT")
    STUDENT,
    @Json(name = "BUSINESS")
    BUSINESS,
    @Json(name = "ENTERPRISE")
    ENTERPRISE,
    @Json(name = "ENTERPRISE PREMIER")
    ENTERPRISE_PREMIER
}
