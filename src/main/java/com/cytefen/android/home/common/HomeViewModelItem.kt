/*
 * Models three kinds of entry as a sealed hierarchy: a header, an item object and a collection
 * page, each Parcelable so it can travel in a Bundle or Intent. Each subtype writes its fields in
 * a fixed order in writeToParcel and reads them back in that same order in a private Parcel
 * constructor, which its static CREATOR calls. Nullable numbers are written as an int flag, 1 or
 * 0, followed by the value only when it is present, and Booleans are written as 1 or 0. Moving a
 * field on one side without the other shifts every later read.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable

import com.cytefen.android.framework.model.PermissionsWrapper
import com.cytefen.android.framework.model.CytefenItemId

/**
 * Sealed, so a when over Header, Object and CollectionPage can be exhaustive without an else
 * branch.
 */
sealed class HomeViewModelItem {
    data class Header(
        val textResId: Int,
        val drawableResId: Int? = null
    ) : HomeViewModelItem(), Parcelable {
        companion object {
            @JvmField val CREATOR =
                    object : Parcelable.Creator<Header> {
                        override fun createFromParcel(parcel: Parcel) = Header(parcel)
                        override fun newArray(size: Int) = arrayOfNulls<Header?>(size)
                    }
        }

        /**
         * Reads textResId, then the presence flag; the third readInt runs only when the flag is
         * non-zero, so a flag of 0 gives a Header with no drawable.
         */
        private constructor(parcel: Parcel) : this(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(textResId)

            // drawableResId, preceded by a presence flag
            parcel.writeInt(if (drawableResId == null) 0 else {
                // This else block runs while the outer argument is being evaluated, so the 1 lands
                // before the value that the outer writeInt then writes; for drawableResId 7 the
                // parcel gets text, 1, 7, and for null it gets text, 0.
                parcel.writeInt(1)
                drawableResId
            })
        }

        /**
         * Nothing written here is a file descriptor, so no content flags are reported.
         */
        override fun describeContents(): Int {
            return 0
        }
    }

    data class Object(
        val cytefenItemId: CytefenItemId,
        val parentItemId: CytefenItemId,
        val workspaceItemId: CytefenItemId?,
        val title: String,
        val favorite: Boolean,
        val permissionsWrapper: PermissionsWrapper,
        val permalink: String?,
        val accessedTimestamp: Long? = null,
        val formQueryParams: String? = null,
        val availableOffline: Boolean = false,
        val draftedTimestamp: Long? = null
    ) : HomeViewModelItem(), Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Object> = object :
                    Parcelable.Creator<Object> {
                override fun createFromParcel(parcel: Parcel): Object {
                    return Object(parcel)
                }

                override fun newArray(size: Int): Array<Object?> {
                    return arrayOfNulls<Object?>(size)
                }
            }
        }

        /**
         * Reads in exactly writeToParcel's order; the !! calls throw if the item id, parent id,
         * title or permissions come back null, while workspaceItemId, permalink and
         * formQueryParams may be null.
         */
        private constructor(parcel: Parcel) : this(
                parcel.readParcelable<CytefenItemId>(Object::class.java.classLoader)!!,
                parcel.readParcelable<CytefenItemId>(Object::class.java.classLoader)!!,
                parcel.readParcelable<CytefenItemId>(Object::class.java.classLoader),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readParcelable<PermissionsWrapper>(Object::class.java.classLoader)!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readLong()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(cytefenItemId, flags)
            parcel.writeParcelable(parentItemId, flags)
            // A null workspaceItemId is written as a null marker, which readParcelable turns back
            // into null.
            parcel.writeParcelable(workspaceItemId, flags)
            parcel.writeString(title)
            parcel.writeInt(if (favorite) 1 else 0)
            parcel.writeParcelable(permissionsWrapper, flags)
            parcel.writeString(permalink)
            // With accessedTimestamp 1000 the parcel gets 1 then 1000L; with null it gets only 0,
            // and the reader then skips readLong.
            if (accessedTimestamp == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(accessedTimestamp)
            }
            parcel.writeString(formQueryParams)
            parcel.writeInt(if (availableOffline) 1 else 0)
            if (draftedTimestamp == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(draftedTimestamp)
            }
        }

        override fun describeContents(): Int {
            return 0
        }
    }


    data class CollectionPage(
        val pageId: String,
        val cytefenItemId: CytefenItemId,
        val title: String,
        val url: String?,
        val maskedObjectId: String?
    ) : HomeViewModelItem(), Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CollectionPage> = object :
                    Parcelable.Creator<CollectionPage> {
                override fun createFromParcel(parcel: Parcel): CollectionPage {
                    return CollectionPage(parcel)
                }

                override fun newArray(size: Int): Array<CollectionPage?> {
                    return arrayOfNulls<CollectionPage?>(size)
                }
            }
        }

        /**
         * pageId, cytefenItemId and title must be non-null in the parcel. url and
         * maskedObjectId may come back null.
         */
        private constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readParcelable<CytefenItemId>(CollectionPage::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
        )

        /**
         * Order must match the private constructor: pageId, item id, title, url, maskedObjectId.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pageId)
            parcel.writeParcelable(cytefenItemId, flags)
            parcel.writeString(title)
            parcel.writeString(url)
            parcel.writeString(maskedObjectId)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
