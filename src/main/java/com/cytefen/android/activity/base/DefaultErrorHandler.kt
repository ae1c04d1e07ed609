package com.cytefen.android.activity.base

/**
 * The error handler that callers import from this package is the framework's one.
 */
typealias DefaultErrorHandler = com.cytefen.android.framework.util.DefaultErrorHandler
