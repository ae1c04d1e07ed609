package com.cytefen.android.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.cytefen.android.model.Locatable;
import com.cytefen.android.model.Locator;
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository;
import com.cytefen.android.util.Assume;

import javax.inject.Inject;

/**
 * Base activity for displaying information about a particular object.  Encapsulates extracting the object to operate
 * on.
 */
public abstract class ObjectInfoActivity<T extends Locatable> extends SessionActivity {
    private static final String KEY_LOCATOR = "locator";

    public boolean m_isInitialized;
    public ObjectStatus m_objectStatus = ObjectStatus.NoChange;
    public T m_object;

    @Inject public LocalSettingsRepository m_localSettingsRepository;

    public enum ObjectStatus {
        /**
         * State has not changed.
         */
        NoChange,

        /**
         * Object was updated (edited) within activity.
         */
        Updated,

        /**
         * Refresh needed.
         */
        RefreshNeeded
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SessionActivity has already called finishAndRestart when there is no session, so nothing
        // further is set up.
        if (!super.isInitialized()) {
            return;
        }

        // Injection must happen before a subclass calls super.onCreate; this check runs only after
        // SessionActivity's setup.
        if (m_localSettingsRepository == null) {
            throw new IllegalStateException("subclasses must call .inject() in their onCreate method");
        }

        m_isInitialized = setObject(getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // A new intent replaces the object and resets the status to NoChange. A failed lookup
        // finishes the activity with result 1.
        m_isInitialized = setObject(intent);
    }

    @Override
    public void onDestroy() {
        m_isInitialized = false;
        m_object = null;
        m_objectStatus = ObjectStatus.NoChange;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Only Updated and RefreshNeeded set a result here. NoChange keeps any earlier code, such
        // as the 1 set by setObject.
        switch (m_objectStatus) {
            case Updated:
                setResult(2);
                break;
            case RefreshNeeded:
                setResult(3);
                break;
            case NoChange:
            default:
                // result code left unchanged
                break;
        }

        super.finish();
    }

    @Override
    public boolean isInitialized() {
        // True only when both a session and the located object are present.
        return super.isInitialized() && m_isInitialized;
    }

    public final T getObject() {
        return m_object;
    }

    /**
     * Update ObjectStatus state. Note: State is upgraded to its max of previous/new value.
     * Assign state using ObjectStatus enum values.
     *
     * @param status to set when Activity is done
     */
    public void setObjectStatus(final ObjectStatus status) {
        // Status only rises, in declaration order NoChange < Updated < RefreshNeeded. For example,
        // Updated followed by NoChange stays Updated. Reordering the enum changes this rule.
        if (m_objectStatus.ordinal() < status.ordinal()) {
            m_objectStatus = status;
        }
    }

    public final boolean setObject(final Intent args) {
        final Locator<T> locator = args.getParcelableExtra(ObjectInfoActivity.KEY_LOCATOR);
        m_object = getSession().locate(Assume.notNull(m_localSettingsRepository), locator);
        // When the locator resolves to no object, the caller gets result 1 and this activity
        // finishes.
        if (m_object == null) {
            setResult(1);
            finish();
            return false;
        } else {
            m_objectStatus = ObjectStatus.NoChange;
            return true;
        }
    }

    /**
     * Initialize an intent to drive an ObjectInfoActivity subclass
     *
     * @param intent intent to invoke
     * @param locator locator for the object
     */
    public static <T extends Locatable> void fillIntent(final Intent intent, final Locator<T> locator) {
        intent.putExtra(KEY_LOCATOR, locator);
    }
}
