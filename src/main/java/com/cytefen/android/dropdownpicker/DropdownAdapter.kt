/*
 * Combines ListAdapter and Filterable into one type that dropdown adapters implement.
 */
package com.cytefen.android.dropdownpicker

import android.widget.Filterable
import android.widget.ListAdapter

interface DropdownAdapter : ListAdapter, Filterable
