/*
 * Describes a navigate-to-link interaction by its url and Target, where Target.parse maps a raw
 * string to an enum value. equals and hashCode consider only url and target, so instances with
 * different ids compare equal and hash alike.
 */
package apptentive.com.android.feedback.link

import apptentive.com.android.feedback.engagement.interactions.Interaction
import apptentive.com.android.feedback.engagement.interactions.InteractionType

internal class NavigateToLinkInteraction(
    id: String,
    val url: String,
    val target: Target
) : Interaction(id, InteractionType.navigateToLink) {

    enum class Target {
        new, self;

        companion object {
            fun parse(value: String?): Target {
                return try {
                    // Null falls back to new, and valueOf throws for any name that is not exactly
                    // new or self, which the catch also turns into new.
                    value?.let { valueOf(it) } ?: new
                } catch (e: Exception) { // invalid value for enum
                    new
                }
            }
        }
    }

    override fun toString(): String =
        "${this::class.java.simpleName}(id=$id, url=\"$url\", target=$target)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigateToLinkInteraction) return false
        if (url != other.url) return false
        if (target != other.target) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + target.hashCode()
        return result
    }
}
