package com.cytefen.android.activity.sheet.view.mobile.bottomsheet

/**
 * Represents the view for a modal bottom sheet dialog.
 */
interface MobileViewModal {

    /**
     * Dismisses the dialog, marking the dismissal as silent.
     */
    fun dismissSilently()

    /**
     * Delegates the config changed event to show the dialog in the correct position according to the orientation.
     */
    fun onConfigChanged()

    /**
     * Shows the modal bottom sheet dialog with pre-configured appearance and properties.
     */
    fun show()
}
