/*
 * Builds a row of two centred text tabs in code and keeps one of them selected. create fills the
 * row and marks the first selection through select, which sets the selected state without calling
 * the listener. Taps and setSelectedTab go through setSelectedTab, which calls the listener only
 * when the tab changes. Tab names and content descriptions are set afterwards by tab id.
 */
package com.cytefen.android.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older home's action-bar tabs (the notification centre's Notifications / Requests): a row of
 * text tabs built in code, one selected at a time. Selecting a tab, by a tap or by
 * {@link #setSelectedTab(int)}, tells the listener.
 */
public final class NewHomeActionBarButtons extends LinearLayout {

    public interface Listener {
        void onTabSelected(int tabId);
    }

    private static final int TAB_COUNT = 2;

    private final TextView[] m_tabs = new TextView[TAB_COUNT];
    private final Listener m_listener;
    private int m_selectedTab = -1;

    public static NewHomeActionBarButtons create(Context context, Listener listener, int selectedTab) {
        final NewHomeActionBarButtons buttons = new NewHomeActionBarButtons(context, listener);
        buttons.select(selectedTab);
        return buttons;
    }

    private NewHomeActionBarButtons(Context context, Listener listener) {
        super(context);
        m_listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < TAB_COUNT; ++i) {
            final int tabId = i;
            final TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> setSelectedTab(tabId));
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            m_tabs[i] = tab;
        }
    }

    public void setTabName(int tabId, String name) {
        m_tabs[tabId].setText(name);
    }

    public void setTabContentDescription(int tabId, String description) {
        m_tabs[tabId].setContentDescription(description);
    }

    /**
     * Tapping the tab that is already selected does nothing, so the listener hears each change
     * once.
     */
    public void setSelectedTab(int tabId) {
        if (tabId != m_selectedTab) {
            select(tabId);
            m_listener.onTabSelected(tabId);
        }
    }

    /**
     * An id outside 0 and 1 leaves every tab unselected rather than failing, while setTabName and
     * setTabContentDescription index m_tabs directly and throw.
     */
    private void select(int tabId) {
        m_selectedTab = tabId;
        for (int i = 0; i < TAB_COUNT; ++i) {
            m_tabs[i].setSelected(i == tabId);
        }
    }
}
