package com.cytefen.mobileshared

/**
 * An id as the API takes it: its text and, where the text stands for a number, that number.
 */
class ApiId(val stringValue: String, val numericValue: Long? = null) {

    constructor(numericValue: Long) : this(numericValue.toString(), numericValue)

    /** How an id text was encoded. */
    enum class EncodingFormat {
        PLAIN_NUMBER,
        PUBLISH_KEY,
        DIRECT_ID_FORMAT_1,
        UNKNOWN,
        ERROR
    }

    /** The result of decoding an id text; [value] is null when decoding failed. */
    class DecodeResult(val format: EncodingFormat, val value: ApiId? = null)
}
