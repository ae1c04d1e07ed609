/*
 * Holds integer resource identifiers for the portfolio project-list layout and the work-app
 * switcher item layout.
 */
package com.cytefen.android.workapps;

public final class R$layout {
    public static final int portfolio_work_app_projects_list_layout;
    public static final int workapp_switcher_item;

    static {
        portfolio_work_app_projects_list_layout = 2131558812;
        workapp_switcher_item = 2131558959;
    }

    public R$layout() {
        super();
    }
}
