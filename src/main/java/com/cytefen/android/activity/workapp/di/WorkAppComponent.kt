/*
 * Dagger subcomponent for one work app: its factory binds the manifest, session, nullable starting
 * intent and resources, and pageComponent() hands out the factory for per-page child components
 * that can inject those bindings.
 */
package com.cytefen.android.activity.workapp.di

import android.content.Intent
import android.content.res.Resources
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.model.Session
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent
abstract class WorkAppComponent {

    internal abstract fun pageComponent(): WorkAppPageComponent.Factory

    @Subcomponent.Factory
    interface Factory {

        fun create(
            @BindsInstance manifest: WorkAppData.Manifest,
            @BindsInstance session: Session,
            @BindsInstance startingIntent: Intent?,
            @BindsInstance resources: Resources
        ): WorkAppComponent
    }
}
