/*
 * Slides a child view up from below the parent over the form, and slides it back down to remove
 * it. The form's root view is hidden once the child fully covers it. The uninstall listener is
 * called only after the slide-out ends and the view is detached.
 */
package com.cytefen.android.activity.form

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

private class ChildViewPresenter(private val parentView: ViewGroup, private val controller: FormFieldsController) : ViewControllerSwitcherBase.ViewPresenter {

    override fun getParentViewGroup(): ViewGroup {
        return parentView
    }

    override fun installView(view: View, viewToReplace: View?) {
        parentView.addView(view)

        // Setting y to the parent's height shifts the view's translation so it starts below the
        // visible area. Animating translationY to 0 then returns it to its laid-out place.
        view.y = parentView.height.toFloat()

        view.animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .translationY(0f)
            .withEndAction {
                controller.nativeForm.rootView.visibility = View.GONE
            }
    }

    override fun uninstallView(view: View, viewBelow: View?, listener: ViewControllerSwitcherBase.UninstallViewListener) {
        // The form is shown again before the slide-out, so it is visible beneath the departing
        // view.
        controller.nativeForm.rootView.visibility = View.VISIBLE

        view.animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .translationY(view.height.toFloat())
            .withEndAction {
                parentView.removeView(view)
                listener.onDone()
            }
    }
}

/**
 * The presenter that slides a child controller's view (location, barcode capture) over the form.
 */
internal fun installChildControllerCallback(parentView: ViewGroup, controller: FormFieldsController): ViewControllerSwitcherBase.ViewPresenter =
    ChildViewPresenter(parentView, controller)
