/*
 * Names each reported timing and pairs it with the string that getValue returns for reporting.
 */
package com.cytefen.android.metrics;

public enum TimingName {
  FULL_ITEM_LOAD("full_item_load"),
  LOCAL_LOAD("local_load"),
  VIEW_MODEL_LOAD("view_model_load"),
  OPEN_FROM_HOME("open_from_home"),
  REFRESH("refresh"),
  NOTIFICATION_DELAY("notification_delay"),
  ROW_EDIT_SAVE_WITHOUT_IMAGES("row_edit_save_without_images"),
  /**
   * The strings need not match the constant names; ASYNC_FORM_SUBMISSION maps to
   * "async_form_submitted", so use getValue rather than name() where the string is needed.
   */
  ASYNC_FORM_SUBMISSION("async_form_submitted"),
  OFFLINE_FORM_SUBMISSION("offline_form_submitted"),
  LIST_ACTION_VIEW_FULL_ITEM_LOAD("list_action_view_full_item_load"),
  LIST_ACTION_VIEW_USER_ACTION("list_action_view_user_action"),
  PUSH_NOTIFICATION_REPLY_SENT("push_notification_reply_sent");

  TimingName(String value) {
    m_value = value;
  }

  public String getValue() {
    return m_value;
  }

  public final String m_value;
}
