package com.cytefen.android.util;

import java.io.IOException;

/**
 * Exception type that indicates that a sheet is too large.
 */
@SuppressWarnings("serial")
public class SheetTooLargeException extends IOException {
    public SheetTooLargeException() {
        // The exception carries no message text; its type alone signals the condition.
        super("");
    }
}
