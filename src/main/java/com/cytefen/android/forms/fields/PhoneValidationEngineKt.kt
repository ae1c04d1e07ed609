/*
 * Turns each '.' into the '_' token that setFormattingTemplate counts and fills.
 */
@file:JvmName("PhoneValidationEngineKt")

package com.cytefen.android.forms.fields

internal fun String.convertApiDigitTokens() = replace('.', '_')
