/*
 * Contract for a home navigation screen's view model: the sorted rows, an optional alphabet index,
 * the selected row with observers told the old and new row and index on each change, and an
 * empty-state value.
 */
package com.cytefen.android.activity.homenew.home.viewmodel;

import com.cytefen.android.widgets.sidealphabet.AlphabeticalIndex;

import java.util.List;

public interface INewHomeNavigationViewModel
{
    public String getTitle();

    public List<NewHomeItem> getItems();

    public AlphabeticalIndex<NewHomeItem> getAlphabeticalIndex();

    public void addObserver(Observer observer);

    public void removeObserver(Observer observer);

    void setSelectedItem(NewHomeDataItem item);

    public NewHomeDataItem getSelectedItem();

    interface Observer
    {
        void onSelectedItemChanged(NewHomeItem oldSelected, int oldSelectedIndex, NewHomeItem newSelected, int newSelectedIndex);
    }

    public EmptyState getEmptyState();
}
