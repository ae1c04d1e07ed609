package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.cytefen.mobileshared.workApps.WorkAppsPageProvider
import com.cytefen.mobileshared.workApps.WorkAppsPersonaProvider
import com.squareup.moshi.JsonClass

class WorkAppData {

    /**
     * Constant names also serve as the JSON and parcel values, so renaming one changes what both
     * accept.
     */
    enum class ViewMode {
        GRID,
        MOBILE,
        CARD,
        CALENDAR,
        GANTT,
        NONE
    }

    @JsonClass(generateAdapter = true)
    data class Persona(
        override val id: Long,
        val name: String,
        val externalId: String?,
        val pages: List<Long>
    ) : WorkAppsPersonaProvider, Parcelable {

        override val pageIdentifiers
            get() = pages

        /**
         * The pages list is read back as a count followed by that many longs. For example, pages
         * [5, 9] is stored as 2, 5, 9. The name must not be null, or the read fails.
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
            // The size is written before the elements so the constructor knows how many longs to
            // read.
            parcel.writeInt(pages.size)
            for (page in pages) {
                parcel.writeLong(page)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Persona> {
            override fun createFromParcel(parcel: Parcel): Persona {
                return Persona(parcel)
            }

            override fun newArray(size: Int): Array<Persona?> {
                return arrayOfNulls(size)
            }
        }
    }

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
         * This is recomputed from personaAccessType on every read rather than stored.
         */
        override val access
            get() = personaAccessTypeToKMM(personaAccessType)

        // Maps the DTO access type onto the shared module's access type.
        private fun personaAccessTypeToKMM(accessType: PersonaAccessType): WorkAppsPageProvider.AccessDefinition.Type =
            when (accessType) {
                // The when has no else branch, so adding a PersonaAccessType constant will not
                // compile until it is mapped here.
                PersonaAccessType.FULL -> WorkAppsPageProvider.AccessDefinition.Type.FULL
                PersonaAccessType.READ_ONLY -> WorkAppsPageProvider.AccessDefinition.Type.READ_ONLY
            }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Each nullable field is
         * preceded by an int flag: 0 means null with nothing after it, and 1 means the value
         * follows. A defaultFilterId of 42 is written as 1 then 42.
         */
        constructor(parcel: Parcel) : this(
            parcel.readLong(),
            PersonaAccessType.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else ViewMode.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else CardSettings.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else MobileViewSettings.CREATOR.createFromParcel(parcel)
        )

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Keep this order and the 0/1 flags in step with the parcel constructor. Any mismatch
         * shifts every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(personaId)
            // Enums are parcelled by constant name and read back with valueOf. Renaming a constant
            // makes an older name fail to resolve.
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

    enum class PersonaAccessType {
        FULL,
        READ_ONLY
    }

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
         * A message is present only when the flag int is 1, which mirrors writeToParcel.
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
         * The content must not be null, because a null read fails the assertion.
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
}
