/*
 * Holds the tokens and account details from an authentication response. Moshi reads and writes it
 * as JSON, and Android can pass it between components as a Parcelable. writeToParcel and
 * createFromParcel must use the same field order. Each nullable Long or Boolean is preceded by an
 * Int presence flag.
 */
package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthData(
    val accessToken: String? = null,
    val expiresInSeconds: Long? = null,
    val refreshToken: String? = null,
    val emailAddress: String? = null,
    val passwordSet: Boolean? = null,
    val accessTokenCreateTime: Long = System.currentTimeMillis()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        // A 0 flag stands for null, and no value follows; a 1 flag means the long is written next.
        if (expiresInSeconds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(expiresInSeconds)
        }
        parcel.writeString(refreshToken)
        parcel.writeString(emailAddress)
        if (passwordSet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (passwordSet) 1 else 0)
        }
        // Written and read back explicitly, so unparcelling keeps the original creation time
        // instead of taking the constructor default of the current time.
        parcel.writeLong(accessTokenCreateTime)
    }

    companion object CREATOR : Parcelable.Creator<AuthData> {
        override fun createFromParcel(parcel: Parcel): AuthData {
            // Reads fields in exactly the order writeToParcel wrote them; for passwordSet, a
            // second Int that is nonzero means true.
            return AuthData(
                accessToken = parcel.readString(),
                expiresInSeconds = if (parcel.readInt() == 0) null else parcel.readLong(),
                refreshToken = parcel.readString(),
                emailAddress = parcel.readString(),
                passwordSet = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                accessTokenCreateTime = parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<AuthData?> {
            return arrayOfNulls(size)
        }
    }
}
