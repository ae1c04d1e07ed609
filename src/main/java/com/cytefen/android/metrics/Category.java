package com.cytefen.android.metrics;

/**
 * getValue() gives the reported string, which differs from name().
 */
public enum Category
{
    UI_ACTION("ui_action");
    public final String m_value;

    Category(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }
}
