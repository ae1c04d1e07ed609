/*
 * Root settings screen: it inflates a list of rows and fills the profile row and face view from
 * the session. Selected rows install a child controller (profile, notifications, about or
 * feedback) through a ViewControllerSwitcherBase, which hides the list while the child is shown.
 * While a child is present, back presses, action bar state, screen metrics and activity results go
 * to the switcher; otherwise this class handles them. A child is removed on back (unless it
 * handles back itself) or when it reports a save through the shared listener; then the list
 * returns and the views are refreshed. Call order matters: onCreate must come first (it creates
 * the switcher that most methods assert), then createView, then onStart, whose updateViews needs
 * the inflated rows.
 */
package com.cytefen.android.activity.homenew.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.activity.intro.IntroActivity;
import com.cytefen.android.activity.settings.HelpActivity;
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase;
import com.cytefen.android.appstore.AppStore;
import com.cytefen.android.appstore.AppStoreFactory;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.PersistentViewController;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenuDelegate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ContactUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.widgets.SettingsItem;
import com.cytefen.smsheet.async.CallbackFactory;

import java.util.EnumSet;

public final class SettingsController implements ViewController, ViewControllerWithMenuDelegate, PersistentViewController
{
    /**
     * Holds the child's Class object; java.lang.Class is Serializable, so it can go into a Bundle
     * directly.
     */
    private static final String BUNDLE_KEY_CHILD_CONTROLLER_TYPE = "CHILD_CONTROLLER_TYPE";
    /**
     * Holds a nested Bundle with the child's own state, written only for PersistentViewController
     * children.
     */
    private static final String BUNDLE_KEY_CHILD_CONTROLLER_DATA = "CHILD_CONTROLLER_DATA";

    private final Context m_context;
    protected final Session m_session;
    private final String m_persistentId;
    /**
     * Created like the child base class's call and detached in onDestroy.
     */
    private final PendingModelCall m_currentCall;
    private CytefenActivity m_activity;
    private ViewControllerHost m_host;
    private ViewGroup m_rootView;
    private ViewGroup m_settingsView;
    private FaceView m_faceView;
    private SettingsItem.DualLineView m_emailDualLineView;
    private SettingsItem.SingleLineView m_pushNotificationsLineItem;
    private final BitmapCache m_bitmapCache;
    private ViewControllerSwitcherBase m_viewControllerSwitcher;

