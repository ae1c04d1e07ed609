package com.cytefen.android.widgets.sidealphabet;

import com.cytefen.smsheet.IndexedCollator;

import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps the items of a sorted list onto side-index labels: which labels have items, how many, and
 * the first item to scroll to for each.
 */
public final class AlphabeticalIndex<T>
{
    /** A convenience interface to provide index with a generic way of grouping by what we consider as "index identity" */
    public interface AlphabeticalIndexProvider<T>
    {
        int getGroupingIndex(T rowItem);
        /**
         * Must return a position in m_alphabeticalViewIndexLabels, already shifted by one when
         * hasEllipsisSymbol is true.
         */
        int getSymbolListIndex(T rowItem, boolean hasEllipsisSymbol);
        boolean isEllipsisGroupItem(T item);
        void onFirstInGroup(T rowItem);
        void setFirstInList(T rowItem, boolean isFirstInList);
    }

    /** Mapping between visible (side) alphabetical view index id and items counts within the index */
    private final TIntIntHashMap m_alphabeticalViewIndexToItemCount;

    /** Mapping between visible (side) alphabetical view index id and scroll to elements list index  */
    private final TIntObjectHashMap<T> m_indexToItem;

    /** List of dictionary labels provided by collator and formatted/extended to suite alphabetical view */
    private final String[] m_alphabeticalViewIndexLabels;

    /** If set to true, the first item belongs to an ellipsis group and a leading "..." symbol is included */
    private final boolean m_includeEllipsisSymbol;

    /** If set to true, items exist at the last collator label index, so that label is kept */
    private final boolean m_nonLatinItemsAvailable;
    /**
     * 1 when a leading "..." label is present, which moves every collator label one position
     * right; otherwise 0.
     */
    private final int m_firstIndexShift;

    /**
     * Side-index entry. A plain entry has a symbol. A merged entry has no symbol, holds the
     * skipped labels as a nested group and scrolls to the same item as the entry before it.
     */
    public static class IndexSymbol<T>
    {
        private final T m_scrollToItem;
        private String m_symbol;
        private ArrayList<IndexSymbol<T>> m_nestedGroup;
        private boolean m_isMerged;

        public T getScrollToItem() { return m_scrollToItem; }
        public String getSymbol() { return m_symbol; }
        public ArrayList<IndexSymbol<T>> getNestedGroup() { return m_nestedGroup; }
        public boolean isMerged() { return m_isMerged; }

        private IndexSymbol(T item)
        {
            m_scrollToItem = item;
        }

        private void setSymbol(String charSequence)
        {
            m_symbol = charSequence;
        }

        private void setNestedGroup(ArrayList<IndexSymbol<T>> nestedGroup)
        {
            m_nestedGroup = nestedGroup;
        }

        private void setMerged(boolean isMerged)
        {
            m_isMerged = isMerged;
        }
    }

    /**
     * Returns the internal array itself, so changes made by callers are seen by this index.
     */
    /**
     * The number of index labels that have at least one item.
     */
    public int getNonEmptyCount()
    {
        int count = 0;
        for (int itemCount : m_alphabeticalViewIndexToItemCount.values())
        {
            if (itemCount > 0)
            {
                ++count;
            }
        }
        return count;
    }

    public String[] getAlphabeticalViewLabels()
    {
        return m_alphabeticalViewIndexLabels;
    }

