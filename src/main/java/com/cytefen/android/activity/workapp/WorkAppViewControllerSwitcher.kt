/*
 * Tracks whether a controller presentation animation is running, and narrows restored state for
 * each controller before handing the switch to the overflow-menu switcher base. The animation
 * listener sets isAnimating on start and clears it on end, so the flag is only accurate while that
 * listener is attached to presentations.
 */
package com.cytefen.android.activity.workapp

import android.os.Bundle
import android.view.ViewGroup
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherWithOverflowMenu

/**
 * Subclasses the common ViewControllerSwitcherWithOverflowMenu, tracks whether a controller
 * animation is running, and hands each PersistentViewController only its own saved state bundle.
 */
class WorkAppViewControllerSwitcher(owner: CytefenActivity, private val _host: ViewControllerHost, private val _rootView: ViewGroup) : ViewControllerSwitcherWithOverflowMenu(owner, _host) {

    val installControllerAnimationListener: ViewControllerSwitcherBase.PresenterAnimationListener = object : ViewControllerSwitcherBase.PresenterAnimationListener {
        override fun onAnimationStart() {
            isAnimating = true
        }

        override fun onAnimationEnd() {
            isAnimating = false
        }
    }

    var isAnimating = false

    override fun switchTo(
        controller: ViewController,
        viewPresenter: ViewControllerSwitcherBase.ViewPresenter,
        savedInstanceState: Bundle?
    ) {
        var savedInstanceState = savedInstanceState
        // A PersistentViewController receives only the nested bundle stored under its persistence
        // id, or null when that key is absent; any other controller, or a switch with no saved
        // state, receives null.
        if (controller is PersistentViewController && savedInstanceState != null) {
            // Unwrap and propagate specific bundle to the PersistentViewController.
            savedInstanceState = savedInstanceState.getBundle(controller.getPersistenceId())
        } else {
            savedInstanceState = null
        }
        super.switchTo(controller, viewPresenter, savedInstanceState)
    }
}
