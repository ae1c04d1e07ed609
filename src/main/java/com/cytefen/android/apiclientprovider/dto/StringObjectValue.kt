package com.cytefen.android.apiclientprovider.dto

/**
 * An ObjectValue whose cell content is carried as a single string.
 */
public data class StringObjectValue(
  /**
   * A string representation of the OBJECT_VALUE cell.
   */
  public val value: String
) : ObjectValue()
