/*
 * Checked IOException subtype that only wraps a cause.
 */
package com.cytefen.android.util;

import java.io.IOException;

public class DiskFullException extends IOException {

    public DiskFullException(Throwable cause) {
        super(cause);
    }

}
