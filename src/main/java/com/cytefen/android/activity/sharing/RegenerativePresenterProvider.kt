/*
 * A function object that builds a new RegenerativeViewPresenter over the activity's container on
 * every invocation.
 */
package com.cytefen.android.activity.sharing

import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

internal class RegenerativePresenterProvider(private val activity: DisplaySharesActivity) : (() -> ViewControllerSwitcherBase.RegenerativeViewPresenter) {
    override fun invoke() = ViewControllerSwitcherBase.RegenerativeViewPresenter(activity._container)
}
