/*
 * Holds the fixed list of allowed action metric names, each enum constant pairing a Java
 * identifier with the exact string that getValue returns. The constructor stores each string once,
 * when the enum class initializes, and the string never changes after that. Callers pick a
 * constant and read its value. This type does not build, check or send anything. Values are mostly
 * lower-case snake_case, but many do not mirror the constant name, so callers and tests should
 * take the string from getValue and not derive it from name().
 */
package com.cytefen.android.metrics;

/**
 * enum that has a value for each allowed action metric
 */
public enum Action {
    /**
     * Each constant hands its metric string to the constructor at the bottom of the enum, and
     * getValue returns that string, not the constant name. For ABOUT the two agree after
     * lower-casing, but many constants below break that pattern, so always read the string from
     * the declaration.
     */
    ABOUT("about"),
    ABOUT_TAPPED("about_tapped"),
    ACCOUNT("account"),
    /**
     * The list is only roughly alphabetical, as this pair and many later blocks show. Position
     * matters to the language, not to the strings: ordinal() and values() follow declaration
     * order. Inserting a constant above this line shifts every later ordinal;
     * ACCOUNT_DISCOVERY_DISMISS, now ordinal 4 (ABOUT 0, ABOUT_TAPPED 1, ACCOUNT 2, this one 3),
     * would become 5.
     */
    ACCOUNT_DISCOVERY_SEND_REQUEST_TAPPED("account_discovery_send_request_tapped"),
    ACCOUNT_DISCOVERY_DISMISS("account_discovery_dismiss"),
    ADD("add"),
    ADD_COMMENT("add_comment"),
    ADD_FILE_LINKS("add_file_links"),
    ADD_FROM_CAMERA("add_from_camera"),
    /**
     * The value is not the lower-cased name: ADD_FROM_FILE would give add_from_file, but the
     * string carried is add_file_att. A search of metric data for the name-derived form would find
     * nothing produced by this constant.
     */
    ADD_FROM_FILE("add_file_att"),
    ADD_NEW_COMMENT_THREAD("add_new_comment_thread"),
    ADD_ROW_TAPPED("add_row_tapped"),
    ADD_TO_FAVORITES("add_to_favorites"),
    ALL_SEARCH_FILTERS_TAPPED("all_search_filters_tapped"),
    ALPHABET_INDEX_USED("alphabet_index_used"),
    /**
     * These six async form constants differ only by ext or inapp and by the final event word. Each
     * value is the lower-cased name written out in full, and nothing generates it, so a new
     * variant must spell its string by hand in the same pattern.
     */
    ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_BUTTON_TAPPED("async_form_submit_ext_failed_dialog_button_tapped"),
    ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_DISPLAYED("async_form_submit_ext_failed_dialog_displayed"),
    ASYNC_FORM_SUBMIT_EXT_FAILED_DIALOG_TAPPED("async_form_submit_ext_failed_dialog_tapped"),
    ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_BUTTON_TAPPED("async_form_submit_inapp_failed_dialog_button_tapped"),
    ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISCARD_BUTTON_TAPPED("async_form_submit_inapp_failed_dialog_discard_button_tapped"),
    ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISPLAYED("async_form_submit_inapp_failed_dialog_displayed"),
    AT_MENTION_INSERTED("at_mention_inserted"),
    AT_MENTION_STARTED("at_mention_started"),
    ATTACHMENT_LINK_TAPPED("attachment_link_tapped"),
    /**
     * Here too the string departs from the name. ATTACHMENT_UPLOAD_TAPPED yields
     * upload_button_tapped, with no attachment prefix, so anything keyed on that string must use
     * it exactly as written.
     */
    ATTACHMENT_UPLOAD_TAPPED("upload_button_tapped"),
    ATTACH_FILE_PERMISSION("attach_file_permission"),
    BARCODE_SCAN_ACTIVATED("barcode_scan_activated"),
    BARCODE_SCAN_CANCELLED("barcode_scan_cancelled"),
    BARCODE_SCAN_SUCCESS("barcode_scan_success"),
    BUTTON_CLICK("button_click"),
    CAMERA("camera"),
    CAMERA_PERMISSION("camera_permission"),
    CANCEL_REMOVE_SHARE_DIALOG("cancel_remove_share_dialog"),
    CARD_DELETE("card_delete"),
    CARD_DRAGGED_OVER_INDEX("card_dragged_over_index"),
    CARD_EDIT("card_edit"),
    CARD_INDEX_MANUALLY_EXPANDED_OR_COLLAPSED("card_index_manually_expanded_or_collapsed"),
    CARD_LANE_NAVIGATION("card_lane_navigation"),
    CARD_MOVE_DROP_ON_INDEX("card_move_drop_on_index"),
    CARD_MOVE_DROP_ON_LANE("card_move_drop_on_lane"),
    CARD_NEW("card_new"),
    CARD_SETTINGS_CALCULATED_VALUE_SELECTED("card_settings_calculated_value_selected"),
    CARD_SETTINGS_CALCULATED_VALUE_TAPPED("card_settings_calculated_value_tapped"),
    CARD_SETTINGS_FIELDS_TO_DISPLAY_COLUMN_SELECTED("card_settings_fields_to_display_column_selected"),
    CARD_SETTINGS_FIELDS_TO_DISPLAY_TAPPED("card_settings_fields_to_display_tapped"),
    CARD_SETTINGS_LEVEL_CHANGED("card_settings_level_changed"),
    CARD_SETTINGS_LEVEL_TAPPED("card_settings_level_tapped"),
    CARD_SETTINGS_SHOW_COMPACT_VIEW_TOGGLED("card_settings_show_compact_view_toggled"),
    CARD_SETTINGS_VIEW_BY_COLUMN_SELECTED("card_settings_view_by_column_selected"),
    CARD_SETTINGS_VIEW_BY_TAPPED("card_settings_view_by_tapped"),
    CARD_TOOLBAR_ATTACH_LINK_TAPPED("card_toolbar_attach_link_tapped"),
    CARD_TOOLBAR_DELETE_ROW_TAPPED("card_toolbar_delete_row_tapped"),
    CARD_TOOLBAR_EDIT_ROW_TAPPED("card_toolbar_edit_row_tapped"),
    CARD_TOOLBAR_REQUEST_UPDATE_TAPPED("card_toolbar_request_update_tapped"),
    CARD_TOOLBAR_SEND_ROW_TAPPED("card_toolbar_send_row_tapped"),
    CARD_TOOLBAR_SEND_ROW_LINK_TAPPED("card_toolbar_send_row_link_tapped"),
    CARD_TOOLBAR_VIEW_ATTACHMENTS_TAPPED("card_toolbar_view_attachments_tapped"),
    CARD_TOOLBAR_VIEW_COMMENTS_TAPPED("card_toolbar_view_comments_tapped"),
    CARD_TOOLBAR_ADD_COMMENTS_TAPPED("card_toolbar_add_comments_tapped"),
    CARD_TOOLBAR_ADD_ATTACHMENTS_TAPPED("card_toolbar_add_attachments_tapped"),
    CARD_TOOLBAR_VIEW_ROW_TAPPED("card_toolbar_view_row_tapped"),
    CELL_EDIT_SAVE_PROMPT("cell_edit_save_prompt"),
    CELL_EDIT_SAVED("cell_edit_saved"),
    CELL_EDIT_SAVED_SHEET_LINK("cell_edit_saved_sheet_link"),
    CELL_EDIT_SAVED_FORMULA("cell_edit_saved_formula"),
    CELL_EDIT_SAVED_NO_FORMULAS_OR_LINKS("cell_edit_saved_no_formulas_or_links"),
    CELL_EDIT_SAVED_RESPONSE_DELTA("cell_edit_saved_response_delta"),
    CELL_TOOLBAR_OPENED("cell_toolbar_opened"),
    CELL_EDITED("cell_edited"),
    CELLS_EDITED_IN_ROW_EDITOR("cells_edited_in_row_editor"),
    CELLS_EDITED_IN_SESSION("cells_edited_in_session"),
    CHANGE_MESSAGE("change_message"),
    /**
     * Unlike its neighbours, this value has a space where the others use an underscore. The string
     * is kept exactly as written, so any consumer that compares values must include the space:
     * change_subject would not match.
     */
    CHANGE_SUBJECT("change subject"),
    CHART_DATA_LABELS_HIDE("chart_hide_data_labels"),
    CHART_DATA_LABELS_SHOW("chart_show_data_labels"),
    CHART_EXPANDED_SCROLLED("chart_expanded_scrolled"),
    CHART_EXPANDED_ZOOMED_IN("chart_expanded_zoomed_in"),
    CHART_EXPANDED_ZOOMED_OUT("chart_expanded_zoomed_out"),
    CHART_SAVE_AS_PNG("chart_save_as_png"),
    CHART_TOOLTIP_CLOSED("chart_tooltip_closed"),
    CHART_TOOLTIP_OPENED("chart_tooltip_opened"),
    /**
     * The words are reordered and expanded in the string: CHECK_HOW_CHANGE_FILTER carries
     * how_to_change_filter, with no check word and an added to.
     */
    CHECK_HOW_CHANGE_FILTER("how_to_change_filter"),
    CLEAR_ALL("clear_all"),
    CLEAR_ALL_CONFIRM("clear_all_confirm"),
    CLOSE_EXPANDED_WIDGET("close_expanded_widget"),
    COLUMN_AUTOCOMPLETE_STARTED("column_autocomplete_started"),
    COLUMN_AUTOCOMPLETE_INSERTED("column_autocomplete_inserted"),
    COLUMN_DESCRIPTIONS_HYPERLINK_TAPPED("column_descriptions_hyperlink_tapped"),
    COLUMN_DOUBLE_CLICK("column_double_click"),
    COLUMN_HEADER_TAPPED("column_header_tapped"),
    COLUMN_HEADER_LONG_PRESSED("column_header_long_pressed"),
    COLUMN_PICKER("column_picker"),
    COLUMN_PICKER_COLUMNS_CHANGED("column_picker_columns_changed"),
    COLUMN_TOOLBAR_SORT_TAPPED("column_toolbar_sort_tapped"),
    COLUMN_RESIZED("column_resized"),
    COMMENT_ACTIONS_COPY_TEXT_TAPPED("comment_actions_copy_text_tapped"),
    COMMENT_ACTIONS_DELETE_COMMENT_TAPPED("comment_actions_delete_comment_tapped"),
    COMMENT_ACTIONS_DELETE_THREAD_TAPPED("comment_actions_delete_thread_tapped"),
    COMMENT_ACTIONS_EDIT_COMMENT_TAPPED("comment_actions_edit_comment_tapped"),
    COMMENT_ATTACHMENT_TAPPED("comment_attachment_tapped"),
    COMMENT_ATTACHMENT_INITIATED("comment_attachment_initiated"),
    COMMENT_ATTACHMENT_TAKE_PHOTO_OR_VIDEO("comment_attachment_take_photo_or_video"),
    COMMENT_ATTACHMENT_FROM_ALBUM("comment_attachment_from_album"),
    COMMENT_ATTACHMENT_PHOTO_ADDED("comment_attachment_photo_added"),
    COMMENT_ATTACHMENT_VIDEO_ADDED("comment_attachment_video_added"),
    COMMENT_ATTACHMENT_UNKNOWN_FILE_ADDED("comment_attachment_unknown_file_added"),
    COMMENT_ATTACHMENT_UPLOADED("comment_attachment_uploaded"),
    COMMENT_ATTACHMENT_UPLOAD_RETRY("comment_attachment_upload_retry"),
    COMMENT_ATTACHMENT_UPLOAD_DELETE("comment_attachment_upload_delete"),
    COMMENT_ATTACHMENT_LIMIT_ERROR("comment_attachment_limit_error"),
    COMMENT_AUTHORING_BOX_TAPPED("comment_authoring_box_tapped"),
    COMMENT_CONTEXT_FILTER_TAPPED("comment_context_filter_tapped"),
    COMMENT_DELETED("comment_deleted"),
    COMMENT_EDIT_SAVED("comment_edit_saved"),
    COMMENT_HYPERLINK_TAPPED("comment_hyperlink_tapped"),
    COMMENT_MORE_TEXT_TAPPED("comment_more_text_tapped"),
    COMMENT_REPLY_TAPPED("comment_reply_tapped"),
    COMMENT_THREAD_DELETED("comment_thread_deleted"),
    COMMENT_THREAD_EXPAND_REPLIES_TAPPED("comment_thread_expand_replies_tapped"),
    COMMENT_COMMENT_TAPPED("comment_comment_tapped"),
    COMMIT("commit"),
    COMPLETED("completed"),
    CONTACT_LIST_CLEAR_BUTTON_TAPPED("contact_list_clear_button_tapped"),
    CONTACT_LIST_ITEM_SELECTED("contact_list_item_selected"),
    CONTACTS_PERMISSION("contacts_permission"),
    CREATE_SHEET("create_sheet"),
    CREATE_ONE_TAPPED("create_one_tapped"),
    CURRENT_LOCATION_TAPPED("current_location_tapped"),
    /**
     * All three welcome screen values drop the custom part of the constant name.
     * CUSTOM_WELCOME_SCREEN_ACCEPT, for example, returns welcome_screen_accept.
     */
    CUSTOM_WELCOME_SCREEN_CONTINUE("welcome_screen_continue"),
    CUSTOM_WELCOME_SCREEN_ACCEPT("welcome_screen_accept"),
    CUSTOM_WELCOME_SCREEN_DECLINE("welcome_screen_decline"),
    CUT("cut"),
    DASHBOARD_SEND_LINK_TAPPED("dashboard_send_link_tapped"),
    DATE_PICKER_BUTTON_TAPPED("date_picker_button_tapped"),
    DATE_PICKER_DATE_SELECTED("date_picker_date_selected"),
    /**
     * The dashboard layout values drop both the dashboard prefix and the tapped suffix, leaving
     * only desktop_layout and mobile_layout.
     */
    DASHBOARD_DESKTOP_LAYOUT_TAPPED("desktop_layout"),
    /**
     * This string is the same as the value of MOBILE_LAYOUT further down. Both constants return
     * mobile_layout from getValue, so the string alone does not tell which of the two was used.
     * The enum has no lookup from string to constant, so nothing here has to choose between them.
     */
    DASHBOARD_MOBILE_LAYOUT_TAPPED("mobile_layout"),
    DELETE("delete"),
    DEVICE_USER_ACCOUNT_PICKED("device_user_account_picked"),
    DOWNLOAD_PERMISSION("download_permission"),
    DROPDOWN_PICKER_CLEAR_BUTTON_TAPPED("dropdown_picker_clear_button_tapped"),
    DROPDOWN_PICKER_ITEM_SELECTED("dropdown_picker_item_selected"),
    DUPLICATE("duplicate"),
    EDIT("edit"),
    EDIT_BAR_BARCODE_TAPPED("edit_bar_barcode_tapped"),
    EDIT_BAR_CAMERA_TAPPED("edit_bar_camera_tapped"),
    EDIT_BAR_INVOKED("edit_bar_invoked"),
    EDIT_BAR_GALLERY_TAPPED("edit_bar_gallery_tapped"),
    EDIT_BAR_LINE_BREAK_TAPPED("edit_bar_line_break_tapped"),
    EDIT_BAR_LOCATION_TAPPED("edit_bar_location_tapped"),
    EDIT_BAR_TAB_TAPPED("edit_bar_tab_tapped"),
    EDIT_BAR_TEXT_EDITED("edit_bar_text_edited"),
    /**
     * The value edit_columns is separate from COLUMN_PICKER (column_picker) and
     * COLUMN_PICKER_COLUMNS_CHANGED, even though the trailing note ties this constant to the
     * column picker too. The three constants therefore give three distinct strings.
     */
    EDIT_COLUMNS("edit_columns"), //Column Picker
    EDIT_MODE_ENTERED("edit_mode_entered"),
    EDIT_REPORT_ROW("edit_report_row"),
    EDIT_ROW("edit_row"),
    EMAIL_RCPT_SUGGESTION_SELECTED("email_rcpt_suggestion_selected"),
    EXCLUDE_OWN_CHANGES_TAPPED("exclude_own_changes_tapped"),
    EXPAND_WIDGET("expand_widget"),
    EXPAND_WIDGET_EMBEDDED_IFRAME("expand_widget_embedded_iframe"),
    EXTERNAL_FORM_BUTTON_TAPPED("external_form_button_tapped"),
    /**
     * The HOME_FILTER and HOME_ITEM constants sit between the E and F names, not in alphabetical
     * place. That placement only affects ordinal() and values() order, not any returned string.
     */
    HOME_FILTER_APPLIED("home_filter_applied"),
    HOME_FILTER_CLEARED("home_filter_cleared"),
    HOME_FILTER_TAPPED("home_filter_tapped"),
    HOME_ITEM_TAPPED_OFFLINE("home_item_tapped_offline"),
    FAVORITES_ERROR("favorites_error"),
    FLOATING_MESSAGE_TAPPED("floating_message_tapped"),
    /**
     * The value spells out form_opened_from_universal_link, longer than the constant name, which
     * has no universal part.
     */
    FORM_OPENED_FROM_LINK("form_opened_from_universal_link"),
    GANTT_TASK_CLICK("gantt_task_click"),
    GANTT_TASK_DOUBLE_CLICK("gantt_task_double_click"),
    GENERAL_TAPPED("general_tapped"),
    GO_TO_TODAY("go_to_today"),
    HELP_TAPPED("help_tapped"),
    CONTACT_US_TAPPED("contact_us_tapped"),
    HIDE_ITEM("hide_item"),
    INCLUDE_OWN_CHANGES_TAPPED("include_own_changes_tapped"),
    INDENT("indent"),
    INDIVIDUAL_PERMISSION_MANAGEMENT("individual_permission_management"),
    INFO_DISMISSED("info_dismissed"),
    INSERT("insert"),
    INSERT_ABOVE("insert_above"),
    INSERT_BELOW("insert_below"),
    INTRO_GUIDE_TAPPED("intro_guide_tapped"),
    INTRO_DISMISSED("intro_dismissed"),
    ITEM_CONTEXT_MENU_OPENED("item_context_menu_opened"),
    KEYBOARD_SWITCHED_NUMERIC("keyboard_switched_numeric"),
    KEYBOARD_SWITCHED_TEXT("keyboard_switched_text"),
    LOCATION_CANCELLED("location_cancelled"),
    LOCATION_PERMISSION("location_permission"),
    LOCATION_SELECTED("location_selected"),
    LOGIN_ADD_ACCOUNT_VIA_ACCOUNT_LIST("login_add_account_via_account_list"),
    LOGIN_AZURE_VIA_PASSWORD("login_with_azure_via_password"),
    LOGIN_AZURE_VIA_SIGNINSIGNUP("login_with_azure_via_signinsignup"),
    LOGIN_CONTINUE_CLICK("login_continue_click"),
    LOGIN_CREATE_ACCOUNT_CLICK("login_create_account_click"),
    /**
     * The login error values keep mixed case (AccountLocked, AppleAuth, O365Auth and so on) inside
     * otherwise lower-case strings. String equality in Java is case-sensitive, so a consumer
     * comparing with equals must match the capitals exactly; login_accountlocked_error is a
     * different string.
     */
    LOGIN_ERROR_ACCOUNT_LOCKED("login_AccountLocked_error"),
    LOGIN_ERROR_APPLE_REQUIRED("login_AppleAuth_Required_error"),
    /**
     * The name says AZURE, but the string carries O365Auth. Read the value from this line, not
     * from the name.
     */
    LOGIN_ERROR_AZURE_REQUIRED("login_O365Auth_Required_error"),
    LOGIN_ERROR_EMAILPASSWORD_REQUIRED("login_EmailPasswordAuth_Required_error"),
    LOGIN_ERROR_FINANCE_ACCOUNT_LOCKED("login_FinanceAccountLocked_error"),
    LOGIN_ERROR_GOOGLE_REQUIRED("login_GoogleAuth_Required_error"),
    LOGIN_ERROR_INVALID_EMAILPASSWORD("login_InvalidEmailPassword_error"),
    LOGIN_ERROR_SSO_REQUIRED("login_SSO_Required_error"),
    /**
     * Both Google login values insert with after login, so LOGIN_GOOGLE_GMS returns
     * login_with_google_gms, and LOGIN_GOOGLE_WEB returns login_with_google_web.
     */
    LOGIN_GOOGLE_GMS("login_with_google_gms"),
    LOGIN_GOOGLE_WEB("login_with_google_web"),
    /**
     * This value does not start with login at all: LOGIN_APPLE returns sign_in_with_apple_tapped.
     */
    LOGIN_APPLE("sign_in_with_apple_tapped"),
    LOGIN_PASSWORD("login_with_password"),
    LOGIN_RESET_PASSWORD_CLICK("login_reset_password_click"),
    LOGIN_SAML("login_with_saml"),
    LOGIN_TOTP("login_with_totp"),
    /**
     * The two tutorial constants keep the LOGIN prefix in the name but not in the string:
     * select_tutorial_flow and select_video.
     */
    LOGIN_SELECT_TUTORIAL_FLOW("select_tutorial_flow"),
    LOGIN_SELECT_VIDEO("select_video"),
    LOGIN_VIA_ACCOUNT_LIST("login_via_account_list"),
    LOGIN_WITH_DIFFERENT_ACCOUNT("login_with_different_account"),
    LOGIN_WITH_SAME_ACCOUNT("login_with_same_account"),
    LOGOUT("logout"),
    LOGOUT_ERASE_ACCOUNT("logout_erase_account"),
    LONG_PRESS("long_press"),
    /**
     * The dashboard and form offline toggles use the shorter words offline_sight_toggle and
     * offline_form_toggle. The currently-offline variants add a trailing _offline instead of the
     * longer wording in the name.
     */
    MAKE_DASHBOARD_AVAILABLE_OFFLINE("offline_sight_toggle"),
    MAKE_DASHBOARD_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE("offline_sight_toggle_offline"),
    MAKE_FORM_AVAILABLE_OFFLINE("offline_form_toggle"),
    MAKE_FORM_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE("offline_form_toggle_offline"),
    MAP_PIN_MOVED("map_pin_moved"),
    /**
     * Shares the string mobile_layout with DASHBOARD_MOBILE_LAYOUT_TAPPED above, so getValue
     * returns the same text for both constants.
     */
    MOBILE_LAYOUT("mobile_layout"),
    /**
     * The move-row values reverse the word order of the names and join move and row into one word:
     * MOVE_ROW_BEGIN returns begin_moverow.
     */
    MOVE_ROW_BEGIN("begin_moverow"),
    MOVE_ROW_CANCEL("cancel_moverow"),
    MOVE_ROW_COMPLETE("complete_moverow"),
    NEW_SHARE_TAPPED("new_share_tapped"),
    NOTIFICATION_PERMISSION("notification_permission"),
    NOTIFICATION_PREVIEW_TAPPED("notification_preview_tapped"),
    /**
     * From here the notification values diverge from the names. NOTIFICATION_REQUESTS_TAB_TAPPED
     * returns requests_filter_tapped, and the license constants return
     * notification_license_request_grant or notification_license_request_decline.
     */
    NOTIFICATION_REQUESTS_TAB_TAPPED("requests_filter_tapped"),
    NOTIFICATION_GRANT_LICENSE_TAPPED("notification_license_request_grant"),
    NOTIFICATION_DECLINE_LICENSE_TAPPED("notification_license_request_decline"),
    /**
     * The add-to-account pair uses join_org in the string: notification_join_org_add and
     * notification_join_org_decline.
     */
    NOTIFICATION_ADD_TO_ACCOUNT_TAPPED("notification_join_org_add"),
    NOTIFICATION_ADD_TO_ACCOUNT_DECLINE_TAPPED("notification_join_org_decline"),
    NOTIFICATION_LICENSE_OR_JOIN_EMAIL_GRANT("notification_license_or_join_email_grant"),
    NOTIFICATIONS_DELETE_ASYNC_FAILURE("notifications_delete_async_failure"),
    NOTIFICATIONS_CLEAR_ALL_ASYNC_FAILURE("notifications_clear_all_async_failure"),
    /**
     * Most NATIVE_FORMS values use the singular prefix native_form_, and some reorder words.
     * NATIVE_FORMS_SHARE returns native_form_send_link_tapped, and
     * NATIVE_FORMS_ATTACHMENT_TOO_LARGE_ERROR drops error in its string.
     */
    NATIVE_FORMS_SHARE("native_form_send_link_tapped"),
    NATIVE_FORMS_BARCODE_TAPPED("native_form_barcode_tapped"),
    NATIVE_FORMS_LOCATION_TAPPED("native_form_location_tapped"),
    NATIVE_FORMS_ASYNC_SUBMISSION("native_form_async_submission"),
    NATIVE_FORMS_ATTACHMENT_TOO_LARGE_ERROR("native_form_attachment_too_large"),
    NATIVE_FORMS_ATTACHMENT_DUPLICATE_FILE_ERROR("native_form_attachment_duplicate_file"),
    NATIVE_FORMS_ATTACHMENT_PREVIEW("native_form_attachment_preview_tapped"),
    NATIVE_FORMS_ATTACHMENT_RENAME("native_form_attachment_rename_tapped"),
    NATIVE_FORMS_ATTACHMENT_DELETE("native_form_attachment_delete_tapped"),
    NATIVE_FORMS_ATTACHMENT_ADD("native_form_attachment_added"),
    /**
     * The draft values start with form_ and not native_form_, for example form_draft_opened.
     */
    NATIVE_FORMS_DRAFT_OPEN("form_draft_opened"),
    NATIVE_FORMS_DRAFT_SAVE("form_draft_saved"),
    NATIVE_FORMS_DRAFT_SUBMITTED("form_draft_submitted"),
    NATIVE_FORMS_FAILED_VALIDATION_EMAIL("native_form_email_failed_validation"),
    NATIVE_FORMS_FAILED_VALIDATION_NUMBER("native_form_number_failed_validation"),
    NATIVE_FORMS_FAILED_VALIDATION_PERCENTAGE("native_form_percentage_failed_validation"),
    NATIVE_FORMS_FAILED_VALIDATION_PHONE_NUMBER("native_form_phone_failed_validation"),
    /**
     * One of the longest strings in the enum, native_form_form_opened_failed_offline_form_opened.
     * It has no cache word even though the name has one.
     */
    NATIVE_FORMS_OFFLINE_FALLBACK_TO_CACHE("native_form_form_opened_failed_offline_form_opened"),
    /**
     * This value has no native_form prefix at all: offline_form_update.
     */
    NATIVE_FORMS_OFFLINE_FORM_UPDATE("offline_form_update"),
    NATIVE_FORMS_OFFLINE_REFRESH_UNSUPPORTED("native_form_offline_webform_unsupported"),
    NATIVE_FORMS_OFFLINE_SUBMISSION("native_form_offline_submission"),
    NATIVE_FORMS_SUBMIT_ERROR("native_form_submit_error"),
    NATIVE_FORMS_SUBMIT_TAPPED("native_form_submit_tapped"),
    /**
     * The reset values also use the form_ prefix. NATIVE_FORMS_RESET_TAPPED returns
     * form_reset_form, and the modal pair returns form_reset_modal_reset_form and
     * form_reset_modal_cancel.
     */
    NATIVE_FORMS_RESET_TAPPED("form_reset_form"),
    NATIVE_FORMS_RESET_MODAL_RESET_TAPPED("form_reset_modal_reset_form"),
    NATIVE_FORMS_RESET_MODAL_CANCEL_TAPPED("form_reset_modal_cancel"),
    NUMBER_KEYBOARD_SYMBOL_USED("number_keyboard_symbol_used"),
    OFFLINE_FORMS_ONBOARDING_DISPLAYED("offline_forms_onboarding_displayed"),
    OFFLINE_FORMS_ONBOARDING_REMINDME_TAPPED("offline_forms_onboarding_remindme_tapped"),
    OFFLINE_FORMS_ONBOARDING_DONTSHOWME_TAPPED("offline_forms_onboarding_dontshowme_tapped"),
    OFFLINE_FORMS_ONBOARDING_LEARNMORE_TAPPED("offline_forms_onboarding_learnmore_tapped"),
    /**
     * The OPENED constants put the item type first in the string, so OPENED_FOLDER returns
     * folder_opened. FORM_OPENED at the end of the block already matches its string directly.
     */
    OPENED_FOLDER("folder_opened"),
    OPENED_REPORT("report_opened"),
    OPENED_SHEET("sheet_opened"),
    OPENED_SIGHT("sight_opened"),
    OPENED_WORKSPACE("workspace_opened"),
    FORM_OPENED("form_opened"),
    OPEN_PARENT_SHEET("open_parent_sheet"), //gantt child view open parent sheet
    OUTDENT("outdent"),
    PAGED_ROW("paged_row"),
    PASTE("paste"),
    PASSWORD_VISIBILITY_LOG_IN_TAPPED("password_visibility_log_in_tapped"),
    /**
     * The permalink values follow a suffix scheme instead of the names. Lists of a kind end in
     * _itemtype, single items end in _item, and top-level places end in _navigation.
     * PERMALINK_ALL_ITEMS returns all_items_itemtype, and PERMALINK_HOME returns home_navigation.
     */
    PERMALINK_ALL_ITEMS("all_items_itemtype"),
    PERMALINK_DASHBOARD_ITEM("dashboards_item"),
    PERMALINK_DASHBOARDS("dashboards_itemtype"),
    PERMALINK_FAVORITES("favorites_navigation"),
    PERMALINK_FOLDER_ITEM("folders_item"),
    PERMALINK_FOLDER_PERSONAL("folders_personal"),
    PERMALINK_FOLDERS("folders_itemtype"),
    PERMALINK_HOME("home_navigation"),
    PERMALINK_NEW("new_navigation"),
    PERMALINK_NOTIFICATION_ITEM("notifications_item"),
    PERMALINK_NOTIFICATIONS("notifications_itemtype"),
    /**
     * Despite the _ITEM in its name, this constant carries dynamicview_itemtype, the list-style
     * suffix.
     */
    PERMALINK_DYNAMIC_VIEW_ITEM("dynamicview_itemtype"),
    PERMALINK_PROOF("proofs_item"),
    PERMALINK_RECENTS("recents_navigation"),
    PERMALINK_REPORT_ITEM("reports_item"),
    PERMALINK_REPORTS("reports_itemtype"),
    PERMALINK_RESOURCEVIEW_ITEM("resourceviews_item"),
    PERMALINK_RESOURCEVIEWS("resourceviews_itemtype"),
    PERMALINK_COLLECTION_ITEM("collection_item"),
    /**
     * PERMALINK_ROW and PERMALINK_COLLECTION_ITEM use the singular forms row_item and
     * collection_item, while most item values above use plural stems such as folders_item.
     */
    PERMALINK_ROW("row_item"),
    PERMALINK_SEARCH("search_navigation"),
    PERMALINK_SHEET_ITEM("sheets_item"),
    PERMALINK_SHEETS("sheets_itemtype"),
    PERMALINK_TEMPLATE_ITEM("templates_item"),
    PERMALINK_TEMPLATES("templates_itemtype"),
    PERMALINK_WORKAPP_ITEM("workapp_item"),
    /**
     * PERMALINK_WORKAPPS returns the bare string workapps, with no _itemtype suffix.
     */
    PERMALINK_WORKAPPS("workapps"),
    PERMALINK_WORKSPACE_ITEM("workspaces_item"),
    PERMALINK_WORKSPACES("workspaces_itemtype"),
    PERMISSIONS_NO_TAPPED("permissions_no_tapped"),
    PERMISSIONS_YES_TAPPED("permissions_yes_tapped"),
    PICK_FILTER("pick_filter"),
    PROFILE_TAPPED("profile_tapped"),
    PROOF_LIST_SORTED("proof_list_sorted"),
    PROOF_OPEN("proof_open"),
    PUSH_NOTIFICATIONS_TAPPED("push_notifications_tapped"),
    PUSH_NOTIFICATION_OPENED("push_notification_opened"),
    PUSH_NOTIFICATIONS_DEEPLINK_PROOFS_SUCCESS("push_notifications_deeplink_proofs_success"),
    PUSH_NOTIFICATIONS_DEEPLINK_PROOFS_TAPPED("push_notifications_deeplink_proofs_tapped"),
    PUSH_NOTIFICATIONS_DEEPLINK_SUCCESS("push_notifications_deeplink_success"),
    PUSH_NOTIFICATIONS_DEEPLINK_TAPPED("push_notifications_deeplink_tapped"),
    QUICK_SORT("quick_sort"),
    RATE_US_TAPPED("rate_us_tapped"),
    RECENT_SEARCH_ITEM_DELETED("recent_search_item_deleted"),
    RECENT_SEARCH_RESULT_TAPPED("recent_search_result_tapped"),
    REFRESH("refresh"),
    REMOVE_FROM_FAVORITES("remove_from_favorites"),
    REMOVE_SHARE("remove_share"),
    RENAME("rename"), //Sheet summary "rename" sheet
    REPORT_SEND_LINK_TAPPED("report_send_link_tapped"),
    REQUEST_LICENSE("request_license"),
    /**
     * REQUEST_ACCESS adds a submitted suffix in its string: request_access_submitted.
     */
    REQUEST_ACCESS("request_access_submitted"),
    LICENSE_REQUEST_SENT("license_request_sent"),
    REVERT_TAPPED("revert_tapped"),
    REVOKE_TOKEN("revoke_token"),
    ROW_CELL_EDIT_MENU("row_cell_edit_menu"),
    ROW_CELL_MENU_BARCODE("row_cell_menu_barcode"),
    ROW_CELL_MENU_LOCATION("row_cell_menu_location"),
    ROW_CELL_MENU_CAMERA("row_cell_menu_camera"),
    ROW_CELL_MENU_CHECKBOX("row_cell_menu_checkbox"),
    ROW_CELL_MENU_DATE_PICKER("row_cell_menu_date_picker"),
    ROW_CELL_MENU_IMAGE_APP("row_cell_menu_image_app"),
    ROW_CELL_MENU_LIST("row_cell_menu_list"),
    ROW_CELL_MENU_TEXT("row_cell_menu_text"), //Row Editor
    ROW_CELL_MENU_VALIDATION_ERROR_IMAGE("row_cell_menu_image_validated_column"),
    /**
     * These two values keep QAT in capitals inside lower-case text. Like the login errors, they
     * must be matched case for case.
     */
    QAT_INTO_EXPANDED("QAT_into_expanded"), // Rich Text Editor
    EXPANDED_INTO_QAT("expanded_into_QAT"), // Rich Text Editor
    EDIT_PEN_TOOL("edit_pen_tool"), // Image Editor - Image Annotation
    EDIT_TEXT_TOOL("edit_text_tool"), // Image Editor - Image Annotation
    EDIT_CROP_TOOL("edit_crop_tool"), // Image Editor - Image Annotation
    EDIT_ROTATE_TOOL("edit_rotate_tool"), // Image Editor - Image Annotation
    EDIT_DOWNLOAD_TOOL("edit_download_tool"), // Image Editor - Image Annotation
    EDIT_UNDO_TOOL("edit_undo_tool"), // Image Editor - Image Annotation
    EDIT_REDO_TOOL("edit_redo_tool"), // Image Editor - Image Annotation
    /**
     * The cell toolbar block repeats the same verb set as the card, row and mobile toolbar blocks
     * with a different prefix. Each value is its lower-cased name, so the four families stay
     * distinct strings.
     */
    CELL_TOOLBAR_VIEW_COMMENTS_TAPPED("cell_toolbar_view_comments_tapped"), // Cell Toolbar
    CELL_TOOLBAR_ADD_COMMENTS_TAPPED("cell_toolbar_add_comments_tapped"), // Cell Toolbar
    CELL_TOOLBAR_VIEW_ATTACHMENTS_TAPPED("cell_toolbar_view_attachments_tapped"), // Cell Toolbar
    CELL_TOOLBAR_ADD_ATTACHMENTS_TAPPED("cell_toolbar_add_attachments_tapped"), // Cell Toolbar
    CELL_TOOLBAR_EDIT_ROW_TAPPED("cell_toolbar_edit_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_OPEN_PROOF_TAPPED("cell_toolbar_open_proof_tapped"), // Cell Toolbar
    CELL_TOOLBAR_SEND_ROW_TAPPED("cell_toolbar_send_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_SEND_ROW_LINK_TAPPED("cell_toolbar_send_row_link_tapped"), // Cell Toolbar
    CELL_TOOLBAR_REQUEST_UPDATE_TAPPED("cell_toolbar_request_update_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_CAMERA_TAPPED("cell_toolbar_insert_camera_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_IMAGE_TAPPED("cell_toolbar_insert_image_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_HYPERLINK_TAPPED("cell_toolbar_insert_hyperlink_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_BARCODE_TAPPED("cell_toolbar_insert_barcode_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_LOCATION_TAPPED("cell_toolbar_insert_location_tapped"), // Cell Toolbar
    CELL_TOOLBAR_LOCK_ROW_TAPPED("cell_toolbar_lock_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_UNLOCK_ROW_TAPPED("cell_toolbar_unlock_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_CUT_ROW_TAPPED("cell_toolbar_cut_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_DELETE_ROW_TAPPED("cell_toolbar_delete_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_VIEW_ROW_TAPPED("cell_toolbar_view_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_ABOVE_TAPPED("cell_toolbar_insert_above_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INSERT_BELOW_TAPPED("cell_toolbar_insert_below_tapped"), // Cell Toolbar
    CELL_TOOLBAR_COPY_TAPPED("cell_toolbar_copy_tapped"), // Cell Toolbar
    CELL_TOOLBAR_PASTE_TAPPED("cell_toolbar_paste_tapped"), // Cell Toolbar
    CELL_TOOLBAR_OUTDENT_ROW_TAPPED("cell_toolbar_outdent_row_tapped"), // Cell Toolbar
    CELL_TOOLBAR_INDENT_ROW_TAPPED("cell_toolbar_indent_row_tapped"), // Cell Toolbar
    /**
     * The forced upgrade names do not appear in the strings. Every value in this block starts with
     * upgrade_prompt_, then dialog or roadblock, then the event, such as
     * upgrade_prompt_dialog_update.
     */
    FORCED_UPGRADE_DISPLAY_RECOMMENDED("upgrade_prompt_dialog_view"),
    FORCED_UPGRADE_RECOMMENDED_UPGRADE_TAPPED("upgrade_prompt_dialog_update"),
    FORCED_UPGRADE_RECOMMENDED_DISMISSED("upgrade_prompt_dialog_dismiss"),
    FORCED_UPGRADE_DISPLAY_ROADBLOCK("upgrade_prompt_roadblock_view"),
    FORCED_UPGRADE_ROADBLOCK_UPGRADE_TAPPED("upgrade_prompt_roadblock_update"),
    ROW_TOOLBAR_ADD_COMMENTS_TAPPED("row_toolbar_add_comments_tapped"), // Row Toolbar
    ROW_TOOLBAR_ADD_ATTACHMENTS_TAPPED("row_toolbar_add_attachments_tapped"), // Row Toolbar
    ROW_TOOLBAR_VIEW_COMMENTS_TAPPED("row_toolbar_view_comments_tapped"), // Row Toolbar
    ROW_TOOLBAR_VIEW_ATTACHMENTS_TAPPED("row_toolbar_view_attachments_tapped"), // Row Toolbar
    ROW_TOOLBAR_EDIT_ROW_TAPPED("row_toolbar_edit_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_VIEW_ROW_TAPPED("row_toolbar_view_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_REQUEST_UPDATE_TAPPED("row_toolbar_request_update_tapped"), // Row Toolbar
    ROW_TOOLBAR_SEND_ROW_TAPPED("row_toolbar_send_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_SEND_ROW_LINK_TAPPED("row_toolbar_send_row_link_tapped"), // Row Toolbar
    ROW_TOOLBAR_INSERT_ABOVE_TAPPED("row_toolbar_insert_above_tapped"), // Row Toolbar
    ROW_TOOLBAR_INSERT_BELOW_TAPPED("row_toolbar_insert_below_tapped"), // Row Toolbar
    ROW_TOOLBAR_OUTDENT_ROW_TAPPED("row_toolbar_outdent_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_INDENT_ROW_TAPPED("row_toolbar_indent_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_PASTE_ABOVE_TAPPED("row_toolbar_paste_above_tapped"), // Row Toolbar
    ROW_TOOLBAR_PASTE_CANCEL_TAPPED("row_toolbar_paste_cancel_tapped"), // Row Toolbar
    ROW_TOOLBAR_LOCK_ROW_TAPPED("row_toolbar_lock_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_UNLOCK_ROW_TAPPED("row_toolbar_unlock_row_tapped"), // Row Toolbar
    /**
     * The dialog values use column in place of dialog: UNHIDE_DIALOG_CANCEL_TAPPED returns
     * unhide_column_cancel_tapped.
     */
    UNHIDE_DIALOG_CANCEL_TAPPED("unhide_column_cancel_tapped"),
    UNHIDE_DIALOG_CONFIRM_TAPPED("unhide_column_confirm_tapped"),
    /**
     * HIDE_DIALOG_CONFIRM_TAPPED uses hide where the name says confirm: hide_column_hide_tapped.
     */
    HIDE_DIALOG_CONFIRM_TAPPED("hide_column_hide_tapped"),
    HIDE_DIALOG_CANCEL_TAPPED("hide_column_cancel_tapped"),
    /**
     * ROW_TOOLBAR_OPENED sits in the middle of the row toolbar constants. Its position changes
     * only ordinals, not strings.
     */
    ROW_TOOLBAR_OPENED("row_toolbar_opened"),
    ROW_TOOLBAR_CUT_ROW_TAPPED("row_toolbar_cut_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_DELETE_ROW_TAPPED("row_toolbar_delete_row_tapped"), // Row Toolbar
    ROW_TOOLBAR_OPEN_PROOF_TAPPED("row_toolbar_open_proof_tapped"), // Row Toolbar
    COLUMN_TOOLBAR_SORT_ASCENDING_TAPPED("column_toolbar_sort_ascending_tapped"), // Column Toolbar
    COLUMN_TOOLBAR_SORT_DESCENDING_TAPPED("column_toolbar_sort_descending_tapped"), // Column Toolbar
    COLUMN_TOOLBAR_LOCK_COLUMN_TAPPED("column_toolbar_lock_column_tapped"), // Column Toolbar
    COLUMN_TOOLBAR_UNLOCK_COLUMN_TAPPED("column_toolbar_unlock_column_tapped"), // Column Toolbar
    COLUMN_TOOLBAR_HIDE_COLUMN_TAPPED("column_toolbar_hide_column_tapped"), // Column Toolbar
    COLUMN_TOOLBAR_COLUMN_PROPERTIES_TAPPED("column_toolbar_column_properties_tapped"), // Column Toolbar
    MOBILE_COLLAPSE_CARD("mobile_collapse_card"),
    MOBILE_COMPACT_VIEW("mobile_compact_view"),
    MOBILE_FIELDS_TO_DISPLAY("mobile_fields_to_display"),
    MOBILE_QUICK_ACTION("mobile_quick_action"),
    MOBILE_TAP_ATTACHMENTS("mobile_tap_attachments"),
    MOBILE_TAP_CONVERSATIONS("mobile_tap_conversations"),
    MOBILE_TAP_HYPERLINK("mobile_tap_hyperlink"),
    MOBILE_TAP_IMAGE("mobile_tap_image"),
    MOBILE_TAP_PROOFS("mobile_tap_proofs"),
    MOBILE_TEXT_COLUMN_EDIT_BUTTONS("mobile_text_column_edit_buttons"),
    MOBILE_TOOLBAR_ADD_ATTACHMENTS_TAPPED("mobile_toolbar_add_attachments_tapped"),
    MOBILE_TOOLBAR_ADD_COMMENTS_TAPPED("mobile_toolbar_add_comments_tapped"),
    MOBILE_TOOLBAR_DELETE_TAPPED("mobile_toolbar_delete_tapped"),
    MOBILE_TOOLBAR_EDIT_TAPPED("mobile_toolbar_edit_tapped"),
    MOBILE_TOOLBAR_OPEN_PROOF_TAPPED("mobile_toolbar_open_proof_tapped"),
    MOBILE_TOOLBAR_REQUEST_UPDATE_TAPPED("mobile_toolbar_request_update_tapped"),
    MOBILE_TOOLBAR_SEND_ROW_LINK_TAPPED("mobile_toolbar_send_row_link_tapped"),
    MOBILE_TOOLBAR_SEND_ROW_TAPPED("mobile_toolbar_send_row_tapped"),
    MOBILE_TOOLBAR_VIEW_ATTACHMENTS_TAPPED("mobile_toolbar_view_attachments_tapped"),
    MOBILE_TOOLBAR_VIEW_COMMENTS_TAPPED("mobile_toolbar_view_comments_tapped"),
    MOBILE_TOOLBAR_VIEW_TAPPED("mobile_toolbar_view_tapped"),
    /**
     * The mobile view onboarding values shorten the prefix to mv_ and merge some words.
     * MOBILE_VIEW_ONBOARDING_DONT_SHOW_ME_TAPPED returns mv_onboarding_dontshowme_tapped.
     */
    MOBILE_VIEW_ONBOARDING_CUSTOMIZE_IT_TAPPED("mv_onboarding_customizeit_tapped"),
    MOBILE_VIEW_ONBOARDING_DISPLAYED("mv_onboarding_displayed"),
    MOBILE_VIEW_ONBOARDING_DONT_SHOW_ME_TAPPED("mv_onboarding_dontshowme_tapped"),
    MOBILE_VIEW_ONBOARDING_REMINDME_TAPPED("mv_onboarding_remindme_tapped"),
    MOBILE_VIEW_ONBOARDING_TOAST_CLOSED_TAPPED("mv_onboarding_toastclosed_tapped"),
    NEW_MOBILE_CARD("new_mobile_card"),
    /**
     * The report and sheet opened-with-content values shorten the names: CONTAINS_FORMULA becomes
     * formula, and CONTAINS_INBOUND_LINK becomes sheet_link, as in report_opened_sheet_link.
     */
    REPORT_OPENED_CONTAINS_FORMULA("report_opened_formula"),
    REPORT_OPENED_CONTAINS_INBOUND_LINK("report_opened_sheet_link"),
    SAVE("save"),
    SAVE_ERROR("save_error"),
    SAVE_ERROR_CELL_EDITED("save_error_cell_edited"),
    SAVE_ERROR_DIALOG_CANCELED("save_error_dialog_canceled"),
    SAVE_ERROR_DIALOG_DISCARD_TAPPED("save_error_dialog_discard_tapped"),
    SAVE_ERROR_DIALOG_RETRY_TAPPED("save_error_dialog_retry_tapped"),
    SAVE_ERROR_DIFFERENT_CELL_TAPPED("save_error_different_cell_tapped"),
    SAVE_ERROR_KEYBOARD_CLOSED("save_error_keyboard_closed"),
    SAVE_ERROR_MESSAGE_TAPPED("save_error_message_tapped"),
    SAVE_ERROR_REVERTED("save_error_reverted"),
    /**
     * SAVE_ERROR_PARSING_DIALOG_SHOWN does not share the save_error prefix of its neighbours. It
     * carries sheet_save_json_problem_dialog_shown.
     */
    SAVE_ERROR_PARSING_DIALOG_SHOWN("sheet_save_json_problem_dialog_shown"),
    SAVE_REFRESH_REQUIRED("save_refresh_required"),
    SCREENSHOT_SAVE("screenshot_save"),
    SEARCH("search"),
    SEARCH_FILTERS_CHIP_TAPPED("search_filters_chip_tapped"),
    SEARCH_PERFORMED("search_performed"),
    SEARCH_RESULT_SELECTED("search_result_selected"),
    SEND_FEEDBACK_TAPPED("send_feedback_tapped"),
    SETTINGS("settings"),
    SHARE_EDIT("share_edit"),
    SHARES_SORT("shares_sort"),
    SHARES_SORT_SAVED("shares_sort_saved"),
    SHEET_FILTER_BAR_TAPPED("sheet_filter_bar_tapped"),
    SHEET_FILTER_CHANGED("sheet_filter_changed"),
    SHEET_GRID_SCROLL_DRAW_UNMEASURED_ROW("sheet_grid_scroll_draw_unmeasured_row"),
    SHEET_MENU_ADD_ROW_TAPPED("sheet_menu_add_row_tapped"), //Sheet Menu
    SHEET_MENU_ATTACHMENTS_TAPPED("sheet_menu_attachments_tapped"), //Sheet Menu
    SHEET_MENU_COLUMN_PROPERTIES_TAPPED("sheet_menu_column_properties_tapped"), //Sheet Menu
    SHEET_MENU_COMMENTS_TAPPED("sheet_menu_comments_tapped"), //Sheet Menu
    SHEET_MENU_FAVORITE_TAPPED("sheet_menu_favorite_tapped"), //Sheet Menu
    SHEET_MENU_FILTER_TAPPED("sheet_menu_filter_tapped"), //Sheet Menu
    SHEET_MENU_FORMS_TAPPED("sheet_menu_forms_tapped"), //Sheet Menu
    SHEET_MENU_HELP_TAPPED("sheet_menu_help_tapped"), //Sheet Menu
    SHEET_MENU_OPENED("sheet_menu_opened"), //Sheet Menu
    SHEET_MENU_PROOFS_TAPPED("sheet_menu_proofs_tapped"), //Sheet Menu
    SHEET_MENU_SEND_TAPPED("sheet_menu_send_tapped"), //Sheet Menu
    SHEET_MENU_SHARE_TAPPED("sheet_menu_share_tapped"), //Sheet Menu
    SHEET_MENU_SHEET_SUMMARY_TAPPED("sheet_menu_sheet_summary_tapped"), //Sheet Menu
    SHEET_MENU_SORT_TAPPED("sheet_menu_sort_tapped"), //Sheet Menu
    SHEET_OPENED_CONTAINS_FORMULA("sheet_opened_formula"),
    SHEET_OPENED_CONTAINS_INBOUND_LINK("sheet_opened_sheet_link"),
    SHEET_SEND_LINK_TAPPED("sheet_send_link_tapped"),
    SIGN_OUT_TAPPED("sign_out_tapped"), // Sign Out Dialog
    SIGN_OUT_PROCESSING_MODAL_DELETE("signout_processing_modal_delete"), // Offline data delete progress modal for sign out
    SORT_APPLY_TAPPED("sort_apply_tapped"), //Sort Dialog
    SORT_CANCEL_TAPPED("sort_cancel_tapped"), //Sort Dialog
    SORT_CONFIRM_TAPPED("sort_confirm_tapped"), //Sort Dialog
    SORT_CRITERION_ADDED("sort_criterion_added"), //Sort Dialog
    SORT_CRITERION_DELETE("sort_criterion_deleted"), //Sort Dialog
    SORT_CRITERION_REORDERED("sort_criterion_reordered"), //Sort Dialog
    /**
     * The name describes a workapp sheet menu item, but the string uses app_space:
     * app_space_sheet_menu_sort_tapped.
     */
    SORT_WORKAPP_SHEET_MENU_ITEM_TAPPED("app_space_sheet_menu_sort_tapped"), //Sort Dialog
    TAP_CONTEXT_MENU("tap_context_menu"), // App Space Card > Tap Context Menu
    TAB_SWITCH_FAVORITES("tab_switch_favorites"),
    TAB_SWITCH_HOME("tab_switch_home"),
    TAB_SWITCH_NOTIFICATIONS("tab_switch_notifications"),
    TAB_SWITCH_RECENTS("tab_switch_recents"),
    TAB_SWITCH_SEARCH("tab_switch_search"),
    BACK("back"),
    TAP_ONBOARDING_CATEGORY("tap_onboarding_category"),
    TAP_ONBOARDING_TEMPLATE("tap_onboarding_template"),
    USE_ONBOARDING_TEMPLATE("use_onboarding_template"),
    /**
     * The name reads TEMPLATED but the value is template_tapped, so the two differ by more than
     * case.
     */
    TEMPLATED_TAPPED("template_tapped"),
    TOGGLE_CRITICAL_PATH("toggle_critical_path"),
    TOOLBAR_CLOSED("toolbar_closed"), //Row Toolbar
    TYPING_ATTEMPT_ON_EDIT_DISABLED("typing_attempt_on_edit_disabled"),
    /**
     * Like CHANGE_SUBJECT, this value has a space in the middle: unmapped menu. Its neighbour
     * UNMAPPED_TOOLBAR uses an underscore instead.
     */
    UNMAPPED_MENU("unmapped menu"),
    UNMAPPED_TOOLBAR("unmapped_toolbar"),
    UNSUBSCRIBE_TAPPED("unsubscribe_tapped"),
    UPDATE_REQUEST("update_request"),
    UP_BUTTON("up_button"),
    UPLOAD_FILE_FAILURE_DURATION("upload_file_failure_duration"),
    UPLOAD_FILE_SUCCESS_DURATION("upload_file_success_duration"),
    UPLOAD_FILE_FAILURE_DURATION_SLOW("upload_file_failure_duration_slow"),
    UPLOAD_FILE_SUCCESS_DURATION_SLOW("upload_file_success_duration_slow"),
    UPLOAD_FILE_FAILURE_DURATION_SERVER_SLOW("upload_file_failure_duration_server_slow"),
    UPLOAD_FILE_SUCCESS_DURATION_SERVER_SLOW("upload_file_success_duration_server_slow"),
    USER_TAPPED("user_tapped"), //Sheet Summary
    VALIDATION_IMAGE_DIALOG_ALLOW("validation_dialog_allow"),
    VALIDATION_IMAGE_DIALOG_CANCEL("validation_dialog_cancel"),
    /**
     * VALIDATION_POPUP_ALLOW adds admin to its string, validation_popup_admin_allow. The other
     * popup values have no such word.
     */
    VALIDATION_POPUP_ALLOW("validation_popup_admin_allow"),
    VALIDATION_POPUP_CANCEL("validation_popup_cancel"),
    VALIDATION_POPUP_DISMISS_BY_EDITING("validation_popup_dismiss_by_editing"),
    VALIDATION_POPUP_DISMISS_SOFT("validation_popup_dismiss_soft"),
    VALIDATION_POPUP_EDIT("validation_popup_edit"),
    VIEW("view"),
    VIEW_MODE("view_mode"),
    VIEW_SWITCHER("view_switcher"),
    WORKSPACE_SEND_LINK_TAPPED("workspace_send_link_tapped"),
    ZOOM_DETAILS_BUTTON_TAPPED("zoom_details_button_tapped"),
    ZOOM_WIDGET("zoom_widget"),
    /**
     * CONVERSATIONS is the last constant before the commented groups. All constants below still
     * belong to the same single enum and continue the same ordinal sequence.
     */
    CONVERSATIONS("conversations"),

    // REFRESHES
    REFRESH_FILTER_APPLIED("refresh_filter_applied"),
    /**
     * The refresh group values are the lower-cased names. They are kept apart from REFRESH
     * (refresh) above only by their longer strings.
     */
    REFRESH_NO_SHEET_CHANGES("refresh_no_sheet_changes"),
    REFRESH_REQUIRED_UI_DISPLAYED("refresh_required_ui_displayed"),

    // PUSH NOTIFICATION REPLIES
    PUSH_NOTIFICATION_REPLY_SEND("push_notification_reply_send"),
    /**
     * The reply send, success and error values share the push_notification_reply_ prefix, each
     * ending in its outcome word.
     */
    PUSH_NOTIFICATION_REPLY_SUCCESS("push_notification_reply_success"),
    PUSH_NOTIFICATION_REPLY_ERROR("push_notification_reply_error"),

    /**
     * The list action values use app_space_ and action_view_ prefixes that do not appear in the
     * names. LIST_ACTION_DETAIL_VIEW returns app_space_detail_view.
     */
    LIST_ACTION_VIEW("app_space_action_view"), //workapp event: view all actions
    LIST_ACTION_DETAIL_VIEW("app_space_detail_view"), //workapp event: open action

    /**
     * LIST_ACTION_COMPACT_VIEW_TOGGLED returns action_view_card_compact_view_toggled. That string
     * is close to, but distinct from, CARD_SETTINGS_SHOW_COMPACT_VIEW_TOGGLED
     * (card_settings_show_compact_view_toggled).
     */
    LIST_ACTION_COMPACT_VIEW("action_view_compact_view"), //compact view (new setting - timer/string indicator)
    LIST_ACTION_COMPACT_VIEW_TOGGLED("action_view_card_compact_view_toggled"), //compact view
    LIST_ACTION_BUTTON("action_view_card_action_button"), //action view -card selected
    /**
     * The value is the short attachment_list, with no action or list_action prefix.
     */
    LIST_ACTION_ATTACHMENT_LIST("attachment_list"), // attachment tapped

    // APP SPACES
    WORKAPPS_VIEW_ALL_WORKAPPS("workapps_menu_view_all_workapps_tapped"),
    WORKAPPS_GO_TO_HOME("workapps_menu_go_to_cytefen_home_tapped"),
    /**
     * The gallery, project and back-navigation values all begin with app_space_.
     * WORKAPPS_PORTFOLIO_GALLERY_ITEM_TAPPED shortens to app_space_portfolio_workapp.
     */
    WORKAPPS_PORTFOLIO_GALLERY_ITEM_TAPPED("app_space_portfolio_workapp"),
    WORKAPPS_PROJECT_SELECTION("app_space_project_selection"),
    WORKAPPS_BACK_TO_PROJECTS("app_space_back_to_projects"),
    WORKAPPS_BACK_TO_PORTFOLIO("app_space_back_to_portfolio"),
    WORKAPPS_AT_MENTION_COMMENT("app_spaces_at_mention"),
    /**
     * The app space deep-link values place app_spaces inside the push notification wording.
     * WORKAPPS_PUSH_NOTIFICATION_DEEPLINK_TAPPED returns
     * push_notifications_deeplink_app_spaces_tapped.
     */
    WORKAPPS_PUSH_NOTIFICATION_DEEPLINK_SUCCESS("push_notifications_deeplink_app_spaces_success"),
    WORKAPPS_PUSH_NOTIFICATION_DEEPLINK_TAPPED("push_notifications_deeplink_app_spaces_tapped"),
    WORKAPPS_NOTIFICATION_DETAIL_VIEW_ENTERED("app_spaces_notification_at_mention"),
    WORKAPPS_ASSET_OPENED("workapps_asset_opened"),
    /**
     * LOAD_PROJECT_REGISTRY_FAILED carries no workapps or app_space prefix, even though it sits in
     * this group.
     */
    LOAD_PROJECT_REGISTRY_FAILED("load_project_registry_failed"),
    WORKAPPS_GALLERY_SORT_BY_SELECTED("app_space_sort_by"),
    WORKAPPS_GALLERY_FILTER_SELECTED("app_space_filter"),

    // SIGHT
    SIGHT_OPENED_REPORT_WIDGET("sight_opened_report_widget"),
    SIGHT_OPENED_METRIC_WIDGET("sight_opened_metric_widget"),
    SIGHT_OPENED_CHART_WIDGET("sight_opened_chart_widget"),
    SIGHT_OPENED_SHORTCUT_WIDGET("sight_opened_shortcut_widget"),
    SIGHT_OPENED_TITLE_WIDGET("sight_opened_title_widget"),
    SIGHT_OPENED_RICH_TEXT_WIDGET("sight_opened_rich_text_widget"),
    SIGHT_OPENED_WEB_CONTENT_WIDGET("sight_opened_web_content_widget"), //OEMBED
    SIGHT_OPENED_IMAGE_WIDGET("sight_opened_image_widget"), //IMAGE
    SIGHT_OPENED_UNSUPPORTED_WIDGET("sight_opened_unsupported_widget"),
    SIGHT_LINK_CLICKED("sight_link_clicked"),

    // STRANGLER
    SHARE_SENT("share_sent"),
    EXTERNAL_COLLABORATOR_ROADBLOCK_DISPLAYED("external_collaborator_roadblock_displayed"),
    OTP_VERIFICATION_FAILED("otp_verification_failed"),
    OTP_VERIFICATION_SUCCESS("otp_verification_success"),
    OTP_MODAL_DISPLAYED("otp_modal_displayed"),
    OTP_CODE_RESENT("otp_code_resent"),
    EXTERNAL_COLLABORATOR_ASSET_VIEWED("external_collaborator_asset_viewed"),
    EXTERNAL_COLLABORATOR_ROADBLOCK_SUCCESS("external_collaborator_roadblock_success"),

    // ACCESS REQUEST
    ACCESS_REQUEST_APPROVED("access_request_approved"),
    /**
     * The semicolon after the last constant ends the constant list. The language requires it
     * before the field, method and constructor that follow.
     */
    ACCESS_REQUEST_DECLINED("access_request_declined");

    /**
     * Holds the metric string for this constant. It is public and final, so callers may read it
     * directly or through getValue and get the same reference. It is assigned exactly once, in the
     * constructor.
     */
    public final String m_value;
    /**
     * Returns the string given at declaration. Enum.valueOf matches constant names, not these
     * values, so valueOf("ABOUT") gives ABOUT while valueOf("about") throws
     * IllegalArgumentException. The enum defines no method that maps a value back to a constant.
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Enum constructors are implicitly private. This one runs once per constant when the enum
     * class is initialized, in declaration order, and cannot be called from anywhere else.
     */
    Action(String value) {
        // Stores the argument without checking it. Each declared value is a non-empty literal, and
        // two constants here pass the same mobile_layout string.
        m_value = value;
    }
}
