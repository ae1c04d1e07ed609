/*
 * Holds six optional version strings from the account configuration. Moshi generates its JSON
 * adapter, and any field missing from the JSON stays null. The hand-written Parcelable code lets
 * an instance be passed in a Bundle or Intent.
 */
package com.cytefen.android.repositories.accountinfo

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigSettings(
    val workAppsConvergenceEnabledVersion: String? = null,
    val workAppsConvergenceUseSolutionsEnabledVersion: String? = null,
    val continuousSaveEnabledVersion: String? = null,
    val continuousSaveToggleEnabledVersion: String? = null,
    val decoupledSearchApiVersion: String? = null,
    val mobileTotpLoginEnabledVersion: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order. createFromParcel reads them back by position, so
     * adding or reordering a field must change both methods in the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workAppsConvergenceEnabledVersion)
        parcel.writeString(workAppsConvergenceUseSolutionsEnabledVersion)
        parcel.writeString(continuousSaveEnabledVersion)
        parcel.writeString(continuousSaveToggleEnabledVersion)
        parcel.writeString(decoupledSearchApiVersion)
        parcel.writeString(mobileTotpLoginEnabledVersion)
    }

    companion object CREATOR : Parcelable.Creator<ConfigSettings> {
        override fun createFromParcel(parcel: Parcel): ConfigSettings {
            // writeString accepts null and readString returns it, so a missing version is still
            // null after the round trip.
            return ConfigSettings(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ConfigSettings?> {
            return arrayOfNulls(size)
        }
    }
}
