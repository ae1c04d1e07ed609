/*
 * Groups the models for a paged list of portfolio projects, along with sort key and sort order
 * options. A page of projects is parsed from JSON via Moshi. Both the page and each project can be
 * flattened into an Android Parcel and rebuilt from it. The page writes its project count, then
 * each project inline, then the next-page token, and reading must consume values in exactly that
 * order. The sort enums render as lowercase names.
 */
package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.Locale

class PortfolioProjectsData {

    @JsonClass(generateAdapter = true)
    data class PortfolioProject(
        val name: String,
        val createdDate: Date,
        val projectType: String,
        val projectLink: String,
        val ownerDisplayName: String,
        val ownerImageUrl: String?,
        val ownerImageId: String?,
        val ownerEmail: String,
        val appId: String,
        val currentUserCanEdit: Boolean
    ) : Parcelable {
        /**
         * Write order here must match the read order in createFromParcel; any mismatch shifts
         * every later value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            // The Date travels as a Serializable and is cast back to Date on read.
            parcel.writeSerializable(createdDate)
            parcel.writeString(projectType)
            parcel.writeString(projectLink)
            parcel.writeString(ownerDisplayName)
            parcel.writeString(ownerImageUrl)
            parcel.writeString(ownerImageId)
            parcel.writeString(ownerEmail)
            parcel.writeString(appId)
            // The boolean is stored as an int, 1 for true and 0 for false, and is read back as
            // true for any nonzero value.
            parcel.writeInt(if (currentUserCanEdit) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PortfolioProject> {
            /**
             * Non-null fields are unwrapped with !!, so a parcel holding null for one of them
             * throws a NullPointerException here; only the two owner image fields may be null.
             */
            override fun createFromParcel(parcel: Parcel): PortfolioProject = PortfolioProject(
                parcel.readString()!!,
                parcel.readSerializable() as Date,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<PortfolioProject?> {
                return arrayOfNulls(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class PortfolioProjects(
        val projects: List<PortfolioProject> = listOf(),
        val nextToken: String? = null
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The count comes first so the reader knows how many projects to rebuild; e.g. two
            // projects write 2, then the first project's fields, then the second's, then
            // nextToken.
            parcel.writeInt(projects.size)
            for (project: PortfolioProject in projects) {
                project.writeToParcel(parcel, flags)
            }
            parcel.writeString(nextToken)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PortfolioProjects> {
            override fun createFromParcel(parcel: Parcel): PortfolioProjects {
                @Suppress("UNCHECKED_CAST")
                val portfolioProjectsParcelable = (0 until parcel.readInt()).map {
                    PortfolioProject.CREATOR.createFromParcel(parcel)
                } as MutableList<PortfolioProject>
                return PortfolioProjects(
                    portfolioProjectsParcelable,
                    nextToken = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PortfolioProjects?> = arrayOfNulls(size)
        }
    }

    enum class SortBy {
        NAME, CREATED, TYPE;

        /**
         * Lowercases with Locale.ROOT so the result does not change with the device locale, e.g.
         * CREATED becomes "created".
         */
        override fun toString(): String {
            return name.lowercase(Locale.ROOT)
        }
    }

    enum class SortOrder {
        ASC, DESC;

        /**
         * Same rule as SortBy: DESC becomes "desc".
         */
        override fun toString(): String {
            return name.lowercase(Locale.ROOT)
        }
    }
}
