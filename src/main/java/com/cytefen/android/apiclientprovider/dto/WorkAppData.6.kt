package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.mobileshared.workApps.WorkAppsPageProvider
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi maps the JSON key sheetIdToColumnDefinition to metadata and objectConfiguration to
 * metadataConfiguration. The outer class is not Parcelable; only the nested types are.
 */
@JsonClass(generateAdapter = true)
data class WorkAppData(
    val referenceId: String?,
    val apiId: Long,
    val name: String?,
    val description: String?,
    val logoUrl: String?,
    val largeLogoUrl: String?,
    val isPublished: Boolean?,
    val isStale: Boolean?,
    val createdBy: Creator?,
    val modifiedBy: Creator?,
    val workspace: Workspace?,
    val applyToWorkspace: Boolean,
    val personaApply: Boolean,
    val rootPage: Page?,
    val pages: List<Page>,
    val personas: List<Persona>,
    val audiences: List<Audience>,
    @Json(name = "sheetIdToColumnDefinition") val metadata: Metadata?,
    @Json(name = "objectConfiguration") val metadataConfiguration: MetadataConfiguration?,
    val sheetIdToMobileViewSettings: Map<Long, MobileViewSettings>?
) {

    enum class ContentType {
        FORM, DASHBOARD, WWW, SHEET, REPORT, ACTIONVIEW, PROJECTREGISTRY, DYNAMICVIEW, UNKNOWN
    }

    @JsonClass(generateAdapter = true)
    data class Workspace(
        val apiId: Long,
        val host: String,
        val name: String?,
        val `object`: String,
        val permalink: String?
    ) : Parcelable {

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * This field order is the wire format, and createFromParcel must read in exactly this
         * order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(apiId)
            dest.writeString(host)
            dest.writeString(name)
            dest.writeString(`object`)
            dest.writeString(permalink)
        }

        class Creator : Parcelable.Creator<Workspace> {
            override fun createFromParcel(parcel: Parcel): Workspace {
                // host and object are non-null when written, so !! holds for parcels produced by
                // writeToParcel; a null read throws NullPointerException.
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

    @JsonClass(generateAdapter = true)
    data class PersonaAccessDefinition(
        override val personaId: String,
        override val accessLevel: AccessLevel
    ) : Parcelable, WorkAppsPageProvider.AccessDefinition {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(personaId)
            dest.writeString(accessLevel.name)
        }

        class Creator : Parcelable.Creator<PersonaAccessDefinition> {
            override fun createFromParcel(parcel: Parcel): PersonaAccessDefinition {
                val personaId = parcel.readString()!!
                // valueOf throws IllegalArgumentException for a name outside AccessLevel, and the
                // !! throws if null was read.
                val accessLevel = AccessLevel.valueOf(parcel.readString()!!)
                return PersonaAccessDefinition(personaId, accessLevel)
            }

            override fun newArray(size: Int): Array<PersonaAccessDefinition?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PersonaAccessDefinition> = Creator()
        }
    }

    @JsonClass(generateAdapter = true)
    data class UiControl(val uicontrolId: Long) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(uicontrolId)
        }

        class Creator : Parcelable.Creator<UiControl> {
            override fun createFromParcel(parcel: Parcel): UiControl {
                return UiControl(parcel.readLong())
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
     * uicontrols falls back to an empty list when the JSON omits it.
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
         * This is recomputed from directId on every access, not stored.
         */
        val maskedApiId get() = getMaskedApiIdFromDirectId(directId)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(appPageId)
            dest.writeString(resourceUrl)
            dest.writeString(directId)
            dest.writeString(externalId)
            // Enums travel by name, so reading fails with IllegalArgumentException if the name is
            // not a constant of ContentType on the reading side.
            dest.writeString(contentType.name)
            dest.writeLong(contentId)
            dest.writeString(label)

            // needsIframe has three states, so it is written as a presence flag (0 = null, 1 =
            // present) followed by the value only when present. For example, false becomes 1, 0
            // and null becomes a single 0.
            if (needsIframe == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt((if (needsIframe) 1 else 0))
            }
            dest.writeString(pageType)
            // Each list is prefixed by its size so the reader knows how many entries to consume;
            // an empty list writes just 0.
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
            override fun createFromParcel(parcel: Parcel): Page {
                val personaAccessDefinitions = mutableListOf<PersonaAccessDefinition>()
                val uicontrols = mutableListOf<UiControl>()
                // The constructor receives the still-empty lists, and the loops below fill them in
                // place. Kotlin evaluates named arguments in written order, so these reads consume
                // the parcel in the same sequence writeToParcel wrote it. The two counted lists
                // come last for the same reason.
                val page = Page(
                    appPageId = parcel.readLong(),
                    resourceUrl = parcel.readString(),
                    directId = parcel.readString()!!,
                    externalId = parcel.readString()!!,
                    contentType = ContentType.valueOf(parcel.readString()!!),
                    contentId = parcel.readLong(),
                    label = parcel.readString(),
                    needsIframe = when (parcel.readInt()) {
                        // A flag of 0 means no value int follows; any other flag consumes one more
                        // int.
                        0 -> null
                        else -> parcel.readInt() != 0
                    },
                    pageType = parcel.readString(),
                    personaAccessDefinitions = personaAccessDefinitions,
                    uicontrols = uicontrols)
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
                // Metadata keeps a reference to this list, so entries added below appear in the
                // returned object.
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
         * The configuration is written inline with no null flag, so the reader must read it before
         * id.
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

    @JsonClass(generateAdapter = true)
    data class MobileViewSettings(val viewColumns: List<Long?>?) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This uses the same presence-flag scheme as needsIframe, once for the whole list and once
         * per element. For example, [5, null] is written as 1, 2, 1, 5L, 0, and a null list as a
         * single 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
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
}
