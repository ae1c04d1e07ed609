/*
 * Integer identifiers naming the tracking border line length and stroke width dimensions.
 */
package com.cytefen.android.barcode;

public final class R$dimen {
    public static final int tracking_border_line_length = 2131166695;
    public static final int tracking_border_stroke_width = 2131166696;
}
