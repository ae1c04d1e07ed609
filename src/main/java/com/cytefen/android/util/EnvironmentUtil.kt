/*
 * Compares strings exactly and case-sensitively, so "Production" or "commercial_us" return false.
 */
package com.cytefen.android.util

class EnvironmentUtil {

    companion object {

        fun isProduction(environmentName : String): Boolean {
            return "production" == environmentName
        }

        fun isCommercialUS(serverRegion : String) : Boolean
        {
            return "COMMERCIAL_US" == serverRegion
        }
    }
}
