/*
 * Declares an empty interface with no members, so implementing it adds no behavior.
 */
package com.cytefen.android.activity.base

interface ErrorHandler {
}
