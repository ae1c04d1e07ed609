package com.cytefen.android.activity.form

import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

/**
 * Presents the form controller's child controllers (the fields, the confirmation page) in its
 * container, each view replacing the one before.
 */
typealias ChildContainer = ViewControllerSwitcherBase.RegenerativeViewPresenter
