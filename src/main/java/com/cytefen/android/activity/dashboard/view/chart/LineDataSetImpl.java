/*
 * A line data set that also keeps a read-only list of only those entries that have a y value. Its
 * x-based lookups swap that list into mValues, call the base lookup and then put the full list
 * back, so they never return a point with a missing y. Access by index still sees every entry.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "rawtypes", "unchecked" })
final class LineDataSetImpl extends LineDataSet {

    private final List<Entry> m_notNullValues;

    LineDataSetImpl(List<Entry> values, String label) {
        super(values, label);

        // Collect the entries that have a y value.
        final ArrayList<Entry> notNullValues = new ArrayList<>(mValues.size());

        // Every entry is cast to PointExtraData, so values built without that data cannot be used
        // here.
        for (Entry value : mValues) {
            final PointExtraData extraData = (PointExtraData) value.getData();
            if (!extraData.isYValueNotGiven()) {
                notNullValues.add(value);
            }
        }

        notNullValues.trimToSize();
        m_notNullValues = Collections.unmodifiableList(notNullValues);
    }

    // The lookups below temporarily swap the values list so that only entries with a y value are searched.
    @Override
    public int getEntryIndex(float xValue, float yValue, Rounding rounding) {
        // The returned index counts positions in the filtered list, not in the full list of
        // entries.
        final List<Entry> originalReference = mValues;
        mValues = m_notNullValues;
        final int index = super.getEntryIndex(xValue, yValue, rounding);
        mValues = originalReference;
        return index;
    }

    @Override
    public Entry getEntryForXValue(float xValue, float yValue, Rounding rounding) {
        final List<Entry> originalReference = mValues;
        mValues = m_notNullValues;
        // The entry is read while the filtered list is still swapped in, so the index and the list
        // match.
        final int index = super.getEntryIndex(xValue, yValue, rounding);
        final Entry value;
        if (index > -1) {
            value = mValues.get(index);
        } else {
            value = null;
        }
        mValues = originalReference;
        return value;
    }

    @Override
    public List<Entry> getEntriesForXValue(float xValue) {
        final List<Entry> originalReference = mValues;
        mValues = m_notNullValues;
        // The base result is computed against the filtered list, so entries at this x with a
        // missing y are left out.
        final List<Entry> entries = super.getEntriesForXValue(xValue);
        mValues = originalReference;
        return entries;
    }

}
