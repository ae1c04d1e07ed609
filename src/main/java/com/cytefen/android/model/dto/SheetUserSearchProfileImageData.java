/*
 * Image id and size fields, read directly by SheetUserSearchResult within the package.
 */
package com.cytefen.android.model.dto;

public class SheetUserSearchProfileImageData {
    int height;
    String imageId;
    int width;
}
