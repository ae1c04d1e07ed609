/*
 * Holds integer resource identifiers for the views that the binding classes look up: the switcher
 * card's image, logo and text fields, the compose view and the toolbars.
 */
package com.cytefen.android.workapps;

public final class R$id {
    public static final int app_image;
    public static final int app_logo;
    public static final int app_owned_by;
    public static final int app_portfolio_tag;
    public static final int app_title;
    public static final int compose_view;
    public static final int portfolio_list_toolbar;
    public static final int root_collapsing_toolbar;
    public static final int root_toolbar;

    static {
        // The values are assigned here, not as constant expressions, so other classes read the
        // current field values and do not inline them.
        app_image = 2131361940;
        app_logo = 2131361944;
        app_owned_by = 2131361949;
        app_portfolio_tag = 2131361950;
        app_title = 2131361951;
        compose_view = 2131362304;
        portfolio_list_toolbar = 2131363184;
        root_collapsing_toolbar = 2131363278;
        root_toolbar = 2131363280;
    }

    public R$id() {
        super();
    }
}
