/*
 * Contract for controllers that save and restore their state to a Bundle under an id.
 */
package com.cytefen.android.framework.legacymvc;

import android.os.Bundle;

public interface PersistentViewController {
    String getPersistenceId();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
