package com.cytefen.android.apiclientprovider.dto

import android.net.Uri
import android.os.Parcelable
import com.cytefen.android.util.parseColorOrDefault
import com.cytefen.mobileshared.ApiId
import com.cytefen.mobileshared.DirectIdToApiIdDecoder
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.ToJson
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent

class WorkAppData {

    companion object {
        /**
         * Extracts an ID directly from a direct ID string.
         *
         * @param directId The direct ID string to decode.
         * @return The extracted long ID.
         */
        fun getMaskedApiIdFromDirectId(directId: String): Long {
            // The decoder is looked up lazily from Koin's global container when line 27 first uses
            // it, so Koin must already be started with a DirectIdToApiIdDecoder bound, or this
            // call throws.
            val decoder: DirectIdToApiIdDecoder by KoinJavaComponent.inject(DirectIdToApiIdDecoder::class.java)
            val result = decoder.decode(directId)
            val value = result.value
            // Only direct IDs in format 1 carry a numeric ID; anything else fails here
            val id = if (result.format == ApiId.EncodingFormat.DIRECT_ID_FORMAT_1 && value != null) {
                value.numericValue
            } else {
                null
            }
            // Throws NullPointerException rather than returning a sentinel, so callers must pass
            // only format-1 direct IDs.
            return id!!
        }

        /**
         * Gets the resource url for the item.
         *
         * @return The resource url, with the embedded query parameter added for dynamic views.
         */
        fun getResourceWebUrl(contentType: ContentType, resourceUrl: String?): String? {
            return when (contentType) {
                // Only dynamic views get the flag, and a null URL stays null. For example, "a/b"
                // becomes "a/b?embedded=true", and an existing query gets "&embedded=true"
                // appended.
                ContentType.DYNAMICVIEW -> resourceUrl?.let {
                    Uri.parse(it).buildUpon()
                        .appendQueryParameter("embedded", "true").build().toString()
                }
                else -> resourceUrl
            }
        }
    }

    /**
     * Moshi finds qualifiers through reflection, so this retention must stay RUNTIME for
     * ColorAdapter to be matched.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @JsonQualifier
    annotation class HexColor

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class CardSettings(val viewByColumnId: Long?, val level: Int?) : Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Content(val fields: List<ContentField>) : Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class ContentConfiguration(val type: String, val columnId: Long?, val label: String?) :
        Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class ContentField(val configuration: ContentConfiguration, val id: String) :
        Parcelable

    enum class ContentType {
        FORM,
        DASHBOARD,
        WWW,
        SHEET,
        REPORT,
        ACTIONVIEW,
        PROJECTREGISTRY,
        DYNAMICVIEW,
        UNKNOWN
    }

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Data(val resourceUrl: String?) : Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Header(val fields: List<HeaderField>) : Parcelable {
        /**
         * Only the first field is used, and the result is null when the list is empty.
         */
        val header: HeaderField?
            get() = fields.firstOrNull()
    }

    class ColorAdapter {

        @ToJson
        fun toJson(@HexColor rgb: Int?): String {
            throw NotImplementedError()
        }

        @HexColor
        @FromJson
        fun fromJson(hex: String): Int? {
            return parseColorOrDefault(hex)
        }
    }
}
