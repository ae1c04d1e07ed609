/*
 * Defines the JSON data objects for work apps (app lists, manifests, pages, personas and list
 * action view configurations) and lets each of them travel through an Android Parcel.
 * Moshi-generated adapters parse the JSON, and ColorAdapter turns fields marked @HexColor from
 * strings into nullable Int colors. Parceling nests: each writeToParcel writes its own fields and
 * calls its children's writeToParcel, and the matching CREATOR reads everything back in exactly
 * the same order. Nullable values are preceded by 0/1 int flags, and lists and maps by int counts.
 * ListActionViewConfiguration derives header, column and button lookups from its regions, and the
 * companion helpers decode a page's direct ID through a decoder supplied by Koin and mark
 * dynamic-view URLs as embedded.
 */
package com.cytefen.android.apiclientprovider.dto

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.cytefen.android.util.parseColorOrDefault
import com.cytefen.mobileshared.ApiId
import com.cytefen.mobileshared.DirectIdToApiIdDecoder
import com.cytefen.mobileshared.workApps.WorkAppsPageProvider
import com.cytefen.mobileshared.workApps.WorkAppsPersonaProvider
import com.squareup.moshi.FromJson
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.ToJson
import java.util.Date
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.parcelableCreator
import org.koin.java.KoinJavaComponent

/**
 * WorkAppData holds no state of its own; it only groups the nested types and the companion
 * helpers, so callers refer to them as WorkAppData.Page, WorkAppData.Manifest and so on.
 */
class WorkAppData {

    /**
     * Both helpers are stateless. getMaskedApiIdFromDirectId backs Page.maskedApiId, and
     * getResourceWebUrl takes the content type and URL as plain arguments, so it can be called
     * without a Page instance.
     */
    companion object {
        /**
         * Extracts an ID directly from a direct ID string.
         *
         * @param directId The direct ID string to decode.
         * @return The extracted long ID.
         */
        fun getMaskedApiIdFromDirectId(directId: String): Long {
            // The decoder is looked up lazily from Koin's global container when the line below first uses
            // it, so Koin must already be started with a DirectIdToApiIdDecoder bound, or this
            // call throws.
            val decoder: DirectIdToApiIdDecoder by KoinJavaComponent.inject(DirectIdToApiIdDecoder::class.java)
            // The decode result carries both the detected encoding format and a nullable value,
            // and both are checked before the numeric ID is trusted.
            val result = decoder.decode(directId)
            val value = result.value
            // Only direct IDs in format 1 carry a numeric ID; anything else fails here
            val id = if (result.format == ApiId.EncodingFormat.DIRECT_ID_FORMAT_1 && value != null) {
                value.numericValue
            } else {
                null
            }
            // The !! turns the null from an unrecognised format or a missing value into a
            // NullPointerException, so a caller receives either a real numeric ID or an exception,
            // never a placeholder number.
            return id!!
        }

        /**
         * Gets the resource url for the item.
         *
         * @return The resource url, with the embedded query parameter added for dynamic views.
         */
        fun getResourceWebUrl(contentType: ContentType, resourceUrl: String?): String? {
            // Only DYNAMICVIEW rewrites the URL, and it keeps any existing query: a URL ending in
            // ?id=9 comes back ending in ?id=9&embedded=true. Every other content type returns
            // resourceUrl untouched, and a null resourceUrl yields null for every type.
            return when (contentType) {
                ContentType.DYNAMICVIEW -> resourceUrl?.let {
                    Uri.parse(it).buildUpon()
                        .appendQueryParameter("embedded", "true").build().toString()
                }
                else -> resourceUrl
            }
        }
    }

    /**
     * Parceled by its name and restored with valueOf, so renaming an entry changes both the parcel
     * contents and the JSON value Moshi expects. Manifest's portfolio and project checks compare
     * against PORTFOLIO and PROJECT.
     */
    enum class AppType {
        BASIC, PORTFOLIO, PROJECT
    }

    /**
     * Used as Page.contentType and parceled by name. getResourceWebUrl treats DYNAMICVIEW
     * differently from every other value.
     */
    enum class ContentType {
        FORM, DASHBOARD, WWW, SHEET, REPORT, ACTIONVIEW, PROJECTREGISTRY, DYNAMICVIEW, UNKNOWN
    }

    /**
     * A view-side pairing that is neither Parcelable nor a JSON type, built by
     * ListActionViewConfiguration.getButtonProperties. Each getter reads through to
     * buttonProperties on every access, so it always reflects the wrapped object rather than a
     * snapshot.
     */
    data class ActionButtonProperties(
        val buttonProperties: ButtonProperties,
        val networkPostPropertyId: String
    ) {
        val labelType: String get() = buttonProperties.labelType
        val labelContent: String get() = buttonProperties.labelContent
        val buttonBorderColor: Int? get() = buttonProperties.buttonBorderColor
        val buttonBackgroundColor: Int? get() = buttonProperties.buttonBackgroundColor
        val buttonType: String get() = buttonProperties.buttonType
        val buttonStyle: ButtonProperties.ButtonStyle? get() = buttonProperties.buttonStyle
        val buttonTextColor: Int? get() = buttonProperties.buttonTextColor
    }

