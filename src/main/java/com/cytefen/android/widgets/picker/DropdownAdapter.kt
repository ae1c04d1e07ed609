package com.cytefen.android.widgets.picker

import android.widget.Filterable
import android.widget.ListAdapter

/**
 * A dropdown adapter is an adapter that can be used to create a custom auto complete view.
 */
interface DropdownAdapter : ListAdapter, Filterable
