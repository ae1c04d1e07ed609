/*
 * Holds the resource identifiers of the two layouts that the binding classes inflate.
 */
package com.cytefen.android.templategallery;

public final class R$layout {
    public static final int template_gallery_fragment = 2131558847;
    public static final int template_gallery_item = 2131558848;
}
