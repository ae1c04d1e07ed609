package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class WorkAppData {
    enum class ViewMode {
        GRID,
        MOBILE,
        CARD,
        CALENDAR,
        GANTT,
        NONE
    }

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

        /**
         * Each part writes straight after the previous one with no length or marker, so this order
         * must match the reads in createFromParcel exactly; reordering either side misreads every
         * later field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            header.writeToParcel(parcel, flags)
            actions.writeToParcel(parcel, flags)
            content.writeToParcel(parcel, flags)
            metadata.writeToParcel(parcel, flags)
        }

        class Creator: Parcelable.Creator<Regions> {
            override fun createFromParcel(parcel: Parcel): Regions {
                return Regions(
                    Header.CREATOR.createFromParcel(parcel),
                    Actions.CREATOR.createFromParcel(parcel),
                    Content.CREATOR.createFromParcel(parcel),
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
         * Each nullable non-string field is preceded by an int flag: 0 means null and nothing
         * follows, 1 means the value follows.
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

            // writeString accepts null and readString returns it, so these two strings need no
            // flag.
            parcel.writeString(directId)
            parcel.writeString(type)
        }

        class Creator: Parcelable.Creator<UiControl> {
            override fun createFromParcel(parcel: Parcel): UiControl {
                // The reads follow the write order: data flag and data, id flag and id, then
                // directId, then type. A flag of 0 yields null without reading further.
                return UiControl(
                    if(parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel),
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

    /**
     * The JSON keys are short names mapped to readable properties. When "et" is absent, the
     * generated adapter uses the default of 1. This class is not Parcelable.
     */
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
