/*
 * Stores the intent given to setIntent in the saved state as a copy without extras plus its extras
 * bundle, under two keys. On restore it joins them again and sets the result as the activity's
 * intent.
 */
package com.cytefen.android.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Keeps track of the given intent across state saving and sets it back on the activity
 * when its state is restored.
 */
public final class IntentSaver
{
    private final Activity m_activity;
    private Intent m_intent;

    public IntentSaver(Activity activity)
    {
        m_activity = activity;
    }

    public void load(Bundle state)
    {
        // When the state is non-null but holds no intent, this assignment resets m_intent to null,
        // so nothing is saved later unless setIntent is called again.
        if ((state != null) && (m_intent = (Intent) state.getParcelable("newIntent")) != null)
        {
            Bundle newIntentExtras = state.getParcelable("newIntentExtras");
            m_intent.replaceExtras(newIntentExtras);
            m_activity.setIntent(m_intent);
        }
    }

    public void save(Bundle state)
    {
        if (m_intent != null)
        {
            Intent copy = new Intent(m_intent);
            copy.replaceExtras((Bundle) null);
            state.putParcelable("newIntent", copy);
            state.putParcelable("newIntentExtras", m_intent.getExtras());
        }
    }

    public void setIntent(Intent intent)
    {
        m_intent = intent;
    }
}
