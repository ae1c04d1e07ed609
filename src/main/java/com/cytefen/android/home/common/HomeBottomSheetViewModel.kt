/*
 * Moves a bottom sheet's title, drawable resource id, metadata list and action list through a
 * Parcel. writeToParcel writes these in a fixed order, and Creator reads them back in the same
 * order. Each list is written as its count followed by its items. Metadata items are written with
 * their own writeToParcel, so they carry no class header and are read back through their creator.
 * Actions go through writeParcelable, so reading them needs a class loader.
 */
package com.cytefen.android.home.common

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.parcelableCreator

class HomeBottomSheetViewModel(
    val objectTitle: String,
    @DrawableRes val objectDrawableId: Int,
    val metadata: List<HomeBottomSheetMetadata>,
    val actions: List<HomeBottomSheetAction>
) : Parcelable {
    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(objectTitle)
        dest.writeInt(objectDrawableId)

        // The count lets createFromParcel know how many entries to read. For example, two metadata
        // entries are written as the int 2 followed by both entries.
        dest.writeInt(metadata.size)
        for (item in metadata) {
            item.writeToParcel(dest, flags)
        }

        dest.writeInt(actions.size)
        for (item in actions) {
            dest.writeParcelable(item, flags)
        }
    }

    class Creator : Parcelable.Creator<HomeBottomSheetViewModel> {
        override fun createFromParcel(source: Parcel): HomeBottomSheetViewModel {
            // If the title was written as null, the `!!` at construction throws a
            // NullPointerException.
            val objectTitle = source.readString()
            val objectDrawableId = source.readInt()

            val metadataCount = source.readInt()
            val metadata = List(metadataCount) {
                parcelableCreator<HomeBottomSheetMetadata>().createFromParcel(source)
            }

            val actionsCount = source.readInt()
            val actions = List(actionsCount) {
                // This class's loader is used to resolve the concrete action subclass recorded by
                // writeParcelable.
                source.readParcelable<HomeBottomSheetAction>(HomeBottomSheetViewModel::class.java.classLoader)
            }

            // Elements are passed through as read, without per-element null checks
            @Suppress("UNCHECKED_CAST")
            return HomeBottomSheetViewModel(objectTitle!!, objectDrawableId, metadata, actions as List<HomeBottomSheetAction>)
        }

        override fun newArray(size: Int): Array<HomeBottomSheetViewModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeBottomSheetViewModel> = Creator()
    }
}
