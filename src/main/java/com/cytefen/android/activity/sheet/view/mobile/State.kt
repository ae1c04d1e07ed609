package com.cytefen.android.activity.sheet.view.mobile

/**
 * Base interface of the sheet view states.
 */
internal interface State
