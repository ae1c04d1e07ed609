package com.cytefen.android.apiclientprovider.dto.dashboard

import com.cytefen.android.framework.network.CallException
import com.squareup.moshi.JsonClass

/**
 * Class that denotes the error structure of widget get api
 * @param errorCode widget error code
 * @param message error message
 * @param refId reference id
 */
@JsonClass(generateAdapter = true)
data class WidgetError(
  val errorCode: Int,
  val message: String,
  val refId: String
) {
  /**
   * The first argument is always -1. Only errorCode and message are carried over; refId is
   * dropped.
   */
  fun toCallException(): CallException {
    return CallException(-1, errorCode, message)
  }
}
