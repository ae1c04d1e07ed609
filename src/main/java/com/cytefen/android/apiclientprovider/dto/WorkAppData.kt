package com.cytefen.android.apiclientprovider.dto

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

class WorkAppData {

    enum class AppType {
        BASIC, PORTFOLIO, PROJECT
    }

    enum class ContentType {
        FORM, DASHBOARD, WWW, SHEET, REPORT, ACTIONVIEW, PROJECTREGISTRY, DYNAMICVIEW, UNKNOWN
    }

    /**
     * This wrapper only forwards to buttonProperties. It adds the post property id and has no JSON
     * or parcel form of its own.
     */
    data class ActionButtonProperties(
        val buttonProperties: ButtonProperties,
        val networkPostPropertyId: String
    ) {
        val labelType: String get() = buttonProperties.labelType
        val labelContent: String get() = buttonProperties.labelContent
        val buttonBorderColor: Int? get() = buttonProperties.buttonBorderColor
        val buttonBackgroundColor: Int? get() = buttonProperties.buttonBackgroundColor
        val buttonType: String get() = buttonProperties.buttonType
        val buttonStyle: ButtonProperties.ButtonStyle get() = buttonProperties.buttonStyle
        val buttonTextColor: Int? get() = buttonProperties.buttonTextColor
    }

    @JsonClass(generateAdapter = true)
    data class ActionConfiguration(
        val type: Type,
        val buttonProperties: ButtonProperties,
        val actionType: String,
        val postActionProperties: PostActionProperties?
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            buttonProperties.writeToParcel(dest, flags)
            dest.writeString(actionType)
            // A leading 1 or 0 marks whether postActionProperties follows. The reader treats 0 as
            // null and any other value as present.
            if (postActionProperties != null) {
                dest.writeInt(1)
                postActionProperties.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }
        }

        enum class Type {
            ACTION,
            UNKNOWN
        }

        class Creator : Parcelable.Creator<ActionConfiguration> {
            override fun createFromParcel(parcel: Parcel): ActionConfiguration {
                // Reads must follow the exact order writeToParcel uses: type name, button
                // properties, actionType, then the presence flag before the optional post-action
                // properties. A mismatch shifts every later read.
                return ActionConfiguration(
                    Type.valueOf(parcel.readString()!!),
                    ButtonProperties.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else PostActionProperties.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ActionConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Android looks up Parcelables through a static field named CREATOR. Naming the companion
         * object CREATOR provides that field.
         */
        companion object CREATOR : Parcelable.Creator<ActionConfiguration> by ActionConfiguration.Creator()
    }

    @JsonClass(generateAdapter = true)
    data class ActionField(
        @Json(name = "id") val networkPostPropertyId: String,
        val configuration: ActionConfiguration
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(networkPostPropertyId)
            configuration.writeToParcel(dest, flags)
        }

        class Creator : Parcelable.Creator<ActionField> {
            override fun createFromParcel(parcel: Parcel): ActionField {
                return ActionField(
                    parcel.readString()!!,
                    ActionConfiguration.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<ActionField?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<ActionField> by ActionField.Creator()
    }

    @JsonClass(generateAdapter = true)
    data class Actions(val fields: List<ActionField>) : Parcelable {

        // Only the fields whose configuration is of type ACTION
        fun getActions(): List<ActionField> {
            // Entries of type UNKNOWN are dropped. The result is empty when no field is ACTION.
            val actions = mutableListOf<ActionField>()

            fields.forEach {
                if (it.configuration.type == ActionConfiguration.Type.ACTION) {
                    actions.add(it)
                }
            }
            return actions
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The count goes first so the reader knows how many ActionField entries follow. An
            // empty list writes only 0.
            dest.writeInt(fields.size)
            fields.forEach {
                it.writeToParcel(dest, flags)
            }
        }

        class Creator : Parcelable.Creator<Actions> {
            override fun createFromParcel(parcel: Parcel): Actions {
                val fieldsCount = parcel.readInt()
                val fields = mutableListOf<ActionField>()
                // This loops exactly the written count. Entries are read back to back with no
                // separators, so each one must consume exactly what it wrote.
                for (i in 0 until fieldsCount) {
                    fields.add(ActionField.CREATOR.createFromParcel(parcel))
                }
                return Actions(fields)
            }

            override fun newArray(size: Int): Array<Actions?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<Actions> by Actions.Creator()
    }

    @JsonClass(generateAdapter = true)
    data class App(
        val appId: String,
        val description: String?,
        val name: String?,
        val brand: Brand?,
        val appOwner: AppOwner?,
        val appType: AppType,
        val updatedAt: Date?,
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(appId)
            dest.writeString(description)
            dest.writeString(name)
            // Brand and appOwner each get their own 1/0 presence flag. The reader checks them in
            // this same order, brand first.
            if (brand != null) {
                dest.writeInt(1)
                brand.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }

            if (appOwner != null) {
                dest.writeInt(1)
                appOwner.writeToParcel(dest, flags)
            } else {
                dest.writeInt(0)
            }

            dest.writeString(appType.name)
            // writeSerializable accepts null, so a missing updatedAt is written and read back as
            // null.
            dest.writeSerializable(updatedAt)
        }

        class Creator : Parcelable.Creator<App> {
            override fun createFromParcel(parcel: Parcel): App {
                return App(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Brand.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else AppOwner.CREATOR.createFromParcel(parcel),
                    AppType.valueOf(parcel.readString()!!),
                    parcel.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<App?> {
                return arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<App> by App.Creator()
    }
}
