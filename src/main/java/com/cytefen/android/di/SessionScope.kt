package com.cytefen.android.di

import javax.inject.Scope

/**
 * One instance per SessionComponent, that is per signed-in session.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class SessionScope
