/*
 * Marker subtype of State that declares no members of its own.
 */
package com.cytefen.android.activity.sheet.view.mobile

interface InitState : State
