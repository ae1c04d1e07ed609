/*
 * Lists six access levels and turns a native integer into one by declaration position, so 0 gives
 * Viewer and 5 gives Owner.
 */
package com.cytefen.smsheet;

public enum AccessLevel {
    Viewer,
    Commenter,
    Editor,
    EditorCanShare,
    Admin,
    Owner;

    public static final AccessLevel[] values = values();

    public static AccessLevel fromNativeValue(int value) {
        return AccessLevel.values[value];
    }
}