    /**
     * Creates a condensed alphabetical view.
     * Navigates along index positions and and scroll to elements.
     */
    public ArrayList<IndexSymbol> createSymbolRepresentation(int symbolHeight)
    {
        ArrayList<IndexSymbol> indexSymbols = new ArrayList<>();
        int[] indexPositions;
        boolean nestingChecked = true;

        // If every label fits, each one gets an entry. If only the used labels fit, just those are
        // shown. Otherwise labels are sampled and the gaps become merged entries.
        if (symbolHeight < m_alphabeticalViewIndexLabels.length )
        {
            if (symbolHeight < m_alphabeticalViewIndexToItemCount.size())
            {
                //Select and map a visible indexes, maintaining leading '#' and trailing label
                int maxIndexSlots = symbolHeight - (2 + m_firstIndexShift);
                // Example: 28 labels, no ellipsis, symbolHeight 12. maxIndexSlots is 10 and
                // sampling 1..26 gives 1, 7, 13, 19, 26. Positions become 0, 1, 7, 13, 19, 26, 27,
                // and the four gaps add four merged entries, 11 in all.
                int sampleRange = m_alphabeticalViewIndexLabels.length - 2;
                int rangeShift = 1 + m_firstIndexShift;
                // Represent nested item groups with a simple index-pool label distribution
                int[] rangedIndices = selectVisibleIndices(rangeShift, sampleRange, maxIndexSlots);
                indexPositions = new int[rangedIndices.length + rangeShift + 1];
                // Copied in after the leading positions set below; the last slot takes the final
                // label index.
                System.arraycopy(rangedIndices, 0, indexPositions, rangeShift, rangedIndices.length);

                //Set up first and last string index positions
                indexPositions[0] = 0;
                if (m_includeEllipsisSymbol)
                {
                    indexPositions[1] = 1;
                }
                indexPositions[indexPositions.length - 1] = m_alphabeticalViewIndexLabels.length - 1;
            }
            else
            {
                // If all used indexes fit within symbol height, represent only those, without merging
                int[] tmpIndices = Arrays.copyOf(m_alphabeticalViewIndexToItemCount.keys(), m_alphabeticalViewIndexToItemCount.size());
                Arrays.sort(tmpIndices);
                indexPositions = tmpIndices;

                // Used indices may jump here, but the jumps are not turned into merged entries.
                nestingChecked = false;
            }
        }
        else
        {
            // If all labels fit within symbol height, represent every label
            indexPositions = new int[m_alphabeticalViewIndexLabels.length];
            for (int idx = 0; idx < m_alphabeticalViewIndexLabels.length; idx++)
            {
                indexPositions[idx] = idx;
            }
        }

        for (int vIdx = 0; vIdx < indexPositions.length; vIdx++)
        {
            int indexPosition = indexPositions[vIdx];

            IndexSymbol slot = new IndexSymbol<>(getScrollToItem(indexPosition));
            slot.setSymbol(m_alphabeticalViewIndexLabels[indexPosition]);
            indexSymbols.add(slot);

            // A jump of more than one position adds a merged entry holding every skipped label,
            // e.g. going from 1 to 7 nests labels 2 to 6.
            if (nestingChecked && vIdx != indexPositions.length-1 && indexPositions[vIdx + 1] - indexPositions[vIdx] > 1)
            {
                IndexSymbol mergedGroupReference = new IndexSymbol<>(getScrollToItem(indexPosition));
                indexSymbols.add(mergedGroupReference);

                mergedGroupReference.setMerged(true);
                mergedGroupReference.setNestedGroup(new ArrayList<>());
                for (int start = indexPosition + 1, end = indexPositions[vIdx + 1]; start < end; start++)
                {
                    IndexSymbol mergedSlot = new IndexSymbol<>(getScrollToItem(start));
                    mergedSlot.setSymbol(m_alphabeticalViewIndexLabels[start]);
                    mergedGroupReference.getNestedGroup().add(mergedSlot);
                }
            }
        }
        return indexSymbols;
    }

    /**
     * Creates a user-friendly index based on the items and {@link IndexedCollator#getIndexLabels()} provided labels
     * @param adapterItemsCollection A collection of adapter items
     * @param collator A collator providing the index labels
     * @param indexProvider An alphabetical index provider employed to provide varied access to index data
     */
    public AlphabeticalIndex(List<T> adapterItemsCollection, IndexedCollator collator, AlphabeticalIndexProvider<T> indexProvider)
    {
        boolean includeEllipsisSymbol = !adapterItemsCollection.isEmpty() && indexProvider.isEllipsisGroupItem(adapterItemsCollection.get(0));
        m_includeEllipsisSymbol = includeEllipsisSymbol;
        m_firstIndexShift = includeEllipsisSymbol ? 1 : 0;
        m_alphabeticalViewIndexToItemCount = new TIntIntHashMap();
        m_indexToItem = new TIntObjectHashMap<>();

        // Starting at -1 makes the first item begin both a group and an index entry, as long as
        // the provider never returns -1.
        int groupingIndex = -1;
        int symbolListIndex = -1;
        for (int listIndex = 0; listIndex < adapterItemsCollection.size(); listIndex++)
        {
            T adapterItem = adapterItemsCollection.get(listIndex);

            int rowGroupingIndex = indexProvider.getGroupingIndex(adapterItem);
            int rowIndex = indexProvider.getSymbolListIndex(adapterItem, includeEllipsisSymbol);

            // New group item
            if (rowGroupingIndex != groupingIndex)
            {
                indexProvider.onFirstInGroup(adapterItem);
                groupingIndex = rowGroupingIndex;
            }

            // New alpha index item (for alphabetical view mapping)
            if (rowIndex != symbolListIndex)
            {
                // Items with equal symbol indices must be adjacent. Returning to an earlier index
                // restarts its count at 1 and replaces its scroll-to item.
                m_alphabeticalViewIndexToItemCount.put(rowIndex, 1);
                m_indexToItem.put(rowIndex, adapterItem);

                symbolListIndex = rowIndex;
            }
            // Existing adapter alpha index item
            else
            {
                m_alphabeticalViewIndexToItemCount.adjustValue(rowIndex, 1);
            }

            indexProvider.setFirstInList(adapterItem, listIndex == 0);
        }

        // The last collator label is only kept when items exist at its index (shifted by the optional ellipsis symbol)
        int lastLabelIndex = (collator.getIndexLabels().length - 1) + m_firstIndexShift;
        // Trove returns 0 for a missing key, so a label without items reads as 0. With 28 collator
        // labels and an ellipsis, index 28 is checked.
        m_nonLatinItemsAvailable = m_alphabeticalViewIndexToItemCount.get(lastLabelIndex) > 0;
        // createLabels reads m_includeEllipsisSymbol and m_nonLatinItemsAvailable, so both must be
        // set first.
        m_alphabeticalViewIndexLabels = createLabels(collator);
    }

