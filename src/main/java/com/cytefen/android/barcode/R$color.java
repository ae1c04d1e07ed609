/*
 * Integer identifiers naming the camera_tracking_border and camera_tracking_mask color resources.
 */
package com.cytefen.android.barcode;

public final class R$color {
    public static final int camera_tracking_border = 2131099743;
    public static final int camera_tracking_mask = 2131099744;
}
