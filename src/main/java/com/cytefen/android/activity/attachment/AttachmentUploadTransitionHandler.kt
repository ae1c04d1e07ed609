/*
 * Whenever accessory views are refreshed, this presenter ends any open action mode and rebuilds
 * the activity's action bar.
 */
package com.cytefen.android.activity.attachment

import android.view.ViewGroup

import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase

class AttachmentUploadTransitionHandler(private val activity: AttachmentListActivity, rootView: ViewGroup) :
    ViewControllerSwitcherBase.RegenerativeSlidingViewPresenter(rootView, null) {

    override fun invalidateAccessoryViews() {
        activity.actionMode?.finish()
        activity.initActionBar(activity.supportActionBar)
    }
}
