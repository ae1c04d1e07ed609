/*
 * Chart title: a location parsed once at construction via Location.instanceOf, plus the styled
 * text kept as given.
 */
package com.cytefen.android.model.widgets.chart;

import com.cytefen.android.model.widgets.Widget;

public final class Title {
    private final Location m_location;
    private final Widget.StyledText m_title;

    public Title(String location, Widget.StyledText titleText) {
        m_location = Location.instanceOf(location);
        m_title = titleText;
    }

    public Location getLocation() {
        return m_location;
    }

    public Widget.StyledText getValue() {
        return m_title;
    }
}
