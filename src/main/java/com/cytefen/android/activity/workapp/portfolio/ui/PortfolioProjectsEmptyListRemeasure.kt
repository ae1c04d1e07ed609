package com.cytefen.android.activity.workapp.portfolio.ui

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl

/**
 * Usable anywhere a () -> Unit callback is expected.
 */
internal class PortfolioProjectsEmptyListRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl
) : () -> Unit {

    override fun invoke() {
        // Flipping the requester state forces the layout to be measured again
        remeasureRequesterState.value = !remeasureRequesterState.value
        // Marks the constraint set dirty so the next measure re-applies constraints.
        constraintSet.knownDirty = true
    }

}
