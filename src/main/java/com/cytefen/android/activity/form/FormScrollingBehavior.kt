package com.cytefen.android.activity.form

import android.content.Context
import com.google.android.material.appbar.AppBarLayout

/**
 * The scrolling behavior of the form's container while the form itself shows: the container sits
 * below the app bar and scrolls it.
 */
class FormScrollingBehavior(context: Context) : AppBarLayout.ScrollingViewBehavior(context, null)
