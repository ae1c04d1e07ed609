package com.cytefen.android.activity.sheet.view.mobile

/**
 * State for a sheet view that was opened for a sheet which can't be accessed.
 */
class IllegalAccessStateImpl : StateImpl(), IllegalAccessState {

    override fun start(): StateImpl {
        // Return to the normal view state
        return ViewStateImpl()
    }
}
