package com.cytefen.android.activity.sheet.view.mobile

/**
 * The idle state with no cell under edit. Edits, refreshes and row actions start from here.
 */
interface ViewState : State
