/*
 * Turns a Widget into JSON text and back through MoshiSerializationAdapter, passing Widget::class
 * as the target type. fromJson yields a nullable Widget.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget

class WidgetSerializationTypeConverter(private val moshiSerializationAdapter: MoshiSerializationAdapter) {

    fun fromJson(json: String) = moshiSerializationAdapter.fromJson(json, Widget::class)

    fun toJson(obj: Widget) = moshiSerializationAdapter.toJson(obj, Widget::class)
}
