/*
 * Declares one Retrofit suspend call that posts a log event as the request body and discards the
 * reply.
 */
package com.cytefen.android.apiclientprovider.service

import com.cytefen.android.apiclientprovider.dto.WorkAppLogEvent

import retrofit2.http.Body
import retrofit2.http.POST

interface WorkAppMetricService {
    @POST("api/log")
    suspend fun log(@Body event: WorkAppLogEvent)
}
