package com.cytefen.android.activity.row

import android.view.MenuInflater
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.model.AddCardParams
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository

/**
 * Holds the repositories and providers that every RowEditorController needs, so callers supply
 * only the sheet-specific values. The overloads differ only in the new-row flag, the start row and
 * the card params.
 */
class RowEditorControllerFactory(
        private val contactsRepository: ContactsRepository,
        private val contactsSearchRepository: ContactsSearchRepository,
        private val sessionIntentProvider: SessionIntentProvider,
        private val userSettingsProvider: UserSettingsProvider) {

    /**
     * Create a row editor for new rows
     *
     * @param session the session
     * @param persistentId the sheet's persistent ID
     * @param listener the listener to receive state changes
     * @param dataSource the data source to persist data
     * @param menuInflater the menu inflater
     */
    fun create(session: Session,
               persistentId: String,
               listener: RowEditorController.Listener,
               dataSource: RowEditorController.DataSource,
               menuInflater: MenuInflater): RowEditorController {
        // New-row mode is the only case that passes true. There is no start row and no card
        // params.
        return RowEditorController(session,
            contactsRepository,
            contactsSearchRepository,
            sessionIntentProvider,
            userSettingsProvider,
            persistentId,
            listener,
            dataSource,
            true,
            null,
            menuInflater,
            null)
    }

    /**
     * Create a row editor for existing rows
     *
     * @param session the session
     * @param persistentId the sheet's persistent ID
     * @param listener the listener to receive state changes
     * @param dataSource the data source to persist data
     * @param startRowId the row id to start editing
     * @param menuInflater the menu inflater
     */
    fun create(session: Session,
               persistentId: String,
               listener: RowEditorController.Listener,
               dataSource: RowEditorController.DataSource,
               startRowId: Long?,
               menuInflater: MenuInflater): RowEditorController {
        // Existing-row mode. startRowId is passed through as given, null included, and no card
        // params are used.
        return RowEditorController(session,
            contactsRepository,
            contactsSearchRepository,
            sessionIntentProvider,
            userSettingsProvider,
            persistentId,
            listener,
            dataSource,
            false,
            startRowId,
            menuInflater,
            null)
    }

    /**
     * Create a row editor with AddCardParams
     *
     * @param session the session
     * @param persistentId the sheet's persistent ID
     * @param listener the listener to receive state changes
     * @param dataSource the data source to persist data
     * @param menuInflater the menu inflater
     * @param addCardParams the params for adding a card
     */
    fun create(session: Session,
               persistentId: String,
               listener: RowEditorController.Listener,
               dataSource: RowEditorController.DataSource,
               menuInflater: MenuInflater,
               addCardParams: AddCardParams?): RowEditorController {
        // Not new-row mode and no start row; only the card params set this editor apart. This
        // overload is told apart from the startRowId one by argument order.
        return RowEditorController(session,
            contactsRepository,
            contactsSearchRepository,
            sessionIntentProvider,
            userSettingsProvider,
            persistentId,
            listener,
            dataSource,
            false,
            null,
            menuInflater,
            addCardParams)
    }
}
