package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonQualifier

class WorkAppData {
    @JsonClass(generateAdapter = true)
    data class HeaderConfiguration(
        val type: Type,
        val columnId: Long,
        val label: String?,
        val format: HeaderFormat?
    ) : Parcelable {
        enum class Type {
            CELL_VALUE, UNKNOWN
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeLong(columnId)
            dest.writeString(label)
            // A 0/1 presence flag comes before the nullable format, so the reader knows whether
            // HeaderFormat fields follow.
            if (format == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                format.writeToParcel(dest, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<HeaderConfiguration> {
                override fun createFromParcel(parcel: Parcel): HeaderConfiguration {
                    // Reads must follow the order of writeToParcel: type name, columnId, label,
                    // then a 0/1 flag and, when 1, the format's own fields inline.
                    return HeaderConfiguration(Type.valueOf(parcel.readString()!!), parcel.readLong(), parcel.readString(), if (parcel.readInt() == 0) null else HeaderFormat.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<HeaderConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class HeaderField(
        val configuration: HeaderConfiguration,
        val id: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The configuration is written inline and first, so createFromParcel must read it
            // before the id.
            configuration.writeToParcel(dest, flags)
            dest.writeString(id)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<HeaderField> {
                override fun createFromParcel(parcel: Parcel): HeaderField {
                    return HeaderField(HeaderConfiguration.CREATOR.createFromParcel(parcel), parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<HeaderField?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class HeaderFormat(
        val textSize: String,
        val textColor: String,
        val textWrap: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(textSize)
            dest.writeString(textColor)
            dest.writeString(textWrap)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<HeaderFormat> {
                override fun createFromParcel(parcel: Parcel): HeaderFormat {
                    // All three strings are written non-null, so a parcel from writeToParcel
                    // satisfies these non-null assertions.
                    return HeaderFormat(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<HeaderFormat?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Moshi looks up qualifier annotations at runtime, so RUNTIME retention is required.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @JsonQualifier
    annotation class HexColor

    @JsonClass(generateAdapter = true)
    data class ListActionViewConfiguration(
        val id: String,
        val name: String,
        val description: String?,
        val viewSourceType: ViewSourceType,
        val viewSourceId: Long,
        val type: Type,
        val config: ListActionViewConfigurationBody
    ) : Parcelable {

        fun getField(columnId: Long): ContentField {
            // Throws NoSuchElementException when no content field has this column id.
            return contentFields.first { it.configuration.columnId == columnId }
        }

        /**
         * The header id comes first, followed by every content column. With no header configured,
         * the fallback repeats the first content column: content [5, 7] gives [5, 5, 7].
         */
        val allColumnIds: List<Long?>
            get() = listOf(headerFieldId).filterNotNull() + displayColumnIds

        val displayColumnIds: List<Long?>
            get() = contentFields.map { it.configuration.columnId }

        // Falls back to the first content field when no header is configured.
        val headerFieldId: Long?
            get() = config.regions.header.header?.configuration?.columnId ?: contentFields.firstOrNull()?.configuration?.columnId

        fun getHeaderTitle(): String? {
            return config.regions.header.header?.configuration?.label ?: contentFields.firstOrNull()?.configuration?.label
        }

        fun shouldDisplayField(columnId: Long): Boolean {
            return contentFields.any { it.configuration.columnId == columnId }
        }

        /**
         * Unlike headerFieldId, there is no fallback here, so this is null when no header is
         * configured.
         */
        val headerColumnId: Long?
            get() = config.regions.header.header?.configuration?.columnId

        fun getColumnTitle(columnId: Long): String? {
            // The header column resolves through getHeaderTitle, which must yield a non-null label
            // or the assertion throws. Any other column must be a content field.
            return if (headerFieldId == columnId) {
                getHeaderTitle()!!
            } else {
                getField(columnId).configuration.label
            }
        }

        fun getButtonProperties(): List<ActionButtonProperties> {
            // Yields one entry per action, in action order.
            return actions.map { ActionButtonProperties(it.configuration.buttonProperties, it.networkPostPropertyId) }
        }

        val actions: List<ActionField>
            get() = config.regions.actions.actions

        private val contentFields: List<ContentField>
            get() = config.regions.content.fields

        enum class ViewSourceType {
            SHEET, UNKNOWN
        }

        enum class Type {
            LAV, UNKNOWN
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(description)
            // Enums are stored by name and restored with valueOf, so both sides need the same
            // constant names.
            dest.writeString(viewSourceType.name)
            dest.writeLong(viewSourceId)
            dest.writeString(type.name)
            config.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ListActionViewConfiguration> {
                override fun createFromParcel(parcel: Parcel): ListActionViewConfiguration {
                    // The reads mirror writeToParcel's order. Only description may be null.
                    return ListActionViewConfiguration(parcel.readString()!!, parcel.readString()!!, parcel.readString(), ViewSourceType.valueOf(parcel.readString()!!), parcel.readLong(), Type.valueOf(parcel.readString()!!), ListActionViewConfigurationBody.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<ListActionViewConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
