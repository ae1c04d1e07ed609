/*
 * Defines the Koin module that registers one singleton PlatformVersion, built as
 * PlatformVersionImpl with a fixed numeric argument.
 */
@file:JvmName("KoinModulesKt")

package com.cytefen.android

import com.cytefen.mobileshared.version.PlatformVersion
import com.cytefen.mobileshared.version.PlatformVersionImpl

import org.koin.core.module.Module
import org.koin.dsl.module

val appModule: Module = module {
    single<PlatformVersion> {
        PlatformVersionImpl(420479169)
    }
}
