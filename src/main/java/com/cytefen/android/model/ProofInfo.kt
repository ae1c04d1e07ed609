/*
 * Holds one proof's id, optional name and request URL, together with the sheet and row it belongs
 * to, and can be passed as a Parcelable. Two constructors parse server data, one from a
 * StructuredObject token and one from a plain map. Both feed the field constructor.
 */
package com.cytefen.android.model

import android.os.Parcel
import android.os.Parcelable

import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject

class ProofInfo : Parcelable {
    val id: Long
    val name: String?
    val requestUrl: String
    val sheetId: Long
    val rowId: Long

    /**
     * Reads the id, name and proofRequestUrl fields of the map at token, and name falls back to
     * null.
     */
    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    constructor(
        data: StructuredObject,
        token: Long,
        sheetId: Long,
        rowId: Long,
    ) : this(
        JsonUtil.parseLongValue("id", data, data.getMapFieldValueToken(token, "id")),
        JsonUtil.parseStringValue("name", data, data.getMapFieldValueToken(token, "name"), null),
        JsonUtil.parseStringValue("proofRequestUrl", data, data.getMapFieldValueToken(token, "proofRequestUrl")),
        sheetId,
        rowId
    )

    /**
     * A missing or null name becomes null, and a name that is not a String fails the cast.
     */
    constructor(data: Map<String, Any?>, sheetId: Long, rowId: Long) : this(
        JsonUtil.parseLongValue("id", data),
        data.getOrDefault("name", null) as String?,
        JsonUtil.parseStringValue("proofRequestUrl", data),
        sheetId,
        rowId
    )

    constructor(
        id: Long,
        name: String?,
        requestUrl: String,
        sheetId: Long,
        rowId: Long
    ) {
        this.id = id
        this.name = name
        this.requestUrl = requestUrl
        this.sheetId = sheetId
        this.rowId = rowId
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly: id, name, requestUrl, sheetId, rowId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(requestUrl)
        dest.writeLong(sheetId)
        dest.writeLong(rowId)
    }

    companion object CREATOR : Parcelable.Creator<ProofInfo> {

        /**
         * requestUrl is written from a non-null field, so the !! holds for parcels that this class
         * wrote.
         */
        override fun createFromParcel(parcel: Parcel) = ProofInfo(
            parcel.readLong(), parcel.readString(),
            parcel.readString()!!, parcel.readLong(), parcel.readLong()
        )

        override fun newArray(size: Int): Array<ProofInfo?> {
            return arrayOfNulls(size)
        }
    }
}
