/*
 * Holds integer resource identifiers for the dimensions of the work-app cards and the app
 * switcher: corner radius, image height, elevation, internal margin, width and horizontal and
 * vertical spacing.
 */
package com.cytefen.android.workapps;

public final class R$dimen {
    public static final int workapp_card_corner_radius;
    public static final int workapps_app_switcher_image_height;
    public static final int workapps_card_elevation;
    public static final int workapps_card_internal_margin;
    public static final int workapps_card_width;
    public static final int workapps_switcher_card_spacing_horizontal;
    public static final int workapps_switcher_card_spacing_vertical;

    static {
        // The fields are assigned in this static initializer rather than as constant expressions,
        // so they are not compile-time constants and every reader gets them when the class loads.
        workapp_card_corner_radius = 2131166765;
        workapps_app_switcher_image_height = 2131166775;
        workapps_card_elevation = 2131166776;
        workapps_card_internal_margin = 2131166777;
        workapps_card_width = 2131166778;
        workapps_switcher_card_spacing_horizontal = 2131166782;
        workapps_switcher_card_spacing_vertical = 2131166783;
    }

    public R$dimen() {
        super();
    }
}
