package com.cytefen.android.repositories.search

import com.cytefen.android.framework.model.CytefenItemType

/**
 * ROW, COMMENT_THREAD, ATTACHMENT and SUMMARY_FIELD are included, while FORM is not.
 */
val ALL_FILTERS = listOf(
    CytefenItemType.SHEET,
    CytefenItemType.REPORT,
    CytefenItemType.DASHBOARD,
    CytefenItemType.USER_TEMPLATE,
    CytefenItemType.WORKSPACE,
    CytefenItemType.FOLDER,
    CytefenItemType.ROW,
    CytefenItemType.COMMENT_THREAD,
    CytefenItemType.ATTACHMENT,
    CytefenItemType.SUMMARY_FIELD,
)

/**
 * These objectType strings are exact, case-sensitive matches.
 */
val PROOF_OBJECT_TYPES = setOf("proof-attachment", "proof-discussion")

/**
 * FORM appears here but not in ALL_FILTERS.
 */
val FAVORITE_TYPES = listOf(
    CytefenItemType.DASHBOARD,
    CytefenItemType.FORM,
    CytefenItemType.REPORT,
    CytefenItemType.SHEET,
    CytefenItemType.USER_TEMPLATE,
    CytefenItemType.FOLDER,
    CytefenItemType.WORKSPACE,
)