    /**
     * A label without items scrolls to the first item of the next used label, or to the last used
     * label's item when it lies past them all. The keys are re-sorted on every call.
     */
    private T getScrollToItem(int indexPosition)
    {
        // Sorted array of used index values, used to map indices to items
        int[] uniqueConsecutiveIndexValues = m_indexToItem.keys();
        Arrays.sort(uniqueConsecutiveIndexValues);

        int rowItemIdx = Arrays.binarySearch(uniqueConsecutiveIndexValues, indexPosition);
        if (rowItemIdx < 0)
        {
            // Not found: pick the item at the next used index, or the last one if beyond the range
            if (uniqueConsecutiveIndexValues.length == 0)
            {
                return null;
            }
            int negativeIdx = -(rowItemIdx+1);
            return (negativeIdx == uniqueConsecutiveIndexValues.length) ?
                    m_indexToItem.get(uniqueConsecutiveIndexValues[uniqueConsecutiveIndexValues.length - 1]) :
                    m_indexToItem.get(uniqueConsecutiveIndexValues[negativeIdx]);
        }
        else
        {
            return m_indexToItem.get(uniqueConsecutiveIndexValues[rowItemIdx]);
        }
    }

    /**
     * Selects a range of visible indices within specified bounds, distributing selection linearly
     * @param startIdx Start of the range
     * @param endIdx End of the range
     * @param targetSampleCount target sample count
     * @return An ordered array of indices between {@code startIdx} and {@code endIdx}
     */
    private static int[] selectVisibleIndices(final int startIdx, final int endIdx, final int targetSampleCount)
    {
        // Only half the slots get sampled labels, because each gap after a label takes a slot for
        // its merged entry. Example: 1..26 with 5 samples gives step 6.25 and indices 1, 7, 13,
        // 19, 26.
        int visibleSampleCount = (int) Math.ceil((double)targetSampleCount / 2);
        float step = (float)(endIdx - startIdx) / (visibleSampleCount - 1);
        ArrayList<Integer> results = new ArrayList<>(visibleSampleCount);

        // Select visible indexes from all group labels distributed evenly
        for (int idx = 0; idx < visibleSampleCount; idx++)
        {
            int guessedIdx = startIdx + (int) (idx * step);

            // Fill a single-index gap
            if (idx > 0 && guessedIdx - results.get(results.size() - 1) == 2)
            {
                // A gap of exactly two is filled with the missing label, which takes the same one
                // slot a merged entry would.
                int missingIdx = guessedIdx - 1;
                results.add(missingIdx);
            }
            results.add(guessedIdx);
        }

        return listToArray(results);
    }

    /** Converts list to static array */
    private static int[] listToArray(ArrayList<Integer> collection)
    {
        int[] result = new int[collection.size()];
        for (int idx=0, len = result.length; idx < len; idx++)
        {
            result[idx] = collection.get(idx);
        }

        return result;
    }

    /** Create formatted and filtered labels specifically for alphabetical status bar */
    private String[] createLabels(IndexedCollator collator)
    {
        ArrayList<String> labels = new ArrayList<>(Arrays.asList(collator.getIndexLabels()));
        // The first collator label always shows as "#"; the collator must supply at least one
        // label.
        labels.set(0, "#");
        // With an ellipsis, "..." goes in front. The last label is dropped when no item sits at
        // it, so 28 collator labels can give 27, 28 or 29 labels.
        if (m_includeEllipsisSymbol)
        {
            labels.add(0, "...");
        }
        if (!m_nonLatinItemsAvailable)
        {
            labels.remove(labels.size() - 1);
        }
        return labels.toArray(new String[labels.size()]);
    }
}
