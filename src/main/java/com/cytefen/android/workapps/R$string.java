/*
 * Holds integer resource identifiers for the text used by the work-app portfolio and gallery
 * screens. These cover table headers, sort announcements, empty-state and loading messages, error
 * messages and accessibility descriptions. Code passes these identifiers to resource lookups to
 * get the localized text.
 */
package com.cytefen.android.workapps;

public final class R$string {
    public static final int error_generic_server_message;
    public static final int header_created;
    public static final int header_project_name;
    public static final int header_project_owner;
    public static final int header_project_type;
    public static final int sort_portfolio_project_column_asc;
    public static final int sort_portfolio_project_column_desc;
    public static final int workapp_gallery_owned_by;
    public static final int workapp_portfolio_empty_state_text;
    public static final int workapp_portfolio_empty_state_title;
    public static final int workapp_portfolio_loading;
    public static final int workapp_portfolio_table_sorted_message;
    public static final int workapp_prevent_preview_project_open_error;
    public static final int workapp_taking_longer_than_expected;
    public static final int workapps_empty_portfolio_image_description;
    public static final int workapps_portfolio_loading_progress_animation_description;

    static {
        // Every field is set once in this static initializer when the class loads, so the values
        // are not inlined into the classes that read them.
        error_generic_server_message = 2132017839;
        header_created = 2132018072;
        header_project_name = 2132018073;
        header_project_owner = 2132018074;
        header_project_type = 2132018075;
        sort_portfolio_project_column_asc = 2132019398;
        sort_portfolio_project_column_desc = 2132019399;
        workapp_gallery_owned_by = 2132019665;
        workapp_portfolio_empty_state_text = 2132019667;
        workapp_portfolio_empty_state_title = 2132019668;
        workapp_portfolio_loading = 2132019669;
        workapp_portfolio_table_sorted_message = 2132019670;
        workapp_prevent_preview_project_open_error = 2132019672;
        workapp_taking_longer_than_expected = 2132019673;
        workapps_empty_portfolio_image_description = 2132019676;
        workapps_portfolio_loading_progress_animation_description = 2132019691;
    }

    /**
     * The class carries only static fields, so an instance made through this constructor holds no
     * state.
     */
    public R$string() {
        super();
    }
}