    /**
     * Attached to the push notifications row only by updateViews, and only when user configs are
     * loaded.
     */
    private final OnClickListener m_pushNotificationsClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Both references are null before onCreate and after onDestroy, so clicks outside that
            // window do nothing.
            if (m_activity == null || m_host == null)
            {
                return;
            }
            MetricsEvents.makeUIAction(Action.PUSH_NOTIFICATIONS_TAPPED).report();
            ViewController controller = createChildController(NotificationSettingsController.class);
            installChildController(controller, null);
        }
    };

    /**
     * Shared by every child that accepts a listener.
     */
    private final SettingsChildController.Listener m_childControllerListener = new SettingsChildController.Listener()
    {
        @Override
        public void onSave(SettingsChildController controller, boolean userTriggered)
        {
            Assume.notNull(m_viewControllerSwitcher);
            // Only the child currently on top closes the screen; a save from any other controller
            // is ignored.
            if (controller == m_viewControllerSwitcher.getController())
            {
                uninstallChildController();
            }
        }
    };

    public SettingsController(Context context, Session session, String persistenceId)
    {
        m_context = context;
        m_session = session;
        m_persistentId = persistenceId;

        Handler handler = new Handler();
        CallbackFactory callbackFactory = new CallbackFactory.FromHandler(handler);
        m_currentCall = new PendingModelCall(callbackFactory,
                EnumSet.of(PendingModelCall.Option.CancelOnReset));

        // The argument 1 passed here must match the one given to releaseBitmapCache in onDestroy.
        m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(m_session, context.getResources().getDisplayMetrics(), 1);
    }

    @Override
    public void reportMetricsScreen()
    {
        // Reports the child's screen when one is shown, otherwise the settings screen.
        Assume.notNull(m_viewControllerSwitcher);
        ViewControllerSwitcherBase switcher = m_viewControllerSwitcher;
        ViewController childController = switcher.getController();
        if (childController != null)
        {
            switcher.reportMetricsScreen();
        }
        else
        {
            MetricsScreen.SETTINGS.report();
        }
    }

    @Override
    public void onCreate(CytefenActivity activity, ViewControllerHost actionsController)
    {
        m_activity = activity;
        m_host = actionsController;
        // Every method that asserts m_viewControllerSwitcher is non-null depends on this having
        // run.
        m_viewControllerSwitcher = new ViewControllerSwitcherBase(activity, actionsController);
    }

    @Override
    public void onDestroy(boolean configurationChange)
    {
        // Clearing m_activity and m_host makes any click or dialog callbacks that arrive later
        // return early.
        m_currentCall.detach();
        Assume.notNull(m_viewControllerSwitcher);
        m_viewControllerSwitcher.clearAll();
        m_activity = null;
        m_host = null;

        BitmapCacheRepository.releaseBitmapCache(1);
    }

    @Override
    public View createView(ViewGroup parent)
    {
        // The rating row and the click handlers need the activity, so views cannot be built before
        // onCreate.
        if (m_activity == null)
        {
            throw new IllegalStateException("not attached");
        }

        LayoutInflater layoutInflater = LayoutInflater.from(m_context);
        View view = layoutInflater.inflate(R.layout.controller_settings, parent, false);
        Assume.notNull(view);
        m_rootView = (ViewGroup)view;
        m_settingsView = (ViewGroup)m_rootView.findViewById(R.id.settings);
        m_faceView = (FaceView)m_settingsView.findViewById(R.id.face_view);
        m_faceView.setBitmapCache(m_bitmapCache);

        LinearLayout itemsLayout = (LinearLayout)m_settingsView.findViewById(R.id.settings_items);

        itemsLayout.addView(
                SettingsItem.SectionHeaderView.createView(
                        layoutInflater, itemsLayout, R.string.profile));
        // Created with empty texts; updateViews fills in the name and email once onStart runs.
        m_emailDualLineView = SettingsItem.DualLineView.createView(
                layoutInflater, itemsLayout, "", "",
                new LaunchChildListener(ProfileSettingsController.class, Action.PROFILE_TAPPED));
        m_emailDualLineView.setId(R.id.settings_email);
        itemsLayout.addView(m_emailDualLineView);

        itemsLayout.addView(
                SettingsItem.SectionHeaderView.createView(layoutInflater, itemsLayout, R.string.pref_category_notifications));
        itemsLayout.addView(
                SettingsItem.DividerView.createView(layoutInflater, itemsLayout));
        // Created with no click listener; updateViews attaches or removes one depending on whether
        // configs are loaded.
        m_pushNotificationsLineItem = SettingsItem.SingleLineView.createView(
                layoutInflater, itemsLayout, R.string.pref_title_push_notifications, null);
        m_pushNotificationsLineItem.setId(R.id.settings_notifications);
        itemsLayout.addView(m_pushNotificationsLineItem);

        itemsLayout.addView(
                SettingsItem.SectionHeaderView.createView(layoutInflater, itemsLayout, R.string.pref_category_support));
        SettingsItem.SingleLineView helpView = SettingsItem.SingleLineView.createView(
                layoutInflater, itemsLayout, R.string.help, new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (m_activity == null)
                        {
                            return;
                        }
                        Intent intent = new Intent(m_context, HelpActivity.class);
                        MetricsEvents.makeUIAction(Action.HELP_TAPPED).report();
                        startActivity(m_activity, intent);
                    }
                });
        helpView.setId(R.id.settings_help);
        itemsLayout.addView(helpView);

        itemsLayout.addView(SettingsItem.DividerView.createView(layoutInflater, itemsLayout));

        SettingsItem.SingleLineView aboutView = SettingsItem.SingleLineView.createView(
                layoutInflater, itemsLayout, R.string.about, new LaunchChildListener(AboutController.class, Action.ABOUT_TAPPED));
        aboutView.setId(R.id.settings_about);
        itemsLayout.addView(aboutView);

        itemsLayout.addView(SettingsItem.DividerView.createView(layoutInflater, itemsLayout));

        SettingsItem.SingleLineView quickFeatureView = SettingsItem.SingleLineView.createView(
                layoutInflater, itemsLayout, R.string.quick_features, new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (m_activity == null)
                        {
                            return;
                        }
                        MetricsEvents.makeUIAction(Action.INTRO_GUIDE_TAPPED)
                                .report();
                        Intent intent = new Intent(m_context, IntroActivity.class);
                        startActivity(m_activity, intent);
                    }
                });
        quickFeatureView.setId(R.id.settings_quick_feature);
        itemsLayout.addView(quickFeatureView);

        itemsLayout.addView(
                SettingsItem.DividerView.createView(layoutInflater, itemsLayout));

        SettingsItem.SingleLineView feedbackView = SettingsItem.SingleLineView.createView(
                layoutInflater, itemsLayout, R.string.send_feedback,
                new LaunchChildListener(FeedbackController.class, Action.SEND_FEEDBACK_TAPPED));
        feedbackView.setId(R.id.settings_feedback);
        itemsLayout.addView(feedbackView);

        // The rating row and its divider come from the layout rather than being added here, so
        // they are only shown or hidden.
        configureRatingsView(m_activity);

        Button logoutButton = (Button)m_settingsView.findViewById(R.id.settings_account_logout);
        logoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MetricsEvents.makeUIAction(Action.SIGN_OUT_TAPPED)
                        .report();
                logout();
            }
        });

        return m_rootView;
    }

    @Override
    public boolean onBackPressed()
    {
        Assume.notNull(m_viewControllerSwitcher);
        ViewControllerSwitcherBase switcher = m_viewControllerSwitcher;
        // With no child, returning false lets the host handle back, for example by leaving
        // settings.
        if (switcher.getController() == null)
        {
            return false; // not handled
        }

        boolean backPressHandled = switcher.onBackPressed();
        if (!backPressHandled)
        {
          /*
           * Uninstall the child controller on back press,
           * unless it handled the back press itself.
           * */
            uninstallChildController();
        }

        // Whenever a child existed the press counts as handled, so back never leaves settings
        // directly from a child.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Assume.notNull(m_viewControllerSwitcher);
        ViewControllerSwitcherBase switcher = m_viewControllerSwitcher;
        switcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart()
    {
        updateViews();
        // Views are refreshed from the session before loadData is called.
        SettingsControllerExtensionsKt.loadData(this);
    }

    @Override
    public ActionBarState onActionBarUpdate()
    {
        Assume.notNull(m_viewControllerSwitcher);
        ViewControllerSwitcherBase switcher = m_viewControllerSwitcher;
        if (switcher.getController() != null)
        {
            return switcher.onActionBarUpdate();
        }

        ActionBarState.Builder builder = new ActionBarState.Builder();
        builder.showUpEnabled(true);
        builder.showTitleEnabled(true);
        builder.setTitle(m_context.getString(R.string.settings));
        return builder.create();
    }

    @Override
    public ViewController getController()
    {
        Assume.notNull(m_viewControllerSwitcher);
        return m_viewControllerSwitcher.getController();
    }

    @Override
    public String getPersistenceId()
    {
        return m_persistentId;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        Assume.notNull(m_viewControllerSwitcher);
        ViewController childController = m_viewControllerSwitcher.getController();
        if (childController == null)
        {
            // With no child, nothing is written, so restore finds no type and keeps the plain
            // list.
            return;
        }

        bundle.putSerializable(BUNDLE_KEY_CHILD_CONTROLLER_TYPE, childController.getClass());

        // Children that do not persist get recreated from their class alone, with no saved data.
        if (childController instanceof PersistentViewController)
        {
            PersistentViewController persistent = (PersistentViewController)childController;
            Bundle data = new Bundle();
            persistent.onSaveInstanceState(data);
            bundle.putParcelable(BUNDLE_KEY_CHILD_CONTROLLER_DATA, data);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle)
    {
        // Restore is skipped if the controller is not attached, because installing a child needs
        // the switcher and host.
        if (m_activity == null || m_host == null)
        {
            return;
        }

        Class<?> controllerType = (Class<?>)bundle.getSerializable(BUNDLE_KEY_CHILD_CONTROLLER_TYPE);
        if (controllerType == null)
        {
            return;
        }

        // This matches updateViews, which only lets the notifications row open when configs are
        // loaded.
        if (controllerType == NotificationSettingsController.class && m_session.getUserConfigsData() == null)
        {
          /*
           * The UserConfigs are not loaded, so the NotificationSettingsController
           * cannot be re-created; drop it instead.
           */
            return;
        }

        // Throws IllegalArgumentException for any type that createChildController does not list.
        ViewController childController = createChildController(controllerType);

        Bundle childControllerBundle = null;

        if (childController instanceof PersistentViewController)
        {
            childControllerBundle = bundle.getBundle(BUNDLE_KEY_CHILD_CONTROLLER_DATA);
            // onSaveInstanceState always writes this bundle for persistent children, so it is
            // expected here.
            Assume.notNull(childControllerBundle);
        }

        installChildController(childController, childControllerBundle);
    }

    /**
     * Called from onStart and after a child is removed, so changes made in the profile child show
     * up on return.
     */
    protected void updateViews()
    {
        Assume.notNull(m_emailDualLineView);
        m_emailDualLineView.setTextAndSubtext(getUserName(), getUserEmail());

        updateFace();

        // When configs are missing, the row is greyed out and made unclickable instead of hidden.
        boolean notificationsLoaded = m_session.getUserConfigsData() != null;
        if (notificationsLoaded)
        {
            Assume.notNull(m_pushNotificationsLineItem);
            m_pushNotificationsLineItem.setTextColor(Color.BLACK);
            m_pushNotificationsLineItem.setOnClickListener(m_pushNotificationsClickListener);
        }
        else
        {
            Assume.notNull(m_pushNotificationsLineItem);
            m_pushNotificationsLineItem.setTextColor(Color.LTGRAY);
            m_pushNotificationsLineItem.setOnClickListener(null);
        }
    }

    private void updateFace()
    {
        String fullName = getUserName();
        String email = getUserEmail();
        // The face view is built from the same name and email shown in the profile row, plus the
        // session's profile image.
        Person author = Person.createSingleUser(email, fullName, m_session.getProfileImage());
        Assume.notNull(m_faceView);
        m_faceView.setPerson(author, false);
    }

    private String getUserName()
    {
        String firstName = m_session.getFirstName();
        String lastName = m_session.getLastName();
        return ContactUtil.makeFullName(firstName, lastName);
    }

    private String getUserEmail()
    {
        return StringUtil.makeNonNull(m_session.getUserEmail());
    }

    private void configureRatingsView(CytefenActivity activity)
    {
        Assume.notNull(m_settingsView);
        View ratingsItem = m_settingsView.findViewById(R.id.settings_rate_us);
        final AppStore appStore = AppStoreFactory.getAppStore(activity.getActivity());
        // Without a rating page, both the row and its divider are hidden so no empty gap is left
        // in the list.
        if (appStore.hasRatingPage())
        {
            ratingsItem.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    MetricsEvents.makeUIAction(Action.RATE_US_TAPPED).report();
                    appStore.showRatingPage();
                }
            });

            ratingsItem.setVisibility(View.VISIBLE);
        }
        else
        {
            View groupDivider = m_settingsView.findViewById(R.id.settings_rate_us_divider);
            groupDivider.setVisibility(View.GONE);

            ratingsItem.setOnClickListener(null);
            ratingsItem.setVisibility(View.GONE);
        }
    }

    private void logout()
    {
        if (m_activity == null || m_host == null)
        {
            return;
        }

        // The dialog layout holds the checkbox that decides whether the account data is kept.
        View view = View.inflate(m_context, R.layout.dialog_logout, null);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setMessage(R.string.logout_confirm)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (m_activity == null)
                        {
                            return;
                        }
                        MetricsEvents.makeUIAction(Action.LOGOUT).report();
                        // The checkbox inverts here: leaving it unchecked gives eraseAccount true,
                        // reports LOGOUT_ERASE_ACCOUNT and calls initiateLogout(true, false).
                        boolean eraseAccount = !checkBox.isChecked();
                        if (eraseAccount)
                        {
                            MetricsEvents.makeUIAction(Action.LOGOUT_ERASE_ACCOUNT).report();
                        }
                        // The underlying Activity is fetched before initiateLogout so it can be
                        // finished straight afterwards.
                        Activity activity = m_activity.getActivity();
                        m_activity.initiateLogout(eraseAccount, false);
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Shown through the host rather than dialog.show().
        m_host.showDialog(dialog);
    }

    private void startActivity(CytefenActivity activity, Intent intent)
    {
        activity.getActivity().startActivity(intent, null);
    }

    /**
     * Maps a row's class to a new child. The profile, notifications and feedback children get the
     * shared listener; AboutController gets only the session, so it can be left only by pressing
     * back.
     */
    private ViewController createChildController(Class<?> controllerType)
    {
        ViewController childController;

        if (controllerType == ProfileSettingsController.class)
        {
            childController = new ProfileSettingsController(m_context, m_session, m_childControllerListener);
        }
        else if (controllerType == NotificationSettingsController.class)
        {
            childController = new NotificationSettingsController(m_context, m_session, m_childControllerListener);
        }
        else if (controllerType == AboutController.class)
        {
            childController = new AboutController(m_session);
        }
        else if (controllerType == FeedbackController.class)
        {
            childController = new FeedbackController(m_context, m_session, m_childControllerListener);
        }
        else
        {
            throw new IllegalArgumentException("Unsupported controller type " + controllerType.getName());
        }

        return childController;
    }

    private void installChildController(ViewController childController, Bundle initData)
    {
        Assume.notNull(m_viewControllerSwitcher);
        // The presenter swaps views: install hides the settings list and adds the child's view to
        // the root, and uninstall reverses this.
        m_viewControllerSwitcher.addOnTop(childController, new ViewControllerSwitcherBase.ViewPresenter()
        {
            @Override
            public ViewGroup getParentViewGroup()
            {
                Assume.notNull(m_rootView);
                return m_rootView;
            }

            @Override
            public void installView(View view, View previousView)
            {
                Assume.notNull(m_settingsView);
                m_settingsView.setVisibility(View.GONE);
                Assume.notNull(m_rootView);
                m_rootView.addView(view);
                Assume.notNull(m_rootView);
                m_rootView.invalidate();
            }

            @Override
            public void uninstallView(View view, View previousView, ViewControllerSwitcherBase.UninstallViewListener listener)
            {
                Assume.notNull(m_rootView);
                m_rootView.removeView(view);
                Assume.notNull(m_settingsView);
                m_settingsView.setVisibility(View.VISIBLE);
                Assume.notNull(m_rootView);
                m_rootView.invalidate();
                // The switcher is told the removal finished only after the list is visible again.
                listener.onDone();
            }
        }, initData);
    }

    private void uninstallChildController()
    {
        Assume.notNull(m_viewControllerSwitcher);
        // clearAll removes every child, not just the top one; the settings screen is then reported
        // and the rows refreshed.
        m_viewControllerSwitcher.clearAll();
        MetricsScreen.SETTINGS.report();
        updateViews();
    }

    protected CytefenActivity getOwner()
    {
        return m_activity;
    }

    /**
     * Click handler shared by the profile, about and feedback rows: it reports the row's metric
     * action, then creates and installs the matching child.
     */
    private final class LaunchChildListener implements View.OnClickListener
    {
        private final Class<?> m_class;
        private final Action m_action;

        LaunchChildListener(Class<?> controllerClass, Action triggeredAction)
        {
            m_class = controllerClass;
            m_action = triggeredAction;
        }

        @Override
        public void onClick(View view)
        {
            if (m_activity == null || m_host == null)
            {
                return;
            }

            MetricsEvents.makeUIAction(m_action).report();
            ViewController childController = createChildController(m_class);
            installChildController(childController, null);
        }
    }
}
