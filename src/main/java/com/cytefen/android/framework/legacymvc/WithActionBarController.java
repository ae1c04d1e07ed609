/*
 * Implemented by controllers that expose a Toolbar.
 */
package com.cytefen.android.framework.legacymvc;

import androidx.appcompat.widget.Toolbar;

public interface WithActionBarController {
    Toolbar getToolbar();
}
