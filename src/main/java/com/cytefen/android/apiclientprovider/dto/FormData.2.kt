package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormData(
    private val name: String?,
    private val description: String?,
    private val richTitle: String?,
    private val richDescription: String?
) {
    // visible is false for components that are hidden on the form
    sealed class Component(
        private val visible: Boolean
    ) {
        abstract val key: String

        /**
         * Subclasses override this with a nullable list, so callers may still get null.
         */
        open val logic: List<Logic>? = emptyList()

        @JsonClass(generateAdapter = true)
        data class Heading(
            override val key: String = "",
            val hidden: Boolean = false,
            val title: String?,
            val description: String?,
            val richTitle: String?,
            val richDescription: String?,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        @JsonClass(generateAdapter = true)
        data class Date(
            override val key: String,
            val hidden: Boolean = false,
            val defaultValue: DefaultValue?,
            val required: Boolean = false,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val validateField: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        @JsonClass(generateAdapter = true)
        data class FileUpload(
            override val key: String,
            val label: String?,
            val description: String?,
            val richDescription: String?,
            val required: Boolean = false,
            val maxFileSize: Long?,
            val maxFileCount: Int?,
            override val logic: List<Logic>?
        ) : Component(true)

        @JsonClass(generateAdapter = true)
        data class EmailReceipt(
            override val key: String = "",
            val hidden: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        @JsonClass(generateAdapter = true)
        data class Divider(
            override val key: String = "",
            val hidden: Boolean = false,
            override val logic: List<Logic>?
        ) : Component(!hidden)

        @JsonClass(generateAdapter = true)
        class Logic(
            val type: LogicType,
            @Json(name = "predicate") val rule: Rule.OperatorRule?
        ) {
            enum class LogicType {
                /**
                 * The wire names differ from the enum constants; renaming a constant keeps parsing
                 * intact.
                 */
                @Json(name = "HIDE_COMPONENT")
                Hide,

                @Json(name = "SHOW_COMPONENT")
                Show
            }

            fun isValid(): Boolean {
                // A missing rule makes the logic invalid; only a present rule that reports itself
                // valid passes.
                return rule?.isValid() == true
            }

            fun isEmpty(): Boolean {
                // A missing rule counts as empty, so a logic entry without a predicate reads as
                // empty rather than non-empty.
                return rule?.isEmpty() != false
            }
        }
    }

}
