package com.cytefen.android.repositories

import androidx.room.RoomDatabase
import com.cytefen.android.repositories.db.typeconverter.CommentDataSerializationTypeConverter
import com.cytefen.android.repositories.db.typeconverter.DashboardSerializationTypeConverter
import com.cytefen.android.repositories.db.typeconverter.FormDraftValueMapTypeConverter
import com.cytefen.android.repositories.db.typeconverter.MoshiSerializationAdapter
import com.cytefen.android.repositories.db.typeconverter.PermissionListTypeConverter
import com.cytefen.android.repositories.db.typeconverter.WidgetSerializationTypeConverter
import com.squareup.moshi.Moshi

/**
 * Registers converter instances that all share one Moshi. The three serialization converters share
 * a single adapter wrapper, while the form-draft and permission-list converters take Moshi
 * directly.
 */
internal fun <T : RoomDatabase> RoomDatabase.Builder<T>.addTypeConverters(moshi: Moshi): RoomDatabase.Builder<T> {
    val moshiSerializationAdapter = MoshiSerializationAdapter(moshi)
    return this.addTypeConverter(CommentDataSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(DashboardSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(WidgetSerializationTypeConverter(moshiSerializationAdapter))
        .addTypeConverter(FormDraftValueMapTypeConverter(moshi))
        .addTypeConverter(PermissionListTypeConverter(moshi))
}
