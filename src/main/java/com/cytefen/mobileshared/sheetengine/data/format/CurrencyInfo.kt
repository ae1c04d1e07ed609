/*
 * Describes a fixed set of currencies by code, main symbol and optional alternate symbol, and maps
 * symbols found in typed text back to currency codes. getSymbolRegex builds a regex alternation of
 * every known symbol, with the default currency's own symbols placed first. getCodeForSymbol
 * resolves a matched symbol, trying the default currency before the shared parsing table.
 * getCurrencyForCode looks a currency up by code and falls back to USD. All lookup maps are built
 * once from the two static lists.
 */
package com.cytefen.mobileshared.sheetengine.data.format

import com.cytefen.mobileshared.sheetengine.locale.regexEscape

/**
 * An empty altSymbol means the currency has no alternate symbol; both lookup methods check for
 * that case.
 */
class CurrencyInfo(
        val code: String,
        val symbol: String,
        val altSymbol: String
) {
    companion object {
        private val currencies = listOf(
            CurrencyInfo("ARS", "$", "AR$"),
            CurrencyInfo("AUD", "$", "A$"),
            CurrencyInfo("BRL", "R$", ""),
            CurrencyInfo("CAD", "$", "CA$"),
            CurrencyInfo("CLP", "$", "CLP$"),
            CurrencyInfo("EUR", "€", ""),
            CurrencyInfo("GBP", "£", ""),
            CurrencyInfo("ILS", "₪", ""),
            CurrencyInfo("INR", "₹", ""),
            CurrencyInfo("JPY", "¥", "JP¥"),
            CurrencyInfo("MXN", "$", "MX$"),
            CurrencyInfo("RUB", "₽", ""),
            CurrencyInfo("USD", "$", "US$"),
            CurrencyInfo("ZAR", "R", ""),
            CurrencyInfo("CHF", "CHF", ""),
            CurrencyInfo("CNY", "¥", "CN¥"),
            CurrencyInfo("DKK", "kr.", ""),
            CurrencyInfo("HKD", "$", "HK$"),
            CurrencyInfo("KRW", "₩", ""),
            CurrencyInfo("NOK", "kr", ""),
            CurrencyInfo("NZD", "$", "NZ$"),
            CurrencyInfo("SEK", "kr", ""),
            CurrencyInfo("SGD", "$", "SG$")
        )

        /**
         * List order matters: groupBy keeps it, so a symbol listed for several codes resolves to
         * its first code, and the regex lists the other currencies' symbols in this order.
         */
        private val parsingData = listOf(
            // Symbols that currently can only map to one currency
            "€" to "EUR",
            "£" to "GBP",
            "₪" to "ILS",
            "₨" to "INR",
            "₹" to "INR",
            "₽" to "RUB",
            "元" to "CNY",
            "₩" to "KRW",
            "R$" to "BRL",
            "kr." to "DKK",
            // Symbols that are ambiguous regarding which currency they apply to
            "$" to "USD",
            "¥" to "JPY",
            "AR$" to "ARS",
            "A$" to "AUD",
            "CA$" to "CAD",
            "CLP$" to "CLP",
            "JP¥" to "JPY",
            "MX$" to "MXN",
            "US$" to "USD",
            "CN¥" to "CNY",
            "HK$" to "HKD",
            "NZ$" to "NZD",
            "SG$" to "SGD"
        )

        /**
         * Each code maps to all of its symbols in list order; for example, INR maps to "₨" and
         * "₹".
         */
        private val parsingDataByCode = parsingData.groupBy { it.second }

        /**
         * Each symbol currently appears once, so every group here holds a single pair.
         */
        private val parsingDataBySymbol = parsingData.groupBy { it.first }

        private val currenciesByCode = currencies.associateBy { it.code }

        /**
         * Example with AUD as default ("$", "A$"): the list starts "$", "A$"; AUD's own table
         * entry "A$" is skipped; then every other currency's symbol is added except "$" (USD),
         * because it equals the default symbol. So no default symbol is listed twice.
         */
        fun getSymbolRegex(defaultCurrency: CurrencyInfo): String {
            val allSymbols = mutableListOf<String>()

            // The primary currency symbol and alt currency symbol head the list
            allSymbols.add(defaultCurrency.symbol)
            // Skipping an empty alternate keeps an empty alternative, which would match anywhere,
            // out of the regex.
            if (defaultCurrency.altSymbol.isNotEmpty()) {
                allSymbols.add(defaultCurrency.altSymbol)
            }

            // Then add the remaining symbols of the primary currency
            parsingDataByCode[defaultCurrency.code]?.forEach { (symbol, _) ->
                if (symbol != defaultCurrency.symbol && symbol != defaultCurrency.altSymbol) {
                    allSymbols.add(symbol)
                }
            }

            // Finally add the symbols of all other currencies
            parsingData.forEach { (symbol, code) ->
                if (code != defaultCurrency.code && symbol != defaultCurrency.symbol && symbol != defaultCurrency.altSymbol) {
                    allSymbols.add(symbol)
                }
            }

            // Symbols are passed through regexEscape before being joined with "|".
            return allSymbols.joinToString(separator = "|") { it.regexEscape() }
        }

        /**
         * Branches are tried in order, so the default currency wins for shared symbols: "$" with
         * CAD as default gives "CAD", not the table's "USD". Unknown symbols give null.
         */
        fun getCodeForSymbol(symbol: String, defaultCurrency: CurrencyInfo): String? {
            return when (symbol) {
                defaultCurrency.symbol -> {
                    defaultCurrency.code
                }
                defaultCurrency.altSymbol -> {
                    // Without this check, an empty symbol would match an empty altSymbol and
                    // return the default code.
                    if (defaultCurrency.altSymbol.isNotBlank()) {
                        defaultCurrency.code
                    } else {
                        null
                    }
                }
                else -> {
                    // Takes the first table entry for the symbol; for example, "¥" with EUR as
                    // default gives "JPY".
                    parsingDataBySymbol[symbol]?.firstOrNull()?.second
                }
            }
        }

        /**
         * Any code not in the table, including an empty one, returns USD; the !! depends on USD
         * staying in the list.
         */
        fun getCurrencyForCode(currencyCode: String): CurrencyInfo {
            return if (currenciesByCode.containsKey(currencyCode)) {
                currenciesByCode[currencyCode]!!
            } else {
                currenciesByCode["USD"]!!
            }
        }
    }
}
