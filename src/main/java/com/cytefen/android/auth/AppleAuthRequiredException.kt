/*
 * Login error for server code 5631, with a fixed Apple authentication message.
 */
package com.cytefen.android.auth

internal class AppleAuthRequiredException : Exception("Apple authentication is required.")
