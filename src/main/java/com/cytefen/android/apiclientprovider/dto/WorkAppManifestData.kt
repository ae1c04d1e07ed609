/*
 * Declares a top-level Long constant with the value zero.
 */
package com.cytefen.android.apiclientprovider.dto

const val PORTFOLIO_PROJECTS_PAGE_CONTENT_ID: Long = 0
