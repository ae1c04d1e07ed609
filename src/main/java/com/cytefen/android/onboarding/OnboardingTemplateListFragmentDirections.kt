/*
 * Builds the navigation action that opens template details from the template list. The companion
 * factory wraps the six values in a private data class that implements NavDirections. Each time
 * its arguments getter is read, it packs those values into a new Bundle under fixed keys.
 */
package com.cytefen.android.onboarding

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IntegerRes
import androidx.navigation.NavDirections
import com.cytefen.android.metrics.Label
import java.io.Serializable

class OnboardingTemplateListFragmentDirections private constructor() {
  private data class OnboardingTemplateDetailsAction(
    @IntegerRes
    public val titleResId: Int,
    @IntegerRes
    public val descriptionResId: Int,
    @IntegerRes
    public val imageResId: Int,
    public val templateId: Long,
    public val isTemplateSet: Boolean,
    public val metricsLabel: Label
  ) : NavDirections {
    override val actionId: Int = R.id.onboarding_template_details_action

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These key strings must match the names the details destination reads, including
        // imageResId, which carries the detail image.
        result.putInt("titleResId", this.titleResId)
        result.putInt("descriptionResId", this.descriptionResId)
        result.putInt("imageResId", this.imageResId)
        result.putLong("templateId", this.templateId)
        result.putBoolean("isTemplateSet", this.isTemplateSet)
        // The label is stored as Parcelable or Serializable depending on its runtime class. An
        // enum takes the Serializable branch, and any other type makes reading the arguments
        // throw.
        if (Parcelable::class.java.isAssignableFrom(Label::class.java)) {
          result.putParcelable("metricsLabel", this.metricsLabel as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Label::class.java)) {
          result.putSerializable("metricsLabel", this.metricsLabel as Serializable)
        } else {
          throw UnsupportedOperationException(Label::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    public fun onboardingTemplateDetailsAction(
      @IntegerRes
      titleResId: Int,
      @IntegerRes
      descriptionResId: Int,
      @IntegerRes
      imageResId: Int,
      templateId: Long,
      isTemplateSet: Boolean,
      metricsLabel: Label
    ): NavDirections = OnboardingTemplateDetailsAction(titleResId, descriptionResId, imageResId,
        templateId, isTemplateSet, metricsLabel)
  }
}