    /**
     * The parcel layout is the type name, then the full ButtonProperties block, then actionType,
     * then a presence flag followed by PostActionProperties only when the flag is 1.
     */
    @JsonClass(generateAdapter = true)
    data class ActionConfiguration(
        val type: Type,
        val buttonProperties: ButtonProperties,
        val actionType: String,
        val postActionProperties: PostActionProperties?
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Creator reads fields in this exact sequence, so adding, removing or reordering a write
         * here without matching it there shifts every later read onto the wrong bytes.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            buttonProperties.writeToParcel(dest, flags)
            dest.writeString(actionType)
            // ButtonProperties is written unconditionally because it is non-null, while the
            // optional post-action block needs the 1/0 marker so the reader knows whether a nested
            // object follows.
            if (postActionProperties != null) {
                dest.writeInt(1)
                postActionProperties.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
        }

        enum class Type {
            ACTION,
            UNKNOWN
        }

        /**
         * Type.valueOf throws IllegalArgumentException for any string that is not a Type name. The
         * round trip holds because writeToParcel only ever writes type.name.
         */
        class Creator : Parcelable.Creator<ActionConfiguration> {
            override fun createFromParcel(parcel: Parcel): ActionConfiguration {
                return ActionConfiguration(
                    Type.valueOf(parcel.readString()!!),
                    ButtonProperties.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else PostActionProperties.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ActionConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A companion object named CREATOR is exposed as a static field CREATOR on
         * ActionConfiguration, which is where Android looks for the creator. Other creators here
         * also call it directly, for example ActionField's Creator.
         */
        companion object CREATOR : Parcelable.Creator<ActionConfiguration> by ActionConfiguration.Creator()
    }

    /**
     * The JSON key "id" fills networkPostPropertyId. In the parcel that string comes first,
     * followed by the whole ActionConfiguration block written by its own writeToParcel.
     */
    @JsonClass(generateAdapter = true)
    data class ActionField(
        @Json(name = "id") val networkPostPropertyId: String,
        val configuration: ActionConfiguration
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(networkPostPropertyId)
            configuration.writeToParcel(dest, flags)
        }

        class Creator : Parcelable.Creator<ActionField> {
            override fun createFromParcel(parcel: Parcel): ActionField {
                return ActionField(
                    parcel.readString()!!,
                    ActionConfiguration.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ActionField?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<ActionField> by ActionField.Creator()
    }

    /**
     * Holds every action field from the JSON. The parcel layout is an int count followed by each
     * ActionField block, so an empty list writes just 0.
     */
    @JsonClass(generateAdapter = true)
    data class Actions(val fields: List<ActionField>) : Parcelable {

        // Only the fields whose configuration is of type ACTION
        fun getActions(): List<ActionField> {
            // Builds a new list on every call and keeps source order. For example, fields A
            // (ACTION), B (UNKNOWN) and C (ACTION) give [A, C], so
            // ListActionViewConfiguration.actions and the buttons derived from it drop B.
            val actions = mutableListOf<ActionField>()

            fields.forEach {
                if (it.configuration.type == ActionConfiguration.Type.ACTION) {
                    actions.add(it)
                }
            }
            return actions
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The count has to come before the elements because Creator reads it to know how many
            // ActionField blocks to consume.
            dest.writeInt(fields.size)
            fields.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        class Creator : Parcelable.Creator<Actions> {
            override fun createFromParcel(parcel: Parcel): Actions {
                // A count of 0 skips the loop and produces Actions with an empty list.
                val fieldsCount = parcel.readInt()
                val fields = mutableListOf<ActionField>()
                for (i in 0 until fieldsCount) {
                    fields.add(ActionField.CREATOR.createFromParcel(parcel))
                }
                return Actions(fields)
            }

            override fun newArray(size: Int): Array<Actions?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<Actions> by Actions.Creator()
    }

    /**
     * The parcel layout is appId, description and name as strings (writeString accepts null), then
     * a flag and Brand, then a flag and AppOwner, then the appType name, then updatedAt as a
     * serializable.
     */
    @JsonClass(generateAdapter = true)
    data class App(
        val appId: String,
        val description: String?,
        val name: String?,
        val brand: Brand?,
        val appOwner: AppOwner?,
        val appType: AppType,
        val updatedAt: Date?,
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(appId)
            dest.writeString(description)
            dest.writeString(name)
            // Brand and AppOwner are nullable nested objects, so each is preceded by 1 when
            // present and 0 when absent. Creator tests each flag in the same order.
            if (brand != null) {
                dest.writeInt(1)
                brand.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }

            if (appOwner != null) {
                dest.writeInt(1)
                appOwner.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }

            dest.writeString(appType.name)
            // Date is Serializable, so writeSerializable also handles null. Creator reads it back
            // with readSerializable and casts it to Date?.
            dest.writeSerializable(updatedAt)
        }

        class Creator : Parcelable.Creator<App> {
            /**
             * appId is read with !! because writeToParcel always writes a non-null appId. The two
             * nested objects are only read when their flag is not 0.
             */
            override fun createFromParcel(parcel: Parcel): App {
                return App(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else AppOwner.CREATOR.createFromParcel(parcel),
                    AppType.valueOf(parcel.readString()!!),
                    parcel.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<App?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<App> by App.Creator()
    }

    /**
     * When the JSON omits "apps", the generated adapter applies the Kotlin default of an empty
     * list. The parcel layout is the list size followed by each App block.
     */
    @JsonClass(generateAdapter = true)
    data class AppList(
        val apps: List<App> = emptyList()
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(apps.size)
            for (app in apps) {
                app.writeToParcel(dest, flags)
            }
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppList> {
                override fun createFromParcel(parcel: Parcel): AppList {
                    // Reads the size first and then exactly that many App blocks, mirroring the
                    // loop in writeToParcel.
                    val appsSize = parcel.readInt()
                    val apps = mutableListOf<App>()
                    for (i in 0 until appsSize) {
                        val app = App.CREATOR.createFromParcel(parcel)
                        apps.add(app)
                    }
                    return AppList(apps)
                }
                override fun newArray(size: Int) = arrayOfNulls<AppList>(size)
            }
        }
    }

    /**
     * email is required both in JSON and in the parcel, where it is read back with !!. The two
     * name parts may be null, and writeString and readString carry null directly.
     */
    @JsonClass(generateAdapter = true)
    data class AppOwner(
        val email: String,
        val firstName: String?,
        val lastName: String?
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.email)
            dest.writeString(this.firstName)
            dest.writeString(this.lastName)
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppOwner> {
                // Argument order is email, firstName, lastName, the same sequence writeToParcel
                // uses.
                override fun createFromParcel(parcel: Parcel) = AppOwner(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
                override fun newArray(size: Int) = arrayOfNulls<AppOwner>(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class Brand(
        val appLogo: String?,
        val appImage: String?,
        val appIcon: String?,
        @HexColor val brandColor: Int?
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.appLogo)
            dest.writeString(this.appImage)
            dest.writeString(this.appIcon)
            // An Int cannot be written as null, so the color is preceded by a 0/1 flag. A null
            // color writes only the 0.
            if (brandColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(brandColor)
            }
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Brand> {
                // The last argument reads the flag and then reads the color Int only when the flag
                // is 1.
                override fun createFromParcel(parcel: Parcel) = Brand(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
                override fun newArray(size: Int) = arrayOfNulls<Brand>(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class ButtonProperties(
        val labelType: String,
        val labelContent: String,
        @HexColor val buttonBorderColor: Int?,
        @HexColor val buttonBackgroundColor: Int?,
        val buttonType: String,
        val buttonStyle: ButtonStyle?,
        @HexColor val buttonTextColor: Int?
    ) : Parcelable {

        enum class ButtonStyle {
            @Json(name = "Bordered")
            BORDERED,
            @Json(name = "Filled")
            FILLED,
            UNKNOWN
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(labelType)
            dest.writeString(labelContent)
            if (buttonBorderColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonBorderColor)
            }
            if (buttonBackgroundColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonBackgroundColor)
            }
            dest.writeString(buttonType)
            // The parcel stores the Kotlin enum name, not the JSON spelling. JSON "Filled" becomes
            // FILLED, is written as "FILLED" and is restored by ButtonStyle.valueOf("FILLED").
            if (buttonStyle == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeString(buttonStyle.name)
            }
            if (buttonTextColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonTextColor)
            }
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ButtonProperties> {
                // Reads follow the write order: labelType, labelContent, border color, background
                // color, buttonType, style, text color. Each optional value is guarded by its own
                // flag read immediately before it.
                override fun createFromParcel(parcel: Parcel) = ButtonProperties(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else ButtonStyle.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
                override fun newArray(size: Int) = arrayOfNulls<ButtonProperties>(size)
            }
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @JsonQualifier
    annotation class HexColor

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class CardSettings(val viewByColumnId: Long?, val level: Int?) : Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Content(val fields: List<ContentField>) : Parcelable

    /**
     * columnId is nullable, which is why ListActionViewConfiguration's column lists are typed
     * List<Long?>.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class ContentConfiguration(val type: String, val columnId: Long?, val label: String?) :
        Parcelable

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class ContentField(val configuration: ContentConfiguration, val id: String) :
        Parcelable


    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Data(val resourceUrl: String?) : Parcelable

    /**
     * Only the first field is ever read, through header. Any further fields are kept and parceled
     * but not used by the code here.
     */
    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Header(val fields: List<HeaderField>) : Parcelable {
        /**
         * Returns null for an empty field list. ListActionViewConfiguration then falls back to the
         * first content field for the header ID and title.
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

    /**
     * columnId is a non-null Long and is written with writeLong without a flag. Only format is
     * optional and flagged.
     */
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

        /**
         * The parcel layout is the type name, columnId, label (nullable string), then a flag and
         * the HeaderFormat block.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeLong(columnId)
            dest.writeString(label)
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
                // Arguments are read in write order. The flag is read last and the format block is
                // consumed only when it is 1.
                override fun createFromParcel(parcel: Parcel): HeaderConfiguration {
                    return HeaderConfiguration(Type.valueOf(parcel.readString()!!), parcel.readLong(), parcel.readString(), if (parcel.readInt() == 0) null else HeaderFormat.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<HeaderConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The parcel writes the configuration block before id, the reverse of the constructor order,
     * and Creator reads it the same way.
     */
    @JsonClass(generateAdapter = true)
    data class HeaderField(
        val configuration: HeaderConfiguration,
        val id: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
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

    /**
     * All three values are required strings and are read back with !!. Nothing here interprets
     * their contents.
     */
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
                    return HeaderFormat(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<HeaderFormat?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The JSON shape is a view definition whose config holds the grouping settings and the
     * regions. Every derived member below is a getter or function that recomputes from config on
     * each call; nothing is cached.
     */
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

        /**
         * Throws NoSuchElementException when no content field has this columnId.
         * shouldDisplayField answers the same question without throwing.
         */
        fun getField(columnId: Long): ContentField {
            return contentFields.first { it.configuration.columnId == columnId }
        }

        /**
         * The header ID goes first, then every content column, so a fallback header repeats. With
         * no header and content columns [5, 7], headerFieldId is 5 and this returns [5, 5, 7].
         * With a header on column 3 it returns [3, 5, 7].
         */
        val allColumnIds: List<Long?>
            get() = listOf(headerFieldId).filterNotNull() + displayColumnIds

        /**
         * Keeps content order and may contain null entries, since ContentConfiguration.columnId is
         * nullable.
         */
        val displayColumnIds: List<Long?>
            get() = contentFields.map { it.configuration.columnId }

        // Falls back to the first content field when no header is configured.
        val headerFieldId: Long?
            get() = config.regions.header.header?.configuration?.columnId ?: contentFields.firstOrNull()?.configuration?.columnId

        /**
         * Falls back more often than headerFieldId: HeaderConfiguration.columnId is non-null but
         * label is nullable. A header field with a null label therefore still yields the first
         * content field's label.
         */
        fun getHeaderTitle(): String? {
            return config.regions.header.header?.configuration?.label ?: contentFields.firstOrNull()?.configuration?.label
        }

        /**
         * True when any content field uses the column. Header-only columns return false.
         */
        fun shouldDisplayField(columnId: Long): Boolean {
            return contentFields.any { it.configuration.columnId == columnId }
        }

        /**
         * Unlike headerFieldId this has no fallback. It is null whenever the header region has no
         * fields.
         */
        val headerColumnId: Long?
            get() = config.regions.header.header?.configuration?.columnId

        /**
         * The column must be either headerFieldId or a content column. Otherwise getField throws.
         * When the header falls back to content column 5, asking for 5 returns the header title,
         * which is that field's label.
         */
        fun getColumnTitle(columnId: Long): String? {
            return if (headerFieldId == columnId) {
                getHeaderTitle()!!
            } else {
                getField(columnId).configuration.label
            }
        }

        /**
         * Produces one entry per ACTION-type field in source order, pairing its button styling
         * with the field's network post property ID.
         */
        fun getButtonProperties(): List<ActionButtonProperties> {
            return actions.map { ActionButtonProperties(it.configuration.buttonProperties, it.networkPostPropertyId) }
        }

        /**
         * Reads through Actions.getActions, so UNKNOWN-type fields never appear here and the list
         * is rebuilt on each access.
         */
        val actions: List<ActionField>
            get() = config.regions.actions.getActions()

        /**
         * A shortcut into config.regions.content. Every column lookup above goes through it.
         */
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

        /**
         * The parcel layout is id, name, description, the two enum names around viewSourceId, then
         * the full body block. The creator must consume them in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(description)
            dest.writeString(viewSourceType.name)
            dest.writeLong(viewSourceId)
            dest.writeString(type.name)
            config.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ListActionViewConfiguration> {
                override fun createFromParcel(parcel: Parcel): ListActionViewConfiguration {
                    // Every argument is evaluated left to right, which matches the write order.
                    // Only description may come back null.
                    return ListActionViewConfiguration(parcel.readString()!!, parcel.readString()!!, parcel.readString(), ViewSourceType.valueOf(parcel.readString()!!), parcel.readLong(), Type.valueOf(parcel.readString()!!), ListActionViewConfigurationBody.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<ListActionViewConfiguration?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * When pages, personas or userPreferences are missing from the JSON they default to empty, and
     * a missing parentPortfolioDetails defaults to null. brand is required. isMigrated is a var,
     * and because it is in the primary constructor a change also alters equals and hashCode.
     */
    @JsonClass(generateAdapter = true)
    data class Manifest(
        val appId: String,
        val appType: AppType,
        val directId: String?,
        val background: String?,
        val company: String?,
        val description: String?,
        val name: String?,
        val pages: List<Page> = emptyList(),
        val brand: Brand,
        val personas: Map<String, Persona> = emptyMap(),
        val publisherId: Long?,
        val status: String?,
        val userPreferences: List<UserPreference> = emptyList(),
        val version: Int,
        val parentPortfolioDetails: PortfolioDetails? = null,
        var isMigrated: Boolean = false
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Lists are written as a count followed by each element. personas is written as a count
         * followed by key/value pairs. brand has no flag because it is non-null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(appId)
            parcel.writeString(appType.name)
            parcel.writeString(directId)
            parcel.writeString(background)
            parcel.writeString(company)
            parcel.writeString(description)
            parcel.writeString(name)
            parcel.writeInt(pages.size)
            for (page in pages) {
                page.writeToParcel(parcel, flags)
            }
            brand.writeToParcel(parcel, flags)
            parcel.writeInt(personas.size)
            // Each key is written before its Persona so the creator can rebuild the pair. Keys
            // come from the map itself, so the lookup below always finds a value.
            for (key in personas.keys) {
                parcel.writeString(key)
                val value = personas[key]
                value!!.writeToParcel(parcel, flags)
            }
            // Nullable values are preceded by a 0/1 presence flag
            if (publisherId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(publisherId)
            }
            parcel.writeString(status)
            parcel.writeInt(userPreferences.size)
            for (userPreference in userPreferences) {
                userPreference.writeToParcel(parcel, flags)
            }
            // version and the isMigrated int are the last two ints, with the parent portfolio
            // block between them. The creator reads them in that same order.
            parcel.writeInt(version)
            if (parentPortfolioDetails == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parentPortfolioDetails.writeToParcel(parcel, flags)
            }
            parcel.writeInt(if (isMigrated) 1 else 0)
        }

        /**
         * True for both PORTFOLIO and PROJECT, and false only for BASIC.
         */
        fun isPortfolioOrProject() = appType == AppType.PORTFOLIO || appType == AppType.PROJECT

        /**
         * Despite the wider name, this is true only for PROJECT.
         */
        fun isPortfolioWorkAppProject() = appType == AppType.PROJECT

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Manifest> {
                // Mirrors writeToParcel field by field. A mismatch in any count, flag or nested
                // block shifts every later read, including version and isMigrated at the end.
                override fun createFromParcel(parcel: Parcel): Manifest {
                    val appId = parcel.readString()
                    val appType = AppType.valueOf(parcel.readString()!!)
                    val directId = parcel.readString()
                    val background = parcel.readString()
                    val company = parcel.readString()
                    val description = parcel.readString()
                    val name = parcel.readString()
                    val pageSize = parcel.readInt()
                    // The count read just before is used as the initial capacity and as the loop
                    // bound, so exactly that many Page blocks are consumed.
                    val pages = ArrayList<Page>(pageSize)
                    for (i in 0 until pageSize) {
                        pages.add(Page.CREATOR.createFromParcel(parcel))
                    }
                    val brand = Brand.CREATOR.createFromParcel(parcel)
                    val personaSize = parcel.readInt()
                    // mutableMapOf keeps insertion order, so the personas map is rebuilt in the
                    // order the writer iterated its keys.
                    val personas = mutableMapOf<String, Persona>()
                    for (i in 0 until personaSize) {
                        personas[parcel.readString()!!] = Persona.CREATOR.createFromParcel(parcel)
                    }
                    val publisherId = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readLong()
                    }
                    val status = parcel.readString()
                    val userPreferenceSize = parcel.readInt()
                    val userPreferences = ArrayList<UserPreference>(userPreferenceSize)
                    for (i in 0 until userPreferenceSize) {
                        userPreferences.add(UserPreference.CREATOR.createFromParcel(parcel))
                    }
                    val version = parcel.readInt()
                    val parentPortfolioDetails = when (parcel.readInt()) {
                        0 -> null
                        else -> PortfolioDetails.CREATOR.createFromParcel(parcel)
                    }
                    // Any non-zero value restores true, matching the 1/0 written for isMigrated.
                    val isMigrated = parcel.readInt() != 0

                    return Manifest(
                        appId!!,
                        appType,
                        directId,
                        background,
                        company,
                        description,
                        name,
                        pages,
                        brand,
                        personas,
                        publisherId,
                        status,
                        userPreferences,
                        version,
                        parentPortfolioDetails,
                        isMigrated
                    )
                }

                override fun newArray(size: Int): Array<Manifest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The parcel layout is type, the two booleans as 1/0 ints, the group-by count followed by each
     * Long, and finally the Regions block.
     */
    @JsonClass(generateAdapter = true)
    data class ListActionViewConfigurationBody(
        val type: String,
        val addNewItems: Boolean,
        val addDisplayComments: Boolean,
        val groupByColumnIds: List<Long>,
        val regions: Regions
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeInt(if (addNewItems) 1 else 0)
            parcel.writeInt(if (addDisplayComments) 1 else 0)
            parcel.writeInt(groupByColumnIds.size)
            groupByColumnIds.forEach { parcel.writeLong(it) }
            regions.writeToParcel(parcel, flags)
        }

        /**
         * Here the companion object itself implements the creator, which makes it the static
         * CREATOR field that ListActionViewConfiguration's creator calls.
         */
        companion object CREATOR : Parcelable.Creator<ListActionViewConfigurationBody> {
            override fun createFromParcel(parcel: Parcel): ListActionViewConfigurationBody {
                val type = parcel.readString()!!
                val addNewItems = parcel.readInt() != 0
                val addDisplayComments = parcel.readInt() != 0
                val size = parcel.readInt()
                // groupByColumnIds holds non-null Longs, so each is read with a plain readLong and
                // no presence flag.
                val groupByColumnIds = ArrayList<Long>(size)
                for (i in 0 until size) {
                    groupByColumnIds.add(parcel.readLong())
                }
                val regions = Regions.CREATOR.createFromParcel(parcel)

                return ListActionViewConfigurationBody(
                    type,
                    addNewItems,
                    addDisplayComments,
                    groupByColumnIds,
                    regions
                )
            }

            override fun newArray(size: Int): Array<ListActionViewConfigurationBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The backticks are needed because object is a Kotlin keyword. The property still maps to the
     * JSON key "object" and is written as the fourth string in the parcel.
     */
    @JsonClass(generateAdapter = true)
    data class Workspace(
        val apiId: Long,
        val host: String,
        val name: String?,
        val `object`: String,
        val permalink: String?
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(apiId)
            dest.writeString(host)
            dest.writeString(name)
            dest.writeString(`object`)
            dest.writeString(permalink)
        }

        class Creator : Parcelable.Creator<Workspace> {
            override fun createFromParcel(parcel: Parcel): Workspace {
                // Named arguments are still evaluated in the order written, so reads happen as
                // apiId, host, name, object, permalink, matching writeToParcel.
                return Workspace(
                    apiId = parcel.readLong(),
                    host = parcel.readString()!!,
                    name = parcel.readString(),
                    `object` = parcel.readString()!!,
                    permalink = parcel.readString())
            }

            override fun newArray(size: Int): Array<Workspace?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Workspace> = Creator()
        }
    }

    /**
     * appPageId and personaAccessDefinitions satisfy WorkAppsPageProvider. The JSON key "iframe"
     * fills needsIframe, and uicontrols defaults to an empty list when absent.
     */
    @JsonClass(generateAdapter = true)
    data class Page(
        override val appPageId: Long,
        val resourceUrl: String?,
        val directId: String,
        val externalId: String,
        val contentType: ContentType,
        val contentId: Long,
        val label: String?,
        @Json(name = "iframe") val needsIframe: Boolean?,
        val pageType: String?,
        override val personaAccessDefinitions: List<PersonaAccessDefinition>,
        val uicontrols: List<UiControl> = emptyList()
    ) : Parcelable, WorkAppsPageProvider {

        /**
         * Recomputed on every access through the Koin-supplied decoder, so it needs Koin to be
         * running. It throws when directId is not in the format that carries a numeric ID.
         */
        val maskedApiId get() = getMaskedApiIdFromDirectId(directId)

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The layout is the scalar fields, a flag and 1/0 value for needsIframe, pageType, then a
         * count and the blocks for access definitions, then a count and the blocks for UI
         * controls.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(appPageId)
            dest.writeString(resourceUrl)
            dest.writeString(directId)
            dest.writeString(externalId)
            dest.writeString(contentType.name)
            dest.writeLong(contentId)
            dest.writeString(label)

            // A nullable Boolean takes two ints when present: the presence flag, then 1 or 0 for
            // the value itself.
            if (needsIframe == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt((if (needsIframe) 1 else 0))
            }
            dest.writeString(pageType)
            dest.writeInt(personaAccessDefinitions.size)
            for (persona in personaAccessDefinitions) {
                persona.writeToParcel(dest, flags)
            }
            dest.writeInt(uicontrols.size)
            for (control in uicontrols) {
                control.writeToParcel(dest, flags)
            }
        }

        class Creator : Parcelable.Creator<Page> {
            /**
             * The Page is built first, around two empty mutable lists, and those same list objects
             * are filled afterwards. The constructor stores the references, so the returned page
             * sees the filled contents.
             */
            override fun createFromParcel(parcel: Parcel): Page {
                val personaAccessDefinitions = mutableListOf<PersonaAccessDefinition>()
                val uicontrols = mutableListOf<UiControl>()
                // Named arguments evaluate in the order written, so these reads consume appPageId
                // through pageType before the loops below read the two counted lists, matching the
                // writer.
                val page = Page(
                    appPageId = parcel.readLong(),
                    resourceUrl = parcel.readString(),
                    directId = parcel.readString()!!,
                    externalId = parcel.readString()!!,
                    contentType = ContentType.valueOf(parcel.readString()!!),
                    contentId = parcel.readLong(),
                    label = parcel.readString(),
                    needsIframe = when (parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt() != 0
                    },
                    pageType = parcel.readString(),
                    personaAccessDefinitions = personaAccessDefinitions,
                    uicontrols = uicontrols)
                // Access definitions must be read before UI controls because writeToParcel writes
                // them in that order.
                val definitionsLength = parcel.readInt()
                for (i in 0 until definitionsLength) {
                    personaAccessDefinitions.add(PersonaAccessDefinition.CREATOR.createFromParcel(parcel))
                }
                val controlsLength = parcel.readInt()
                for (j in 0 until controlsLength) {
                    uicontrols.add(UiControl.CREATOR.createFromParcel(parcel))
                }
                return page
            }

            override fun newArray(size: Int): Array<Page?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Page> = Creator()
        }
    }

    /**
     * The parcel layout is the field count followed by each MetadataField block.
     */
    @JsonClass(generateAdapter = true)
    data class Metadata(val fields: List<MetadataField>) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(fields.size)
            for (field in fields) {
                field.writeToParcel(dest, flags)
            }
        }

        class Creator : Parcelable.Creator<Metadata> {
            override fun createFromParcel(parcel: Parcel): Metadata {
                val fields = mutableListOf<MetadataField>()
                // As with Page, the Metadata wraps the list before it is filled. The reference is
                // shared, so the fields added below end up in the returned object.
                val metadata = Metadata(fields)

                val length = parcel.readInt()
                for (i in 0 until length) {
                    fields.add(MetadataField.CREATOR.createFromParcel(parcel))
                }
                return metadata
            }

            override fun newArray(size: Int): Array<Metadata?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Metadata> = Creator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MetadataField(val configuration: MetadataConfiguration, val id: String) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * configuration is written before id, and the creator reads it the same way.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            configuration.writeToParcel(dest, flags)
            dest.writeString(id)
        }

        class Creator : Parcelable.Creator<MetadataField> {
            override fun createFromParcel(parcel: Parcel): MetadataField {
                return MetadataField(
                    configuration = MetadataConfiguration.CREATOR.createFromParcel(parcel),
                    id = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<MetadataField?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MetadataField> = Creator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class MetadataConfiguration(val type: String) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The single required type string is the whole parcel payload. It is read back with !!.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
        }

        class Creator : Parcelable.Creator<MetadataConfiguration> {
            override fun createFromParcel(parcel: Parcel): MetadataConfiguration {
                return MetadataConfiguration(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<MetadataConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MetadataConfiguration> = Creator()
        }
    }

    /**
     * There are two levels of nullability: the whole list may be null, and so may each entry. Each
     * level gets its own presence flag.
     */
    @JsonClass(generateAdapter = true)
    data class MobileViewSettings(val viewColumns: List<Long?>?) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // For example, [4, null] writes 1, 2, 1, 4L, 0, while a null list writes only 0.
            if (viewColumns == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(viewColumns.size)
                for (i in viewColumns) {
                    if (i == null) {
                        dest.writeInt(0)
                    } else {
                        dest.writeInt(1)
                        dest.writeLong(i)
                    }
                }
            }
        }

        class Creator : Parcelable.Creator<MobileViewSettings> {
            override fun createFromParcel(parcel: Parcel): MobileViewSettings {
                // Mirrors the writer: an outer flag, then the length, then for each entry a flag
                // followed by a Long only when the flag is 1.
                val viewColumns = if (parcel.readInt() == 0) {
                    null
                } else {
                    val length = parcel.readInt()
                    mutableListOf<Long?>().also { list ->
                        for (i in 0 until length) {
                            if (parcel.readInt() == 0) list.add(null)
                            else list.add(parcel.readLong())
                        }
                    }
                }
                return MobileViewSettings(viewColumns = viewColumns)
            }

            override fun newArray(size: Int): Array<MobileViewSettings?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<MobileViewSettings> = Creator()
        }
    }

    /**
     * Used as PersonaAccessDefinition.defaultMobileViewMode and parceled by name.
     */
    enum class ViewMode {
        GRID,
        MOBILE,
        CARD,
        CALENDAR,
        GANTT,
        NONE
    }

    /**
     * id satisfies WorkAppsPersonaProvider. pages lists the page IDs this persona can use and is
     * exposed as pageIdentifiers.
     */
    @JsonClass(generateAdapter = true)
    data class Persona(
        override val id: Long,
        val name: String,
        val externalId: String?,
        val pages: List<Long>
    ) : WorkAppsPersonaProvider, Parcelable {

        /**
         * Returns the same list as pages, with no copy or filtering.
         */
        override val pageIdentifiers
            get() = pages

        /**
         * Arguments are evaluated in order: id, name, externalId, then the count, after which List
         * reads exactly that many Longs.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString(),
            List(parcel.readInt()) { parcel.readLong() }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(name)
            parcel.writeString(externalId)
            parcel.writeInt(pages.size)
            for (page in pages) {
                parcel.writeLong(page)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The creator delegates to the Parcel constructor, so the read logic exists in one place.
         */
        companion object CREATOR : Parcelable.Creator<Persona> {
            override fun createFromParcel(parcel: Parcel): Persona {
                return Persona(parcel)
            }

            override fun newArray(size: Int): Array<Persona?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * personaId satisfies WorkAppsPageProvider.AccessDefinition. The four trailing values are
     * optional, and each is parceled behind its own 0/1 flag.
     */
    @JsonClass(generateAdapter = true)
    data class PersonaAccessDefinition(
        override val personaId: Long,
        val personaAccessType: PersonaAccessType,
        val defaultMobileViewMode: ViewMode?,
        val defaultFilterId: Long?,
        val cardSettings: CardSettings?,
        val mobileViewSettings: MobileViewSettings?
    ) : WorkAppsPageProvider.AccessDefinition, Parcelable {

        /**
         * Recomputed on each access by mapping personaAccessType. Because the when covers both
         * entries without an else, adding a PersonaAccessType entry fails to compile until a
         * mapping is added.
         */
        override val access
            get() = personaAccessTypeToKMM(personaAccessType)

        // Maps the DTO access type onto the shared module's access type.
        private fun personaAccessTypeToKMM(accessType: PersonaAccessType): WorkAppsPageProvider.AccessDefinition.Type =
            when (accessType) {
                PersonaAccessType.FULL -> WorkAppsPageProvider.AccessDefinition.Type.FULL
                PersonaAccessType.READ_ONLY -> WorkAppsPageProvider.AccessDefinition.Type.READ_ONLY
            }

        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            PersonaAccessType.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else ViewMode.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcelableCreator<CardSettings>().createFromParcel(parcel),
            if (parcel.readInt() == 0) null else MobileViewSettings.CREATOR.createFromParcel(parcel)
        )

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The optional values are written in the same sequence the Parcel constructor reads them,
         * each as 0, or as 1 followed by the value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(personaId)
            parcel.writeString(personaAccessType.name)
            if (defaultMobileViewMode == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(defaultMobileViewMode.name)
            }
            if (defaultFilterId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(defaultFilterId)
            }
            if (cardSettings == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                cardSettings.writeToParcel(parcel, flags)
            }
            if (mobileViewSettings == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                mobileViewSettings.writeToParcel(parcel, flags)
            }
        }

        companion object CREATOR : Parcelable.Creator<PersonaAccessDefinition> {
            override fun createFromParcel(parcel: Parcel): PersonaAccessDefinition {
                return PersonaAccessDefinition(parcel)
            }

            override fun newArray(size: Int): Array<PersonaAccessDefinition?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parceled by name, and mapped onto the shared access type by PersonaAccessDefinition.access.
     */
    enum class PersonaAccessType {
        FULL,
        READ_ONLY
    }

    /**
     * The single nullable string is the whole parcel payload. Manifest writes a presence flag
     * before this block.
     */
    @JsonClass(generateAdapter = true)
    data class PortfolioDetails(val externalId: String?) : Parcelable {
        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(externalId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PortfolioDetails> {
            override fun createFromParcel(parcel: Parcel): PortfolioDetails {
                return PortfolioDetails(parcel)
            }

            override fun newArray(size: Int): Array<PortfolioDetails?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class PostActionProperties(
        val rowBehavior: String?,
        val message: PostActionMessage?
    ) : Parcelable {
        /**
         * rowBehavior is read first, then the flag. The message block is consumed only when the
         * flag is not 0.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null else PostActionMessage.createFromParcel(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(rowBehavior)
            if (message == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                message.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PostActionProperties> {
            override fun createFromParcel(parcel: Parcel): PostActionProperties {
                return PostActionProperties(parcel)
            }

            override fun newArray(size: Int): Array<PostActionProperties?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class PostActionMessage(val content: String) : Parcelable {
        /**
         * content is required and is read back with !!. PostActionProperties reaches this creator
         * through the companion named CREATOR.
         */
        constructor(parcel: Parcel) : this(parcel.readString()!!)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PostActionMessage> {
            override fun createFromParcel(parcel: Parcel): PostActionMessage {
                return PostActionMessage(parcel)
            }

            override fun newArray(size: Int): Array<PostActionMessage?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * All four regions are non-null, so they are parceled back to back without flags, in the order
     * header, actions, content, metadata.
     */
    @JsonClass(generateAdapter = true)
    data class Regions(
        val header: Header,
        val actions: Actions,
        val content: Content,
        val metadata: Metadata
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            header.writeToParcel(parcel, flags)
            actions.writeToParcel(parcel, flags)
            content.writeToParcel(parcel, flags)
            metadata.writeToParcel(parcel, flags)
        }

        class Creator: Parcelable.Creator<Regions> {
            override fun createFromParcel(parcel: Parcel): Regions {
                // Header and Content use the creators generated by @Parcelize, while Actions and
                // Metadata use their written-out CREATOR fields. The argument order matches the
                // writer.
                return Regions(
                    parcelableCreator<Header>().createFromParcel(parcel),
                    Actions.CREATOR.createFromParcel(parcel),
                    parcelableCreator<Content>().createFromParcel(parcel),
                    Metadata.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Regions?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Regions> = Creator()
        }
    }

    /**
     * The JSON key "data" fills contentData. id and directId default to null when missing.
     */
    @JsonClass(generateAdapter = true)
    data class UiControl(
        @Json(name = "data")
        val contentData: Data?,
        val id: Long? = null,
        val directId: String? = null,
        val type: String?
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The layout is a flag and the Data block, then a flag and the Long id, then directId and
         * type as nullable strings.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (contentData == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                contentData.writeToParcel(parcel, flags)
            }

            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(id)
            }

            parcel.writeString(directId)
            parcel.writeString(type)
        }

        class Creator: Parcelable.Creator<UiControl> {
            override fun createFromParcel(parcel: Parcel): UiControl {
                return UiControl(
                    if(parcel.readInt() == 0) null else parcelableCreator<Data>().createFromParcel(parcel),
                    if(parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UiControl?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UiControl> = Creator()
        }
    }

    /**
     * theme is the only value and may be null. It is written directly with writeString.
     */
    @JsonClass(generateAdapter = true)
    data class UserPreference(
        val theme: String?
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(theme)
        }

        class Creator: Parcelable.Creator<UserPreference> {
            override fun createFromParcel(parcel: Parcel): UserPreference {
                return UserPreference(
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserPreference?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UserPreference> = Creator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class WorkAppHeader(
        @Json(name = "et")
        val et: Int = 1,
        @Json(name = "asid")
        val workAppId: String,
        @Json(name = "doid")
        val objectId: String,
        @Json(name = "apid")
        val appPageId: Long,
        @Json(name = "v")
        val manifestVersion: Int,
        @Json(name = "pid")
        val personaId: Long
    )
}
