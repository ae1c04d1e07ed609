/*
 * Holds int resource identifiers for the thumbnail height and width dimensions.
 */
package com.cytefen.android.templategallery;

public final class R$dimen {
    public static final int templategallery_thumbnail_height = 2131166681;
    public static final int templategallery_thumbnail_width = 2131166682;
}
