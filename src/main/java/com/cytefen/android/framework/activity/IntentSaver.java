package com.cytefen.android.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Keeps the activity's current intent so it can be saved to and restored from
 * the instance state without calling getIntent() in onSaveInstanceState().
 */
public final class IntentSaver {

    public final Activity m_activity;
    public Intent m_intent;

    /** initialize attributes */
    public IntentSaver(Activity activity) {
        m_activity = activity;
    }

    /**
     * Loads the state saved by save() from the specified object and sets the restored
     * intent on the activity.
     *
     * @param state Used in practice to restore the intent value saved by a previous instance of the current activity.
     */
    public void load(Bundle state) {
        if (state != null) {
            // A state with no saved intent leaves the activity's current intent untouched.
            m_intent = state.getParcelable("newIntent");
            if (m_intent != null) {
                Bundle extras = state.getParcelable("newIntentExtras");
                // Null extras clear any extras on the restored intent, matching an intent saved
                // without extras.
                m_intent.replaceExtras(extras);
                m_activity.setIntent(m_intent);
            }
        }
    }

    /**
     * Saves the intent into the given object.
     *
     * @param state The bundle state outparammeter
     */
    public void save(Bundle state) {
        // With no intent set, nothing is written, and load() later leaves the activity's intent as
        // it is.
        if (m_intent != null) {
            // The intent is stored without extras; the extras are stored under their own key.
            Intent originIntent = new Intent(m_intent);
            originIntent.replaceExtras((Bundle) null);
            state.putParcelable("newIntent", originIntent);

            state.putParcelable("newIntentExtras", m_intent.getExtras());
        }
    }

    /**
     * Set the new intent for the current activity.
     *
     * @param newIntent The new intent
     */
    public void setIntent(Intent newIntent) {
        // This only stores the intent for save(); the activity's own intent is not changed here.
        m_intent = newIntent;
    }
}
