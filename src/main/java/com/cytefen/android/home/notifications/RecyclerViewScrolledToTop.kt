package com.cytefen.android.home.notifications

import androidx.recyclerview.widget.RecyclerView

/**
 * True when the list cannot scroll further up, so its first row shows in full.
 */
internal val RecyclerView.isScrolledToTop: Boolean
    get() = !canScrollVertically(-1)
