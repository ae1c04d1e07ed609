package com.cytefen.android.activity.homenew.home.viewmodel

import android.content.Context
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.HomeItem
import com.cytefen.android.model.WorkAppHomeItem
import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex
import com.cytefen.smsheet.IndexedCollator
import java.util.Collections

/**
 * ViewModel for workapps folder
 */
class NewHomeWorkAppsViewModel
/**
 * NewHomeWorkAppsViewModel
 *
 * @param items         The items in the folder
 * @param _title        Title for this folder
 * @param collator      Indexed collator
 */(
    items: Iterable<HomeItem>,
    private val _title: String,
    collator: IndexedCollator,
    context: Context,
    filter: ViewModelFilter
) : NewHomeBaseViewModel() {
    // Null whenever any items are shown; otherwise it picks the empty message.
    private val _emptyState: EmptyState?
    private val _items = ArrayList<NewHomeItem>()

    init {
        val fListItem = items

        // Create items
        for (homeItem in fListItem) {
            // Only WorkAppHomeItem entries are kept; every other item is dropped.
            if (homeItem is WorkAppHomeItem) {
                if (filter.isActive) {

                    // count the matching children; items that are not containers are passed as null
                    val childCount = ViewModelUtils.childCount(homeItem as? HomeContainer, filter)
                    // While a filter is active, work apps with no matching children are hidden,
                    // and the rest show the match count as a subtitle.
                    if (childCount == 0) {
                        continue
                    }

                    _items.add(
                        NewHomeDataItem(
                            homeItem,
                            collator,
                            ViewModelUtils.getChildCountSubtitle(context, childCount)
                        )
                    )

                } else {
                    // With no filter active, items get no subtitle.
                    _items.add(
                        NewHomeDataItem(
                            homeItem,
                            collator,
                            null
                        )
                    )
                }
            }
        }

        // Sorted once here with the shared home-list comparator; _items does not change after
        // construction.
        Collections.sort(_items, NewHomeBaseViewModel.s_homeListComparator)

        _emptyState = when {
            // Emptiness is judged on the items that are actually shown.
            _items.isNotEmpty() -> {
                // not empty
                null
            }
            filter.isActive -> {
                EmptyState.EmptyFilteredOut()
            }
            else -> {
                EmptyState.EmptyFolder()
            }
        }
    }

    override fun getItems() : List<NewHomeItem> {
        // A read-only view of _items, not a copy.
        return Collections.unmodifiableList(_items)
    }

    override fun getTitle(): String = _title

    override fun getEmptyState(): EmptyState? = _emptyState

    // This folder has no side alphabet.
    override fun getAlphabeticalIndex(): AlphabeticalIndex<NewHomeItem>? = null

}
