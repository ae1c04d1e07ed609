/*
 * Supplies the rows of an account picker list. refresh reads the firstName and lastName user data
 * for each account, builds one AccountListItem per account and appends one null entry.
 * getItemViewType gives type 1 to that null entry and type 0 to real accounts, and getView uses
 * the type to choose the layout and whether to fill in the row. The constructor calls refresh
 * once, and each later call replaces every entry.
 */
package com.cytefen.android.activity.launcher

import android.accounts.Account
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.accounts.CytefenAccountManager
import com.cytefen.android.contacts.model.Person

class AccountListAdapter(context: Context, accounts: Array<Account>) : ArrayAdapter<AccountListItem?>(context, 0) {

    init {
        refresh(context, accounts)
    }

    fun refresh(context: Context, accounts: Array<Account>) {
        val accountManager: CytefenAccountManager = AppController.getInstance().getAccountManager(context)
        val items = ArrayList<AccountListItem?>(accounts.size + 1)
        // The inclusive range adds accounts.size + 1 nulls: with 2 accounts there are 3 slots, the
        // loop below fills slots 0 and 1, and slot 2 stays null.
        for (i in 0..accounts.size) items.add(null)
        for (i in accounts.indices) {
            val account = accounts[i]
            val firstName = accountManager.getUserData(account, "firstName")
            val lastName = accountManager.getUserData(account, "lastName")
            items[i] = AccountListItem(firstName, lastName, account)
        }
        // the trailing null entry is the "Add New Account..." option
        clear()
        addAll(items)
    }

    override fun getView(position: Int, convertViewSource: View?, parent: ViewGroup): View {
        var convertView = convertViewSource
        val rowType = getItemViewType(position)

        // try to recycle the view
        var holder = if (convertView == null) null else convertView.tag as ViewHolder?

        // create a new view if necessary
        val showAccountItem = rowType == 0
        // A recycled view of the other row type has the wrong layout, so a fresh view is inflated
        // instead of reusing it.
        if (holder == null || holder.type != rowType) {
            // Inflate a new view
            val layoutId = if (showAccountItem) R.layout.account_picker_list_item else R.layout.account_picker_add_account
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)

            // set up the view holder
            holder = ViewHolder()
            holder.type = rowType

            // save frequently used data in the holder for quick access
            convertView.tag = holder
            // Only account rows get view references; the add-account row is never filled in, so
            // its holder keeps none.
            if (showAccountItem) {
                holder.email = convertView.findViewById(R.id.account_email)
                holder.name = convertView.findViewById(R.id.account_name)
                holder.avatarImage = convertView.findViewById(R.id.avatar_image)
            }
        }
        // populate the view
        if (showAccountItem) {
            // Type 0 is only given to non-null items, so this assertion holds for every row that
            // reaches here.
            val item = getItem(position)!!
            // When both names are blank, the account name is shown in their place; for example,
            // empty first and last names show the account's own name.
            holder.name.text = if (item.isNameBlank) item.account.name
            else context.getString(
                R.string.account_name, item.firstName,
                item.lastName
            )
            holder.email.text = item.account.name
            // The avatar is built from the text just set, so it matches the name and email shown
            // in the row.
            holder.avatarImage?.setPerson(
                Person.createSingleUser(
                    holder.email.text.toString(), holder.name.text.toString(), null
                ), true
            )
        }
        return convertView!!
    }

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position) == null) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    companion object
}
