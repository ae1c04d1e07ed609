/*
 * Parses an access-request notification from a StructuredObject, walking tokens from the given
 * root into details and then values, and throwing IOException when the details, values or
 * notification target token is zero. The init block assigns each field once, in order, and
 * accessValues relies on requestedAccess already being set, so that assignment must stay after it.
 * The modifiable access values arrive as a JSON string list, which getModifiableValues decodes
 * with Moshi.
 */
package com.cytefen.android.model.notifications

import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.util.JsonUtil
import com.cytefen.smsheet.StructuredObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.IOException

class AccessRequestNotificationContent(data: StructuredObject, token: Long) : NotificationContent() {
    val requestingUserId: String
    val requestedAccess: String
    val assetId: String
    val assetType: String
    val notificationTarget: NotificationTarget
    val accessValues: List<String>
    val apiObjectType: String

    init {
        val details = data.getMapFieldValueToken(token, "details")
        if (details == 0L) {
            throw IOException("missing notification details")
        }
        val values = data.getMapFieldValueToken(details, "values")
        if (values == 0L) {
            throw IOException("missing notification values")
        }
        assetId = JsonUtil.parseStringValue(
            "apiObjectId",
            data,
            data.getMapFieldValueToken(values, "apiObjectId")
        )
        requestingUserId = JsonUtil.parseStringValue(
            "apiRequestingUserId",
            data,
            data.getMapFieldValueToken(values, "apiRequestingUserId")
        )
        requestedAccess = JsonUtil.parseStringValue(
            "apiRequestedAccess",
            data,
            data.getMapFieldValueToken(values, "apiRequestedAccess")
        )
        val notificationTargetToken = data.getMapFieldValueToken(token, "notificationTarget")
        if (notificationTargetToken == 0L) {
            throw IOException("missing notification target")
        }
        notificationTarget = NotificationTarget(data, notificationTargetToken)
        val accessValuesString = JsonUtil.parseStringValue(
            "apiModifiableAccessValues",
            data,
            data.getMapFieldValueToken(values, "apiModifiableAccessValues")
        )
        val processedAccessValues = getModifiableValues(accessValuesString)
        // If the decoded list is null, as with the JSON literal null, the only option offered is
        // the requested access itself.
        accessValues = processedAccessValues ?: listOf(requestedAccess)
        assetType = JsonUtil.parseStringValue(
            "apiObjectType",
            data,
            data.getMapFieldValueToken(values, "apiObjectType")
        )
        // Reads the same apiObjectType key as assetType, so both fields hold the same string.
        apiObjectType = JsonUtil.parseStringValue(
            "apiObjectType",
            data,
            data.getMapFieldValueToken(values, "apiObjectType")
        )
    }

    fun getModifiableValues(modifiableValuesString: String): List<String>? {
        val jsonAdapter: JsonAdapter<List<String>> = newMoshi().adapter(Types.newParameterizedType(
            MutableList::class.java, String::class.java))

        // Surrounding whitespace is trimmed before parsing, so input such as ["a","b"] decodes to
        // a two-element list.
        return jsonAdapter.fromJson(modifiableValuesString.trim())
    }
}
