/*
 * Holds the typed navigation arguments for the template details screen and rebuilds them from a
 * Bundle. fromBundle reads the six keys in declaration order. Because no argument has a default,
 * it throws IllegalArgumentException at the first missing key. The resulting instance is what
 * navArgs() hands to the fragment.
 */
package com.cytefen.android.onboarding

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.cytefen.android.metrics.Label
import java.io.Serializable

/**
 * The three resource ids are passed straight to setText and setImageResource, so they must be
 * valid string and drawable ids; templateId goes to both creation calls and to the preferred-view
 * lookup.
 */
data class OnboardingTemplateDetailsFragmentArgs(
        val titleResId: Int,
        val descriptionResId: Int,
        val imageResId: Int,
        val templateId: Long,
        val isTemplateSet: Boolean,
        val metricsLabel: Label
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OnboardingTemplateDetailsFragmentArgs {
            // Setting the class loader lets the bundle unparcel the custom Label type, which the
            // default loader may not resolve.
            bundle.classLoader = OnboardingTemplateDetailsFragmentArgs::class.java.classLoader
            val __titleResId : Int
            if (bundle.containsKey("titleResId")) {
                // Only the key's presence is checked; getInt returns 0 rather than throwing if the
                // stored value has another type.
                __titleResId = bundle.getInt("titleResId")
            } else {
                throw IllegalArgumentException("Required argument \"titleResId\" is missing and does not have an android:defaultValue")
            }
            val __descriptionResId : Int
            if (bundle.containsKey("descriptionResId")) {
                __descriptionResId = bundle.getInt("descriptionResId")
            } else {
                throw IllegalArgumentException("Required argument \"descriptionResId\" is missing and does not have an android:defaultValue")
            }
            val __imageResId : Int
            if (bundle.containsKey("imageResId")) {
                __imageResId = bundle.getInt("imageResId")
            } else {
                throw IllegalArgumentException("Required argument \"imageResId\" is missing and does not have an android:defaultValue")
            }
            val __templateId : Long
            if (bundle.containsKey("templateId")) {
                __templateId = bundle.getLong("templateId")
            } else {
                throw IllegalArgumentException("Required argument \"templateId\" is missing and does not have an android:defaultValue")
            }
            val __isTemplateSet : Boolean
            if (bundle.containsKey("isTemplateSet")) {
                __isTemplateSet = bundle.getBoolean("isTemplateSet")
            } else {
                throw IllegalArgumentException("Required argument \"isTemplateSet\" is missing and does not have an android:defaultValue")
            }
            val __metricsLabel : Label?
            if (bundle.containsKey("metricsLabel")) {
                // Label must be Parcelable or Serializable to be read from the bundle. The test is
                // on the class, not the value, so it gives the same result for every bundle, and
                // enums pass because every Java enum is Serializable.
                if (Parcelable::class.java.isAssignableFrom(Label::class.java) ||
                        Serializable::class.java.isAssignableFrom(Label::class.java)) {
                    __metricsLabel = bundle.get("metricsLabel") as Label?
                } else {
                    throw UnsupportedOperationException(Label::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected separately from a missing key,
                // which keeps metricsLabel non-null for the constructor.
                if (__metricsLabel == null) {
                    throw IllegalArgumentException("Argument \"metricsLabel\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"metricsLabel\" is missing and does not have an android:defaultValue")
            }
            // Arguments follow the constructor order; the null check above smart-casts the
            // nullable local so it can be passed as Label.
            return OnboardingTemplateDetailsFragmentArgs(__titleResId, __descriptionResId,
                    __imageResId, __templateId, __isTemplateSet, __metricsLabel)
        }
    }
}
