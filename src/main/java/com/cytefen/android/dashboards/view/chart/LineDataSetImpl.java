/*
 * Builds a line data set that keeps a separate unmodifiable list of the entries whose Y value is
 * given. X-based lookups briefly replace mValues with that list, run the base lookup, and then
 * restore it, so a lookup never lands on a missing point. Min and max use every entry for X but
 * only the entries with a given Y for the Y range.
 */
package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineDataSetImpl extends LineDataSet {
    public final List<Entry> m_notNullValues;

    public LineDataSetImpl(final List<Entry> values, final String label) {
        super(values, label);

        // The copy is read from mValues after the base constructor has filled it, and every entry
        // must carry PointExtraData.
        final ArrayList<Entry> valuesCopy = new ArrayList<>(mValues.size());

        for (Entry value : mValues) {
            final PointExtraData data = (PointExtraData) value.getData();
            if (!data.isYValueNotGiven()) {
                valuesCopy.add(value);
            }
        }

        valuesCopy.trimToSize();

        m_notNullValues = Collections.unmodifiableList(valuesCopy);
    }

    @Override
    public int getEntryIndex(final float xValue, final float closestToY,
                             final Rounding rounding) {
        // The index returned is a position in m_notNullValues, which differs from the position in
        // the full list once any earlier entry is missing.
        final List<Entry> tmpValues = this.mValues;
        this.mValues = m_notNullValues;

        final int result = super.getEntryIndex(xValue, closestToY, rounding);

        this.mValues = tmpValues;
        return result;
    }

    @Override
    public Entry getEntryForXValue(final float xValue, final float closestToY,
                                   final Rounding rounding) {
        final List<Entry> tmpValues = this.mValues;
        this.mValues = m_notNullValues;

        // The base lookup runs while mValues is still swapped, so the index matches the list
        // passed to get().
        final int entryIndex = super.getEntryIndex(xValue, closestToY, rounding);
        final Entry result = entryIndex > -1 ? this.mValues.get(entryIndex) : null;

        this.mValues = tmpValues;
        return result;
    }

    @Override
    public List<Entry> getEntriesForXValue(final float xValue) {
        final List<Entry> tmpValues = this.mValues;
        this.mValues = m_notNullValues;

        final List<Entry> result = super.getEntriesForXValue(xValue);

        this.mValues = tmpValues;
        return result;
    }

    public final boolean yDataIsNumericallyValid(final Entry e) {
        if (e.getData() instanceof PointExtraData) {
            final PointExtraData data = (PointExtraData) e.getData();
            return !data.isYValueNotGiven();
        }
        // Data of another type carries no such flag, so the value is treated as valid.
        return true;
    }

    @Override
    public void calcMinMax(Entry e) {

        if (e == null) {
            return;
        }

        calcMinMaxX(e);

        if (yDataIsNumericallyValid(e)) {
            calcMinMaxY(e);
        }
    }
}
