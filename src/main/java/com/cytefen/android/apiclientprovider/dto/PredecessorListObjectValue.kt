/*
 * An ObjectValueObject tagged "PREDECESSOR_LIST" that carries a list of predecessors.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PredecessorListObjectValue(val predecessors: List<Predecessor>) : ObjectValueObject("PREDECESSOR_LIST")
