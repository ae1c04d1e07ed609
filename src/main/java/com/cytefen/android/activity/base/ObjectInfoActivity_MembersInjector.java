/*
 * Assigns a LocalSettingsRepository to an ObjectInfoActivity's public field;
 * ObjectInfoActivity.onCreate throws if that field is still null.
 */
package com.cytefen.android.activity.base;

import com.cytefen.android.model.Locatable;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;

public final class ObjectInfoActivity_MembersInjector<T extends Locatable> {
    public static <T extends Locatable> void injectM_localSettingsRepository(final ObjectInfoActivity<T> instance,
            final LocalSettingsRepository repository) {
        instance.m_localSettingsRepository = repository;
    }
}
