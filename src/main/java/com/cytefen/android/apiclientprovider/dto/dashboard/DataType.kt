/*
 * Enumerates eleven data type constants, listed in alphabetical order of their names.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard

public enum class DataType {
    ABSTRACT_DATETIME,
    CHECKBOX,
    CONTACT_LIST,
    DATE,
    DATETIME,
    DURATION,
    MULTI_CONTACT_LIST,
    MULTI_PICKLIST,
    PICKLIST,
    PREDECESSOR,
    TEXT_NUMBER
}
