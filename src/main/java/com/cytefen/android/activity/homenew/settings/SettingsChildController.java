/*
 * Base class for settings sub-screens shown inside a parent controller. It keeps the context,
 * session and listener passed to the constructor, and the activity and host passed to onCreate,
 * and exposes them through protected getters. It adds one save action to the options menu that is
 * always shown in the action bar. That action is enabled whenever canSave() allows, and tapping it
 * calls the subclass's save(). Subclasses call onSave to tell the listener that a save has
 * finished.
 */
package com.cytefen.android.activity.homenew.settings;

import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

public abstract class SettingsChildController implements ViewController, ViewControllerWithMenu
{
    public interface Listener
    {
        /**
         * The boolean is passed through unchanged from onSave(boolean) in this class.
         */
        public void onSave(SettingsChildController child, boolean userTriggered);
    }

    private final Listener m_listener;
    private final Context m_context;
    private final Session m_session;
    private CytefenActivity m_owner;
    private ViewControllerHost m_actionsController;
    private final PendingModelCall m_currentCall;

    SettingsChildController(Context context, Session session, Listener listener)
    {
        m_context = context;
        m_session = session;
        m_listener = listener;

        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none, so construct this on a Looper thread.
        Handler handler = new Handler();
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(handler);
        m_currentCall = new PendingModelCall(callbackFactory,
                EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost actionsController)
    {
        m_owner = owner;
        m_actionsController = actionsController;
    }

    @Override
    public void onDestroy(boolean configurationChange)
    {
        // Only the pending call is released here; the owner and host references stay set.
        m_currentCall.detach();
    }

    @Override
    public boolean onBackPressed()
    {
        // Returning false lets the parent decide; SettingsController uninstalls the child when the
        // back press is not handled.
        return false;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The item id R.id.menu_save is what onPrepareOptionsMenu and onOptionsItemSelected look
        // up, so the three must stay in sync.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_save, 0, getSaveMenuItemTitleResource());
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem checkMenuItem = menu.findItem(R.id.menu_save);
        // findItem returns null if the menu holds no save item.
        if (checkMenuItem != null)
        {
            checkMenuItem.setEnabled(canSave());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_save)
        {
            // Selecting the item does not notify the listener by itself; the subclass's save()
            // must call onSave when it is done.
            save();
            return true;
        }
        return false;
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        ActionBarState.Builder builder = new ActionBarState.Builder();
        builder.showUpEnabled(true);
        builder.showTitleEnabled(true);
        builder.setTitle(getTitle());
        return builder.create();
    }

    /**
     * If the listener is null this does nothing; SettingsController's listener closes this child
     * when it is still the current one.
     */
    protected void onSave(boolean programmatic)
    {
        if (m_listener != null)
        {
            m_listener.onSave(this, programmatic);
        }
    }

    protected abstract void save();

    protected CytefenActivity getOwner()
    {
        return m_owner;
    }

    protected ViewControllerHost getActionsController()
    {
        return m_actionsController;
    }

    protected Session getSession()
    {
        return m_session;
    }

    protected Context getContext()
    {
        return m_context;
    }

    protected PendingModelCall getCurrentCall()
    {
        return m_currentCall;
    }

    /**
     * The default keeps save enabled; overrides are checked again each time onPrepareOptionsMenu
     * runs.
     */
    protected boolean canSave()
    {
        return true;
    }

    protected int getSaveMenuItemTitleResource()
    {
        return R.string.save;
    }

    protected abstract String getTitle();
}
