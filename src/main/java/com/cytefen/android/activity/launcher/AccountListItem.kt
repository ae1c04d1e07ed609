/*
 * Holds one account for the picker, with both name parts turned into "" when they are null or
 * blank, so that isNameBlank can test them directly.
 */
package com.cytefen.android.activity.launcher

import android.accounts.Account

class AccountListItem(firstName: String?, lastName: String?, account: Account) {
    val firstName: String
    val lastName: String
    lateinit var account: Account

    init {
        this.firstName = if (firstName == null || firstName.isBlank()) "" else firstName
        this.lastName = if (lastName == null || lastName.isBlank()) "" else lastName
        this.account = account
    }

    val isNameBlank: Boolean
        get() = firstName.isBlank() && lastName.isBlank()
}
