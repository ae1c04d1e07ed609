/*
 * Shows a bottom sheet for choosing contacts for a cell, backed by a MobileViewContactListAdapter
 * that starts from the cell's contacts, or from its text when it has none. Search text changes
 * become adapter filters. Count callbacks from the adapter's listener and change events from a
 * registered data observer both refresh the empty state, the unselect-all button and the
 * selected-count text. With multiple selection, the Done button commits. Otherwise, picking one
 * item commits at once. Committing writes the adapter's value into the cell editor, then commits
 * through the owner or silently abandons if nothing changed.
 */
package com.cytefen.android.activity.sheet.view.mobile.bottomsheet.modal

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytefen.android.R
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ContactListParameters
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.EditingModal
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewContactListAdapter
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.MobileViewContactListAdapter.ContactListListener
import com.cytefen.android.activity.sheet.view.mobile.bottomsheet.ModalOwner
import com.cytefen.android.databinding.MobileViewContactsEditingModalBinding
import com.cytefen.android.framework.model.CellValue
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.model.CellEditor
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository
import com.cytefen.android.util.ScreenUtil

class ContactsEditingModal(
    context: Context,
    session: Session,
    userSettingsProvider: UserSettingsProvider,
    contactsRepository: ContactsRepository,
    contactsSearchRepository: ContactsSearchRepository,
    modalOwner: ModalOwner,
    contactListParameters: ContactListParameters,
    private val cellEditor: CellEditor,
    columnTitle: String?
) : EditingModal(context, modalOwner, R.layout.bottom_sheet_menu_dialog_with_message_height_xl) {

    private val binding = MobileViewContactsEditingModalBinding.inflate(LayoutInflater.from(context), null, false)
    /**
     * Decides whether Done, unselect-all and the selected-count text are used at all.
     */
    private val allowMultipleSelections = contactListParameters.allowMultipleSelections
    /**
     * Assigned in init; onDismiss and commitEdits rely on it being set there.
     */
    private val dataAdapter: MobileViewContactListAdapter
    private val observer: RecyclerView.AdapterDataObserver

    /**
     * Unregistering stops the adapter from calling updateUI after the modal is dismissed.
     */
    override fun onDismiss(dismissSilently: Boolean) {
        super.onDismiss(dismissSilently)
        dataAdapter.unregisterAdapterDataObserver(observer)
    }

    /**
     * Private helper, separate from ModalOwner.commitEdits; it stores the selection first, so the
     * unchanged-value check compares the new selection.
     */
    private fun commitEdits() {
        cellEditor.setParsedContacts(dataAdapter.getValue())
        if (cellEditor.hasTheSameValueAsOriginal) {
            dismissSilently()
            modalOwner.abandonEdits()
        } else {
            modalOwner.commitEdits()
        }
    }

    init {
        // Highlight colour handed to the adapter.
        val color = context.resources.getColor(R.color.sm_impactblue, context.theme)
        val listener: ContactListListener = object : ContactListListener {
            // Refreshes the count text and the unselect-all state only in multi-select mode; the
            // empty state always follows the displayed total, so zero displayed contacts shows the
            // empty state.
            override fun updateQueryNumber(selectedPreferredContactCount: Int, totalPreferredContactCount: Int, selectedDisplayedContactCount: Int, totalDisplayedContactCount: Int) {
                if (allowMultipleSelections) {
                    updateMultiContactsComponent(selectedPreferredContactCount, totalPreferredContactCount)
                }
                updateDialog(totalDisplayedContactCount == 0)
            }

            // In single-select mode a selection commits immediately.
            override fun onSingleItemSelected() {
                commitEdits()
            }
        }
        val initialValue = CellValue.getContacts(cellEditor.cellValue)
        // When the cell has no contacts (null or empty), its plain text is passed as the unmatched
        // value; when it has contacts, null is passed.
        val unmatchedValue = if (initialValue.isNullOrEmpty()) {
            CellValue.getText(cellEditor.cellValue)
        } else {
            null
        }
        val bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, ScreenUtil.getDisplayMetrics(context), 1)
        dataAdapter = MobileViewContactListAdapter(context, initialValue, bitmapCache, listener, color, userSettingsProvider, contactsRepository, contactsSearchRepository, contactListParameters, unmatchedValue)
        // Only full changes, insertions and range changes call updateUI.
        observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateUI()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateUI()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                super.onItemRangeChanged(positionStart, itemCount)
                updateUI()
            }
        }
        binding.contactsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.contactsList.adapter = dataAdapter
        // Paired with the unregister call in onDismiss.
        dataAdapter.registerAdapterDataObserver(observer)
        binding.searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            // Re-filters with the whole current search text after every edit.
            override fun afterTextChanged(text: Editable?) {
                updateFilter()
            }
        })
        // Replaces the focus listener with one that forwards to the previous listener, if one was
        // set.
        binding.searchText.onFocusChangeListener.let { oldListener ->
            binding.searchText.setOnFocusChangeListener { view, focusedSearch ->
                oldListener?.onFocusChange(view, focusedSearch)
            }
        }

        // The title is made visible only when one is given; otherwise the layout's own visibility
        // stays.
        columnTitle?.let {
            binding.title.apply {
                text = columnTitle
                visibility = View.VISIBLE
            }
        }

        if (allowMultipleSelections) {
            binding.done.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    commitEdits()
                }
            }

            binding.freelistUnselectAll.apply {
                // Starts disabled; updateMultiContactsComponent enables it once at least one
                // preferred contact is selected.
                isEnabled = false
                setOnClickListener {
                    dataAdapter.clearSelection()
                }
            }
        } else {
            binding.done.visibility = View.GONE
        }

        // Syncs the count text and the empty state once, before any adapter callback arrives.
        updateMultiContactsComponent(dataAdapter.getSelectedPreferredContactCount(), dataAdapter.getTotalPreferredContactCount())
        updateUI()
    }

    private fun updateFilter() {
        val text = binding.searchText.text
        dataAdapter.setFilter(text)
    }

    private fun updateUI() {
        // Zero adapter items, including when the filter hides every contact, counts as empty.
        updateDialog(dataAdapter.itemCount == 0)
    }

    private fun updateDialog(isContactListEmpty: Boolean) {
        setEmptyState(isContactListEmpty)
        updateListDisplay(isContactListEmpty)
    }

    private fun setEmptyState(isContactListEmpty: Boolean) {
        if (isContactListEmpty) {
            // Null text counts as blank. A non-blank search with no results shows a no-matches
            // message and hides the icon and description. A blank search shows the start-searching
            // prompt with both visible.
            val searchBlank = binding.searchText.text?.isBlank() ?: true
            if (!searchBlank) {
                // INVISIBLE rather than GONE keeps their layout space, so the message does not
                // shift.
                displayEmptyStateMessage(View.INVISIBLE, View.INVISIBLE, context.getString(R.string.no_matches_search_contacts))
            } else {
                displayEmptyStateMessage(View.VISIBLE, View.VISIBLE, context.getString(R.string.start_search_contacts_title))
            }
            binding.contactsEmptyState.visibility = View.VISIBLE
            binding.contactsList.visibility = View.GONE
        } else {
            binding.contactsEmptyState.visibility = View.GONE
            binding.contactsList.visibility = View.VISIBLE
        }
    }

    private fun displayEmptyStateMessage(iconViewState: Int, descriptionViewState: Int, msg: String) {
        binding.searchContactsDescription.visibility = descriptionViewState
        binding.searchIcon.visibility = iconViewState
        binding.searchContactsTitle.text = msg
    }

    private fun updateListDisplay(isContactListEmpty: Boolean) {
        // Unselect-all needs multi-select and a non-empty list; the count text also needs at least
        // one preferred contact.
        binding.freelistUnselectAll.visibility = if (allowMultipleSelections && !isContactListEmpty) View.VISIBLE else View.GONE
        binding.contactsSelectedText.visibility = if (allowMultipleSelections && !isContactListEmpty && hasPreferredContacts()) View.VISIBLE else View.GONE
    }

    private fun hasPreferredContacts() = dataAdapter.getTotalPreferredContactCount() > 0

    private fun updateMultiContactsComponent(selectedPreferredContactCount: Int, totalPreferredContactCount: Int) {
        // Formats the selected and total preferred counts, e.g. 2 and 5, into the string resource.
        binding.contactsSelectedText.text = context.getString(R.string.mobile_view_selected_number, selectedPreferredContactCount, totalPreferredContactCount)
        binding.freelistUnselectAll.apply {
            // Enabled only while at least one preferred contact is selected.
            isEnabled = selectedPreferredContactCount > 0
        }
    }

    override val contentView: View = binding.root
}
