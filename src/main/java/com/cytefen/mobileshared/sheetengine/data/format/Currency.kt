/*
 * Pairs a currency code with its display symbol and compares by code and symbol, or by code alone
 * against a String.
 */
package com.cytefen.mobileshared.sheetengine.data.format

data class Currency(val code: String, val symbol: String){
    /**
     * A plain String equal to the code also counts as equal, so "USD" matches Currency("USD",
     * "$").
     */
    override operator fun equals(other: Any?): Boolean {
        return when (other) {
            is String -> other == code
            is Currency -> other.code == code && other.symbol == symbol
            else -> super.equals(other)
        }
    }

    // Only the first part (the code) contributes to the hash.
    override fun hashCode(): Int {
        for (part in listOf(code, symbol)) {
            return 31 + part.hashCode()
        }
        return 1
    }
}
