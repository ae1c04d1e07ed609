package com.cytefen.android.ux

import android.os.Parcel
import android.os.Parcelable

class ChoiceBottomSheetItems(
    val items: MutableList<ChoiceBottomSheetItem> = mutableListOf(),
    val groups: MutableList<List<ChoiceBottomSheetItem>> = mutableListOf()
) : Parcelable, Iterable<ChoiceBottomSheetItem> by items {

    fun addAll(newItems: Collection<ChoiceBottomSheetItem>) {
        items.addAll(newItems)
    }

    fun addAll(vararg newItems: ChoiceBottomSheetItem) {
        items.addAll(newItems)
    }

    fun add(item: ChoiceBottomSheetItem) {
        items.add(item)
    }

    /**
     * Group members are also appended to items. getGroupForItem returns the first group that
     * contains the item, so an item in two groups resolves to the earlier one.
     */
    fun addAsGroup(vararg newItems: ChoiceBottomSheetItem) {
        items.addAll(newItems)
        this.groups.add(newItems.toList())
    }

    fun getGroupForItem(item: ChoiceBottomSheetItem): List<ChoiceBottomSheetItem>? =
        groups.firstOrNull { it.contains(item) }

    override fun describeContents(): Int = 0

    /**
     * Group members are written again in full, not as references. After unparceling they are
     * separate objects from those in items, and getGroupForItem matches them only through equals.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Items
            writeInt(items.size)
            items.forEach {
                writeParcelable(it, flags)
            }
            // Groups
            writeInt(groups.size)
            groups.forEach {
                writeInt(it.size)
                it.forEach { item ->
                    writeParcelable(item, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ChoiceBottomSheetItems> {
        override fun createFromParcel(parcel: Parcel) = ChoiceBottomSheetItems(
            MutableList<ChoiceBottomSheetItem>(parcel.readInt()) {
                // The read order must mirror writeToParcel: item count, items, group count, then
                // each group's size and items.
                parcel.readParcelable(ChoiceBottomSheetItems::class.java.classLoader)!!
            },
            MutableList<List<ChoiceBottomSheetItem>>(parcel.readInt()) {
                MutableList(parcel.readInt()) {
                    parcel.readParcelable(ChoiceBottomSheetItems::class.java.classLoader)!!
                }
            }
        )

        override fun newArray(size: Int): Array<ChoiceBottomSheetItems?> = arrayOfNulls(size)
    }
}
