/*
 * Builds the shared dependency graph. initKoin starts the global Koin context from the caller's
 * modules together with platformModule and sharedModule. sharedModule registers singletons that
 * are created on first request, frozen, and handed out under their interface types.
 */
package com.cytefen.mobileshared

import co.touchlab.stately.freeze
import com.cytefen.mobileshared.conversations.ConversationsURLParsing
import com.cytefen.mobileshared.conversations.ConversationsURLParsingImpl
import com.cytefen.mobileshared.featureFlags.FeatureFlagsManager
import com.cytefen.mobileshared.featureFlags.FeatureFlagsManagerImpl
import com.cytefen.mobileshared.version.AppVersionInfo
import com.cytefen.mobileshared.version.AppVersionInfoImpl
import com.cytefen.mobileshared.workApps.WorkAppsSelectionHelper
import com.cytefen.mobileshared.workApps.WorkAppsSelectionHelperImpl
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Starts Koin with the given app modules plus the platform and shared modules.
 */
fun initKoin(vararg appModule: Module): KoinApplication {
    return startKoin {
        // startKoin sets up a single global context, so a second call to initKoin while it is
        // running throws instead of adding modules.
        modules(*appModule, platformModule, sharedModule)
    }
}

val sharedModule = module {
    single<DirectIdToApiIdDecoder> { DirectIdToApiIdDecoderImpl().freeze() }
    single<AppVersionInfo> { AppVersionInfoImpl(get()).freeze() }
    // The explicit type argument resolves the AppVersionInfo singleton defined above. The second
    // get() takes its type from the constructor parameter.
    single<FeatureFlagsManager> { FeatureFlagsManagerImpl(get<AppVersionInfo>(), get()).freeze() }
    single<WorkAppsSelectionHelper> { WorkAppsSelectionHelperImpl().freeze() }
    single<ConversationsURLParsing> { ConversationsURLParsingImpl(get()).freeze() }
}
