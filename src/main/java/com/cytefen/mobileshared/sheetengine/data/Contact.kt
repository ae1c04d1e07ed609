package com.cytefen.mobileshared.sheetengine.data

/**
 * A contact
 */
class Contact(val email: String, val name: String? = null) {

    /**
     * The name displayed in the UI
     */
    val displayName = if (name != null && name.isNotEmpty()) {
        // An empty name is treated like no name, so the email is shown.
        name
    } else {
        email
    }

    /**
     * Create an external format representation of this contact
     *
     * @param type The type of external format
     *
     * @return A string in the correct format
     */
    fun createExternalFormat(type: ContactExternalFormatType): String {
        // With no name the result is the bare email, even for INTERCHANGE, so no angle brackets
        // are added.
        if (name.isNullOrEmpty()) {
            return email
        }

        val stringBuilder = StringBuilder()
        var needsToBeEscaped = false
        // Separators and angle brackets force quoting, and quotes and backslashes also get a
        // backslash. For example, Doe, Jo in INTERCHANGE becomes "Doe, Jo" <email>.
        for (c in name) {
            when (c) {
                ',',
                ';',
                '\t',
                '\n',
                '<',
                '>' -> needsToBeEscaped = true

                '"',
                '\\' -> {
                    needsToBeEscaped = true
                    // prepend a slash for escaping double quotes and backslashes
                    stringBuilder.append('\\')
                }

                else -> {
                    // Do nothing
                }
            }
            stringBuilder.append(c)
        }
        if (needsToBeEscaped) {
            // Quotes wrap the whole name only after the scan, since any character can trigger
            // them.
            stringBuilder.insert(0, '"')
            stringBuilder.append('"')
        }
        if (type == ContactExternalFormatType.INTERCHANGE) {
            stringBuilder.append(' ')
            stringBuilder.append('<')
            stringBuilder.append(email)
            stringBuilder.append('>')
        }
        return stringBuilder.toString()
    }

    /**
     * Returns whether this is the current user
     */
    fun isCurrentUser() = this === currentUser

    /**
     * Equality and hash use only the email, so contacts that differ only by name are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Contact) {
            this.email == other.email
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return email.hashCode()
    }

    override fun toString(): String {
        return "Contact(email=$email, name=$name)"
    }

    /**
     * currentUser is matched by identity, so a parsed Contact("_") is equal to it but is not the
     * current user.
     */
    companion object {

        /**
         * Map of email to image ID for currently known contacts
         */
        internal val emailToImageIdMap = mutableMapOf<String, String>()

        /**
         * Instance representing current user
         */
        val currentUser = Contact("_")
    }
}
