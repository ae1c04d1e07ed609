/*
 * Assigns the environment settings field on a GridController that has already been built. The
 * factory calls this right after construction.
 */
package com.cytefen.android.activity.sheet.view.grid;

import com.cytefen.android.framework.providers.EnvironmentSettingsProvider;

public final class GridController_MembersInjector
{
    public static void injectM_environmentSettingsProvider(GridController instance,
            EnvironmentSettingsProvider m_environmentSettingsProvider)
    {
        instance.m_environmentSettingsProvider = m_environmentSettingsProvider;
    }
}
