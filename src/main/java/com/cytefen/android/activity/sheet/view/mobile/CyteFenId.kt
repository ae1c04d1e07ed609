package com.cytefen.android.activity.sheet.view.mobile

/**
 * The server id of a row that a list-action view acts on, as the state machine hands it on.
 */
typealias CyteFenId = Long
