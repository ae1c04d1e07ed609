/*
 * A scrolling form for adding shares to one item, with recipients, subject, message, a permission
 * picker and a CC-me box. Either setData overload must run first. The Shareable overload derives
 * the permission choices and the default from the item's type and the user's access, then passes a
 * model to the internal overload. That overload fills the fields and wires the permission dialog.
 * Typing in the recipient field fires onChanged, and the keyboard's Next action moves from
 * recipients to subject to message. getUserInput gathers everything into one add request.
 */
package com.cytefen.android.activity.sharing

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import com.cytefen.android.R
import com.cytefen.android.databinding.ViewAddShareBinding
import com.cytefen.android.databinding.ViewSubjectLineBinding
import com.cytefen.android.databinding.ViewToLineBinding
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.model.Shareable
import com.cytefen.android.model.Sharing
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.StringUtil
import com.cytefen.android.widgets.email.CollaboratorListAdapter
import com.cytefen.android.widgets.email.CollaboratorSelectionView
import com.cytefen.android.widgets.email.EMailAddress
import com.cytefen.smsheet.AccessLevel

internal class AddShareView : ScrollView {

    /**
     * Inflating with this view as parent attaches the layout here. The to-line and subject-line
     * bindings are bound on that same root, so their views must sit inside this layout.
     */
    private val binding: ViewAddShareBinding = ViewAddShareBinding.inflate(LayoutInflater.from(context), this)
    private val viewToLineBinding: ViewToLineBinding = ViewToLineBinding.bind(binding.root)
    private val viewSubjectLineBinding: ViewSubjectLineBinding = ViewSubjectLineBinding.bind(binding.root)

    /**
     * Only asks the recipient field whether it has content. Address checking runs separately,
     * through validateAddress.
     */
    val isValid get() = viewToLineBinding.sendTo.hasContent()

    /**
     * Set by setData. Reading accessLevel before that throws UninitializedPropertyAccessException.
     */
    private lateinit var model: AddShareViewModel
    /**
     * Invoked on every text change in the recipient field. It holds one listener, so
     * addChangeListener replaces any earlier one.
     */
    var onChanged: (() -> Unit)? = null

    val emails: Array<EMailAddress>
        get() = viewToLineBinding.sendTo.addresses

    val groupIds: LongArray
        get() = viewToLineBinding.sendTo.groupIds

    /**
     * Indexes the model's list by the confirmed choice. For example, with [EditorCanShare, Editor,
     * Viewer] and Editor chosen, the index is 1.
     */
    val accessLevel: AccessLevel
        get() = model.accessLevels[selectedPermissionIdx].accessLevel

    val isCCMe: Boolean
        get() = binding.ccMe.isChecked

    var subjectText: String
        get() = viewSubjectLineBinding.subject.text
        /**
         * Only setData writes this. It goes through setDefaultText rather than setting the text
         * directly.
         */
        private set(value) {
            viewSubjectLineBinding.subject.setDefaultText(value)
        }

    var text: String
        get() = binding.viewMessageText.messageText.text
        private set(value) {
            binding.viewMessageText.messageText.setDefaultText(value)
        }

