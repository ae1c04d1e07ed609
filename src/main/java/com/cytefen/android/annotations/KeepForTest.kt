package com.cytefen.android.annotations

/**
 * Marks a type that tests use by name, so that it stays as it is.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class KeepForTest
