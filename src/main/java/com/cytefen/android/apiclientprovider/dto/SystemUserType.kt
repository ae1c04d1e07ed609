package com.cytefen.android.apiclientprovider.dto

/**
 * Cytefen classifies certain web API users which are useful for the Cytefen android app.
 */
public enum class SystemUserType {
  /**
   * Community user.
   */
  CYTEFEN_COMMUNITY,

  /**
   * Test user.
   */
  TEST_USER,

  /**
   * Operations monitoring user.
   */
  OPERATIONS_MONITOR,

  /**
   * Virtual worker user.
   */
  VIRTUAL_WORKER,

  /**
   * Publish user.
   */
  PUBLISH_USER,

  /**
   * Cell link user.
   */
  CELL_LINK_USER,

  /**
   * Form user.
   */
  FORM_USER,

  /**
   * Migration user.
   */
  MIGRATION_USER,

  /**
   * Org publish user.
   */
  ORG_PUBLISH_USER,

  /**
   * Trello user.
   */
  TRELLO_USER,

  /**
   * Download user.
   */
  DOWNLOAD_USER,

  /**
   * Skype user.
   */
  SKYPE_USER,

  /**
   * Notification user.
   */
  NOTIFICATION_USER,

  /**
   * Automation user.
   */
  AUTOMATION_USER,

  /**
   * Reminder user.
   */
  REMINDER_USER,

  /**
   * Unlike the other constants, this one has no documentation. The declaration order sets each
   * ordinal, so inserting constants earlier shifts the ordinals of the ones after.
   */
  OTHER,
}
