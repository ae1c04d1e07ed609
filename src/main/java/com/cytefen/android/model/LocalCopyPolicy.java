package com.cytefen.android.model;

import java.io.File;
import java.io.IOException;

/**
 * A LocalCopyPolicy is a set of rules which are used to determine how the application
 * will store a local file which represents an item on Cytefen.com
 */
public interface LocalCopyPolicy {
    /**
     * Returns a file which can be used as local storage for an item on Cytefen.com
     * @return A new file, non-null
     * @throws IOException Couldn't find a suitable directory for local storage
     */
    File createLocalCopyFile()
            throws IOException;
}
