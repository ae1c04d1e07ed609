package com.cytefen.android.framework.model

/**
 * Each permission is identified by a single char value, separate from the enum name.
 */
enum class AuthZPermission(val char: Char) {
    /**
     * Letters are case-sensitive, so 'R' and 'r' are different permissions.
     */
    READ_ROW('R'),
    UPDATE_ROW('W'),
    READ_COLUMN('r'),
    UPDATE_COLUMN('w'),
    SHARE('s'),
    UPDATE_COLUMN_HEADER('h'),
    COMMENT('c'),
    ADMIN('a'),
    VIEW('v'),
    CREATE_ITEMS('C'),
    MODIFY_PERMISSIONS('m'),
    RENAME('n'),
    DELETE_ITEMS('d');

    companion object {
        /**
         * Parse a char string value to [AuthZPermission]
         *
         * Passing a string that does not match any `char` value above will result in a `null` value (which is fine)
         *
         * @return the matching [AuthZPermission], or null if there is no match
         */
        fun of(char: String) = values().firstOrNull { char == it.char.toString() }

        /** Every permission, for an item whose access is not restricted. */
        fun all() = values().toList()
    }
}

/**
 * Unknown strings become null entries instead of being dropped, so the result keeps the input's
 * size and order.
 */
fun List<String>.toPermissionsList(): List<AuthZPermission?> {
    return this.map { value -> AuthZPermission.of(value) }.toList()
}
