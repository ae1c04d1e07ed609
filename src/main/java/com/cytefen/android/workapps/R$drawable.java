/*
 * Holds integer resource identifiers for the drawables used by the portfolio screens: an
 * empty-portfolio image, an empty project-list icon, and up and down sort-direction arrows.
 */
package com.cytefen.android.workapps;

public final class R$drawable {
    public static final int empty_portfolio;
    public static final int ic_empty_state_portfolio_projects_list;
    public static final int ic_sort_ascending_up_arrow;
    public static final int ic_sort_descending_down_arrow;

    static {
        empty_portfolio = 2131230979;
        ic_empty_state_portfolio_projects_list = 2131231240;
        ic_sort_ascending_up_arrow = 2131231552;
        ic_sort_descending_down_arrow = 2131231554;
    }

    public R$drawable() {
        super();
    }
}
