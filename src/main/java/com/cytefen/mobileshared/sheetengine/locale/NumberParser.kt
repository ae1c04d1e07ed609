package com.cytefen.mobileshared.sheetengine.locale

import com.cytefen.mobileshared.sheetengine.data.format.CurrencyInfo

/**
 * Class to handle the parsing of a string to a [ParsedNumber].
 * Returns a [ParsedNumber] based on the parsing result.
 */
class NumberParser internal constructor(
    private val localeInfo: LocaleInfo
) {
    /**
     * Class to represent a successfully parsed number.
     */
    data class ParsedNumber(val value: Double, val isPercentage: Boolean, val currency: String?)

    /**
     * Regex pattern for the given formatter.
     */
    private val numberRegex: Regex

    init {

        var pattern = ""

        val localeContext: LocaleContext = localeInfo.context
        val decimalSeparator = localeContext.decimalSeparator.regexEscape()
        val groupSeparator = localeContext.groupSeparator.regexEscape()

        // The whole part with an optional fraction. Since this regex fragment shows up more than once, it's a function.
        fun wholeFragment(name: String): String {
            // The whole part must start with a digit; group separators are accepted anywhere here
            // and their placement is checked in parse. Possessive quantifiers never backtrack.
            return "(?<WHOLE$name>[0-9][0-9$groupSeparator]*+)" +
                // The fractional part is optional.
                "(?:$decimalSeparator(?<FFRAC$name>[0-9]*+))?"
        }

        // Now only a decimal separated value.
        fun decimalFragment(name: String): String {
            // The fraction-only form needs at least one digit, e.g. ".5".
            return "$decimalSeparator(?<DFRAC$name>[0-9]++)"
        }

        // Either a whole part or a fraction only.
        fun fractionFragment(name: String): String {
            // Callers pass distinct names because Java regex rejects duplicate group names within
            // one pattern.
            return "(?:${wholeFragment(name)}|${decimalFragment(name)})"
        }

        // This is a match for the optional negative sign. It's used in front and back.
        fun negativeFragment(name: String): String {
            // Matches empty when there is no sign, so parse tests the value for emptiness.
            return "(?<NEG$name>-?+)"
        }

        val currencySymbolRegex = CurrencyInfo.getSymbolRegex(localeInfo.defaultCurrency)

        // This is a match for the currency symbol. It can be in front or back.
        fun currencyFragment(name: String): String {
            return "(?<SYM$name>$currencySymbolRegex)"
        }

        // The prefix part can be:
        // - A negative sign with a currency.
        // - A currency sign with an optional negative sign.
        run {
            val prefix1 = "(?:" + negativeFragment("PRE1") + " *+" + currencyFragment("PRE1") + " *+)"
            // Both prefix forms share the PRE1 number groups, e.g. "-$5" and "$-5" both fill
            // WHOLEPRE1.
            val prefix2 = "(?:" + currencyFragment("PRE2") + " *+" + negativeFragment("PRE2") + " *+)"

            // The number follows the prefix.
            pattern += "(?:$prefix1|$prefix2)${fractionFragment("PRE1")}"
        }

        // The suffix form: an optional negative sign, the number, then an optional currency symbol or percent sign.
        run {
            // One, or the other, or none!
            val suffix = "(?:(?: *+${currencyFragment("SUF")})|(?<PERCENT>%))"

            // The number is mandatory.
            pattern += "|${negativeFragment("SUF")} *+${fractionFragment("SUF")}$suffix?"
        }

        // Either form, surrounded by optional whitespace.
        pattern = "^\\s*+(?:$pattern)\\s*+$"

        numberRegex = Regex(pattern)
    }

    /**
     * Parses the string into the value, for the locale selected from the [numberRegex].
     * If the string cannot be parsed, a null is returned.
     */
    fun parse(string: String): ParsedNumber? {
        // Whitespace-only input also returns null, because both regex forms require digits.
        if (string.isEmpty()) {
            return null
        }
        numberRegex.find(string)?.let { matchResult ->
            matchResult.groups.let { groups ->
                val integer = (groups as MatchNamedGroupCollection)["WHOLEPRE1"] ?: groups["WHOLESUF"]
                val fraction = groups["FFRACPRE1"] ?: groups["DFRACPRE1"] ?: groups["FFRACSUF"] ?: groups["DFRACSUF"]
                val symbol = groups["SYMPRE1"] ?: groups["SYMPRE2"] ?: groups["SYMSUF"]
                val sign = groups["NEGPRE1"] ?: groups["NEGPRE2"] ?: groups["NEGSUF"]
                val percentage = groups["PERCENT"]

                val isNegative = sign?.value?.isNotEmpty() == true

                val isPercentage = percentage?.value?.isNotEmpty() == true

                // An unknown symbol returns null from parse, not only from this lambda.
                val isoCode = symbol?.value?.let { symbol ->
                    if (symbol.isNotBlank()) {
                        // Resolve the ISO code for the symbol; an unknown symbol fails the parse.
                        CurrencyInfo.getCodeForSymbol(symbol, localeInfo.defaultCurrency)
                            ?: return null
                    } else {
                        null
                    }
                }

                // Digits of the number without group separators.
                var doubleString = ""

                // Only the first character of the group separator is compared against the digits.
                val groupSeparator = this.localeInfo.context.groupSeparator[0]

                val groupingSize = this.localeInfo.context.groupingSize

                // Get the whole part. The logic below checks the placement of the group separators.
                integer?.value?.let { value ->
                    if (value.isNotBlank()) {
                        var sequence = 0
                        var isFirstGroup = true
                        // With groupingSize 3, "12,345,678" passes, "1234,567" fails because the
                        // first group is too long, and "12,34" fails because the last group is
                        // short.
                        value.forEach { character ->
                            if (character != groupSeparator) {
                                doubleString += character
                                sequence++
                            } else {
                                // inspect the sequence to make sure it's comprised of groupingSize digits.
                                if (isFirstGroup) {
                                    if (sequence > groupingSize) return null
                                } else if (sequence != groupingSize) {
                                    return null
                                }
                                isFirstGroup = false
                                sequence = 0
                            }
                        }
                        if (!isFirstGroup && sequence != groupingSize) { // meaning that it finished a group, but not groupingSize digits.
                            return null
                        }
                    }
                }

                // "0.5" passes because the fraction is not appended yet; "007" is rejected.
                if (doubleString.length > 1 && doubleString[0] == '0') return null // leading zeros are not welcome!

                // Now for the fraction.
                fraction?.value?.let { fraction ->
                    if (fraction.isNotBlank()) {
                        // The fraction is joined with the locale separator so the converter reads
                        // it by the same locale rules.
                        doubleString += localeInfo.context.decimalSeparator + fraction
                    }
                }

                // No digits at all parse as zero.
                if (doubleString.isBlank()) return ParsedNumber(0.0, isPercentage, isoCode)

                // A null result falls through to the final null return.
                var parsedNumber = localeInfo.context.stringToDoubleConverter.toDouble(doubleString)

                if (parsedNumber != null) {
                    if (isNegative) {
                        parsedNumber = -parsedNumber
                    }
                    if (isPercentage) {
                        // Applied after the sign, so "-5%" becomes -0.05.
                        parsedNumber /= 100.0
                    }
                    // Do not allow numbers over 2^53.
                    // Numbers beyond this size are unreliable for fractional values or even integer values, as the IEEE 754 double-precision
                    // floating point format has only 53 bits for the significand.
                    //
                    // This will also guard us from +/- Infinity.
                    if (parsedNumber > 9.007199254740992E15 || parsedNumber < -9.007199254740992E15) {
                        return null
                    }
                    return ParsedNumber(parsedNumber, isPercentage, isoCode)
                }
            }
        }

        return null
    }

    companion object {
    }
}
