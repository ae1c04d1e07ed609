package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonQualifier

object WorkAppData {
    /**
     * Moshi looks up an adapter qualified with this annotation for the marked Int fields. One must
     * be registered, or building the generated adapters fails.
     */
    @JsonQualifier
    annotation class HexColor

    @JsonClass(generateAdapter = true)
    data class AppList(
        val apps: List<App> = emptyList()
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The element count goes first so the reader knows how many App records follow. An
            // empty list writes just 0 and reads back as an empty list.
            dest.writeInt(apps.size)
            for (app in apps) {
                app.writeToParcel(dest, flags)
            }
        }
        /**
         * 0 means the contents hold no file descriptors.
         */
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppList> {
                override fun createFromParcel(parcel: Parcel): AppList {
                    val appsSize = parcel.readInt()
                    val apps = mutableListOf<App>()
                    for (i in 0 until appsSize) {
                        val app = App.CREATOR.createFromParcel(parcel)
                        apps.add(app)
                    }
                    return AppList(apps)
                }
                override fun newArray(size: Int) = arrayOfNulls<AppList>(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class AppOwner(
        val email: String,
        val firstName: String?,
        val lastName: String?
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.email)
            dest.writeString(this.firstName)
            dest.writeString(this.lastName)
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AppOwner> {
                override fun createFromParcel(parcel: Parcel) = AppOwner(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
                override fun newArray(size: Int) = arrayOfNulls<AppOwner>(size)
            }
        }
    }

    enum class AppType {
        BASIC, PORTFOLIO, PROJECT;
    }

    @JsonClass(generateAdapter = true)
    data class Brand(
        val appLogo: String?,
        val appImage: String?,
        val appIcon: String?,
        @HexColor val brandColor: Int?
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(this.appLogo)
            dest.writeString(this.appImage)
            dest.writeString(this.appIcon)
            // A nullable Int is written as a 0/1 presence flag, followed by the value only when it
            // is present. CREATOR reads the flag first, so both sides must stay in step.
            if (brandColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(brandColor)
            }
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Brand> {
                override fun createFromParcel(parcel: Parcel) = Brand(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
                override fun newArray(size: Int) = arrayOfNulls<Brand>(size)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class ButtonProperties(
        val labelType: String,
        val labelContent: String,
        @HexColor val buttonBorderColor: Int?,
        @HexColor val buttonBackgroundColor: Int?,
        val buttonType: String,
        val buttonStyle: ButtonStyle?,
        @HexColor val buttonTextColor: Int?
    ) : Parcelable {

        enum class ButtonStyle {
            @Json(name = "Bordered")
            BORDERED,
            @Json(name = "Filled")
            FILLED,
            UNKNOWN
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(labelType)
            dest.writeString(labelContent)
            if (buttonBorderColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonBorderColor)
            }
            if (buttonBackgroundColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonBackgroundColor)
            }
            dest.writeString(buttonType)
            if (buttonStyle == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                // This stores the Kotlin constant name, such as "BORDERED", not the JSON name
                // "Bordered". On read, valueOf throws for a name that no longer exists, so
                // renaming a constant breaks reading.
                dest.writeString(buttonStyle.name)
            }
            if (buttonTextColor == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(buttonTextColor)
            }
        }
        override fun describeContents() = 0
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ButtonProperties> {
                // Fields are read in exactly the order writeToParcel writes them. Reordering
                // either side shifts every later value.
                override fun createFromParcel(parcel: Parcel) = ButtonProperties(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else ButtonStyle.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
                override fun newArray(size: Int) = arrayOfNulls<ButtonProperties>(size)
            }
        }
    }

}