    /**
     * The index into model.accessLevels that the dialog's OK confirmed. It is what accessLevel and
     * the permission label show.
     */
    private var selectedPermissionIdx = 0
    /**
     * The pick made while the dialog is open. It is copied to selectedPermissionIdx only on OK,
     * and Cancel drops it.
     */
    private var tempSelectedPermissionIdx = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setBackgroundColor(context.getColor(R.color.white_bg))
        viewToLineBinding.sendTo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Only this callback matters: each edit tells the owner that isValid may have changed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onChanged?.invoke()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Returns true when it handles Next, so the default action is skipped. Any other action
        // falls through to normal handling.
        viewToLineBinding.sendTo.setOnEditorActionListener { textView, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT) {
                viewSubjectLineBinding.subject.activate()
                true
            } else
                false
        }

        viewSubjectLineBinding.subject.setOnEditorActionListener { textView, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.viewMessageText.messageText.activate()
                true
            } else
                false
        }
    }

    internal fun setData(
        model: AddShareViewModel,
        userSettingsProvider: UserSettingsProvider,
        contactsRepository: ContactsRepository,
        contactsSearchRepository: ContactsSearchRepository
    ) {
        // The recipient field suggests collaborators from the contacts and contact-search
        // repositories.
        viewToLineBinding.sendTo.setAdapter(
            CollaboratorListAdapter(
                context,
                userSettingsProvider,
                contactsRepository,
                contactsSearchRepository,
                true, true
            )
        )

        // Stored before the listener and the default index below read it.
        this.model = model
        subjectText = model.defaultSubject
        text = model.defaultText

        // Let the user pick a permission from a single-choice dialog
        binding.permissionArea.setOnClickListener {
            // Resets the pending pick to the confirmed one on each open, so a pick from an earlier
            // cancelled dialog cannot slip through on OK.
            tempSelectedPermissionIdx = selectedPermissionIdx
            // Labels are built in list order, so each dialog position equals its index in
            // accessLevels.
            val items = this.model.accessLevels.map { resources.getString(it.stringRes) }.toTypedArray()

            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.share_permissions)
                    .setSingleChoiceItems(items, selectedPermissionIdx) { _, which ->
                        tempSelectedPermissionIdx = which
                    }
                    .setPositiveButton(R.string.dropdown_clear_confirm_ok) { dialog, _ ->
                        selectedPermissionIdx = tempSelectedPermissionIdx
                        // The label changes only on OK.
                        binding.permission.text = resources.getString(this.model.accessLevels[selectedPermissionIdx].stringRes)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.dropdown_clear_confirm_cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        }

        // Set and display default permission
        selectedPermissionIdx = model.accessLevels.indexOfFirst { it.accessLevel == model.defaultAccess }
        // defaultAccess must appear in accessLevels. Otherwise indexOfFirst gives -1 and this
        // lookup throws.
        binding.permission.text = resources.getString(this.model.accessLevels[selectedPermissionIdx].stringRes)
    }

    /**
     * The older share screen's form of setData: the model for the item, with the choices and
     * default AddShareController offers for its type and the user's access.
     */
    fun setData(
        item: Shareable,
        userSettingsProvider: UserSettingsProvider,
        contactsRepository: ContactsRepository,
        contactsSearchRepository: ContactsSearchRepository
    ) {
        // The share type comes from the last element of the item's locator. toShareType throws for
        // any type other than the four share types.
        val type = item.locator.last.itemType.toShareType()
        val defaultTextRes = when (type) {
            DisplaySharesActivity.ShareType.Workspace -> R.string.default_share_workspace_text
            DisplaySharesActivity.ShareType.Sheet -> R.string.default_share_sheet_text
            DisplaySharesActivity.ShareType.Report -> R.string.default_share_report_text
            DisplaySharesActivity.ShareType.Dashboard -> R.string.default_share_dashboard_text
        }
        // The context must be a SessionActivity, or the cast throws. Commenter is offered only
        // when the session enables it and the item is a sheet or workspace.
        val commenter = if ((context as SessionActivity).session.isCommenterPermissionEnabled &&
            type != DisplaySharesActivity.ShareType.Report && type != DisplaySharesActivity.ShareType.Dashboard) AccessLevel.Commenter else null
        // Each branch yields a pair of (choices, default), and the default is always among its
        // choices. Example: a non-admin on a sheet with commenter enabled gets [EditorCanShare,
        // Editor, Commenter, Viewer] with default Editor, which gives index 1.
        val levels = if (type == DisplaySharesActivity.ShareType.Dashboard) {
            listOf(AccessLevel.Admin, AccessLevel.Viewer) to AccessLevel.Viewer
        } else if (item.accessLevel == AccessLevel.Owner || item.accessLevel == AccessLevel.Admin) {
            // listOfNotNull drops Commenter when it was not allowed above.
            listOfNotNull(AccessLevel.Admin, AccessLevel.EditorCanShare, AccessLevel.Editor, commenter, AccessLevel.Viewer) to AccessLevel.EditorCanShare
        } else {
            listOfNotNull(AccessLevel.EditorCanShare, AccessLevel.Editor, commenter, AccessLevel.Viewer) to AccessLevel.Editor
        }
        // The item's name becomes the default subject, and the type-specific string becomes the
        // default message.
        setData(AddShareViewModel(type, item.name, resources.getString(defaultTextRes), levels.first.map { AccessLevelPresentation(it) }, levels.second),
            userSettingsProvider, contactsRepository, contactsSearchRepository)
    }

    fun addChangeListener(listener: Runnable) {
        // Wraps the Runnable as the single onChanged callback.
        onChanged = { listener.run() }
    }

    /**
     * What the form holds, as the request that adds the shares (HTML tags stripped, as AddShareController sends them).
     */
    fun getUserInput(): Sharing.AddRequest =
        Sharing.AddRequest(emails.map { it.address }.toTypedArray(), groupIds, accessLevel, isCCMe,
            StringUtil.removeHtmlTags(subjectText), StringUtil.removeHtmlTags(text))

    fun clearEditState() {
        // Focus is cleared before the keyboard is hidden from this view.
        clearFocus()
        KeyboardUtil.hideKeyboardFromView(this)
    }

    fun setGroupValidationListener(listener: CollaboratorSelectionView.GroupValidator) {
        viewToLineBinding.sendTo.setGroupValidationListener(listener)
    }

    fun validateAddress(listener: (isValid: Boolean) -> Unit) {
        // The result reaches the caller only through the listener, not as a return value.
        viewToLineBinding.sendTo.startValidation {
            listener(it)
        }
    }
}
