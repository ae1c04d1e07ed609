/*
 * Integer identifiers naming the camera capture and link prompt layouts.
 */
package com.cytefen.android.barcode;

public final class R$layout {
    public static final int view_camera_capture = 2131558868;
    public static final int view_link_prompt = 2131558889;
}
