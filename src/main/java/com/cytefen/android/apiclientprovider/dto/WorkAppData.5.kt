package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

class WorkAppData {
    /**
     * With generated Moshi adapters, the Kotlin defaults apply when JSON omits a field, such as an
     * empty pages list or an empty personas map.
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
         * Fields must be written in exactly the order createFromParcel reads them, because a
         * parcel has no field names. Adding, removing or reordering a field here needs the same
         * change in the reader.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(appId)
            // The enum is stored by name. The reader calls valueOf, which throws if the constant
            // was renamed.
            parcel.writeString(appType.name)
            parcel.writeString(directId)
            parcel.writeString(background)
            parcel.writeString(company)
            parcel.writeString(description)
            parcel.writeString(name)
            // The count goes first so the reader knows how many Page entries follow. An empty list
            // writes only 0.
            parcel.writeInt(pages.size)
            for (page in pages) {
                page.writeToParcel(parcel, flags)
            }
            brand.writeToParcel(parcel, flags)
            parcel.writeInt(personas.size)
            // Each entry is written as its key and then its value. The value is always present
            // because the loop walks only existing keys.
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
            parcel.writeInt(version)
            if (parentPortfolioDetails == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parentPortfolioDetails.writeToParcel(parcel, flags)
            }
            // The Boolean is stored as an int. The reader treats any nonzero value as true.
            parcel.writeInt(if (isMigrated) 1 else 0)
        }

        /**
         * This is true for PORTFOLIO and PROJECT and false only for BASIC.
         */
        fun isPortfolioOrProject() = appType == AppType.PORTFOLIO || appType == AppType.PROJECT

        fun isPortfolioWorkAppProject() = appType == AppType.PROJECT

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Manifest> {
                override fun createFromParcel(parcel: Parcel): Manifest {
                    val appId = parcel.readString()
                    val appType = AppType.valueOf(parcel.readString()!!)
                    val directId = parcel.readString()
                    val background = parcel.readString()
                    val company = parcel.readString()
                    val description = parcel.readString()
                    val name = parcel.readString()
                    val pageSize = parcel.readInt()
                    // The list is presized to the written count. For example, 3 pages reads 3
                    // entries back to back.
                    val pages = ArrayList<Page>(pageSize)
                    for (i in 0 until pageSize) {
                        pages.add(Page.CREATOR.createFromParcel(parcel))
                    }
                    val brand = Brand.CREATOR.createFromParcel(parcel)
                    val personaSize = parcel.readInt()
                    // mutableMapOf keeps insertion order, so personas come back in the order they
                    // were written.
                    val personas = mutableMapOf<String, Persona>()
                    for (i in 0 until personaSize) {
                        personas[parcel.readString()!!] = Persona.CREATOR.createFromParcel(parcel)
                    }
                    // Any nonzero flag means a long follows, matching the 1 written for a present
                    // publisherId.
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
                    // A nonzero value means true, matching the writer's 1/0 encoding.
                    val isMigrated = parcel.readInt() != 0

                    // appId is written from a non-null property, so the non-null assertion holds
                    // for parcels this class wrote.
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
            // The id count comes first so the reader can rebuild the list. Each id is a long.
            parcel.writeInt(groupByColumnIds.size)
            groupByColumnIds.forEach { parcel.writeLong(it) }
            regions.writeToParcel(parcel, flags)
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<ListActionViewConfigurationBody> {
            override fun createFromParcel(parcel: Parcel): ListActionViewConfigurationBody {
                val type = parcel.readString()!!
                val addNewItems = parcel.readInt() != 0
                val addDisplayComments = parcel.readInt() != 0
                val size = parcel.readInt()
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

    enum class AppType {
        BASIC,
        PORTFOLIO,
        PROJECT,
    }
}
