/*
 * Runtime-retained marker annotation for type uses, with no members.
 */
package com.cytefen.android.apiclientprovider.dto.dashboard.content

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.TYPE)
annotation class ViewMode
