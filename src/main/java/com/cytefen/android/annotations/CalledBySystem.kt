package com.cytefen.android.annotations

/**
 * Marks a method that Android calls (a service or receiver callback), not the app's own code.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
annotation class CalledBySystem
