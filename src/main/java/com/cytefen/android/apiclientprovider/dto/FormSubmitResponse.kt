/*
 * Models the body returned after a form submission: a submission id plus one confirmation. The
 * confirmation is one of three sealed variants: show a message, redirect, or reload.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class FormSubmitResponse(
  val confirmation: Confirmation,
  val submissionId: String
) {

  /**
   * Each subclass fixes its type string by passing one of the companion constants to this
   * constructor. The type property maps to the JSON key named by TYPE_FIELD.
   */
  public sealed class Confirmation(
    @Json(name = TYPE_FIELD)
    public val type: String
  ) {

    public companion object {

      public const val TYPE_FIELD: String = "type"

      public const val MESSAGE: String = "MESSAGE"

      public const val REDIRECT: String = "REDIRECT"

      public const val RELOAD: String = "RELOAD"
    }

    @JsonClass(generateAdapter = true)
    public data class MessageConfirmation(
      val message: String?,
      val hideFooterOnConfirmation: Boolean? = null
    ) : Confirmation(MESSAGE)

    @JsonClass(generateAdapter = true)
    public data class RedirectConfirmation(
      val redirectUrl: String
    ) : Confirmation(REDIRECT)

    @JsonClass(generateAdapter = true)
    public data class ReloadConfirmation(
      val message: String?
    ) : Confirmation(RELOAD)
  }
}
