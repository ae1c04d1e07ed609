package com.cytefen.android.framework.legacymvc;

import android.widget.TextView;

/**
 * Implemented by controllers that show their own title view in the toolbar; the activity reads it
 * to set the title text.
 */
public interface ActionBarTitle {
    TextView getToolbarTitle();
}
