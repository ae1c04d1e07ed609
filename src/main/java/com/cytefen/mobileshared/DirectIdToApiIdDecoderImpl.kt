/*
 * Classifies an id string by its length and characters. decode first rejects blank input. Strings
 * shorter than 32 characters are read as plain decimal numbers through parseNumericId, exactly 32
 * as a hex publish key, and 40 to 512 through BruceCoder's format-1 parser. Every other length is
 * an error. Each path returns a DecodeResult tagged with the matching encoding format.
 */
package com.cytefen.mobileshared

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity

class DirectIdToApiIdDecoderImpl : DirectIdToApiIdDecoder {
    private val publishKeySize: Int = 32
    private val maxAllowedIdSize: Int = 512
    /**
     * Lengths 33 to 39 lie between the publish key size and this minimum, so they reach the final
     * ERROR return.
     */
    private val format1MinSize = 40

    init {
        Logger.v { "Decoder initialized" }
    }

    override fun decode(data: String): ApiId.DecodeResult {
        if (data.isBlank()) {
            return ApiId.DecodeResult(ApiId.EncodingFormat.ERROR)
        }
        if (data.length < publishKeySize) {
            // For example, "123" gives PLAIN_NUMBER with value 123, "12a" fails this digit check,
            // and "0123" passes it but gets null from parseNumericId, so both end as ERROR.
            return if (data.all { it in '0'..'9' }) {
                val base10 = parseNumericId(data)
                base10?.let {
                    ApiId.DecodeResult(ApiId.EncodingFormat.PLAIN_NUMBER, ApiId(data, it))
                } ?: ApiId.DecodeResult(ApiId.EncodingFormat.ERROR)
            } else {
                ApiId.DecodeResult(ApiId.EncodingFormat.ERROR)
            }
        }

        if (data.length == publishKeySize) {
            return if (data.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) {
                ApiId.DecodeResult(ApiId.EncodingFormat.PUBLISH_KEY, ApiId(data))
            } else {
                ApiId.DecodeResult(ApiId.EncodingFormat.ERROR)
            }
        }

        if (data.length in format1MinSize..maxAllowedIdSize) {
            val decoded = BruceCoder.parseDirectIdFormat1(data)
            return if (decoded != null) {
                ApiId.DecodeResult(ApiId.EncodingFormat.DIRECT_ID_FORMAT_1, ApiId(decoded))
            } else {
                // A string in the format-1 length range that fails to parse is still returned
                // unparsed, tagged UNKNOWN rather than ERROR.
                ApiId.DecodeResult(ApiId.EncodingFormat.UNKNOWN, ApiId(data))
            }
        }
        return ApiId.DecodeResult(ApiId.EncodingFormat.ERROR)
    }

    /**
     * Parses a direct id from a string to a [Long] with a base of 10
     */
    fun parseNumericId(data: String): Long? {
        if (data.isBlank()) {
            return null
        }
        var value: Long = 0
        val firstChar = data[0].toLong()
        // Only a leading digit 1 to 9 is accepted, so "0" and any leading zero give null.
        if (firstChar in ('1'.toLong()..'9'.toLong())) {
            for (ch in data) {
                val c = ch.toLong()
                if (c < '0'.toLong() || c > '9'.toLong()) {
                    return null
                }
                val d: Int = (c - '0'.toLong()).toInt()
                // Largest integer a double can hold exactly (2^53 - 1)
                if (value > (9007199254740991L - d) / 10) {
                    return null
                }
                value = 10 * value + d
            }
            return value
        } else {
            return null
        }
    }
}
