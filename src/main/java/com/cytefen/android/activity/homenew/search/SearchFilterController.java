/*
 * Runs the search filter screen. The constructor reads the account's stored filter settings into
 * three lists of view models: scopes as independent checkboxes, and location and modified-since as
 * single-choice groups. createView builds checkbox rows from those lists, and the row listeners
 * update the models' checked flags and the selected location and duration fields. On back, save
 * copies that state into the settings object, stores it on the session and then notifies the
 * callback. onCreate must run before createView, because the view is inflated from the owner
 * activity's context.
 */
package com.cytefen.android.activity.homenew.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.LocalAccountSettings;
import com.cytefen.android.model.Search;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenuDelegate;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.CompoundButtonRadioGroup;
import com.cytefen.android.widgets.SettingsItem;

import java.util.ArrayList;

import org.joda.time.Duration;

public final class SearchFilterController implements ViewController, ViewControllerWithMenuDelegate {

    public interface Callback {
        /**
         * Called when the filters have been saved.
         */
        void onFilterSaved();
    }


    private final Callback m_callback;
    private final Session m_session;

    /**
     * Set in onCreate and null until then; createView throws and getContext fails while it is
     * null.
     */
    private CytefenActivity m_owner;

    /**
     * One entry per search scope, in display order. Each entry's checked flag starts from the
     * stored setting, and its checkbox then changes that flag directly.
     */
    private final ArrayList<SettingViewModel<Search.Scope>> m_scopes;

    private final ArrayList<SettingViewModel<Search.Location>> m_locations;
    /**
     * The current single choice among m_locations. The radio group listener updates it, and save
     * writes it back.
     */
    private Search.Location m_selectedLocation;

    private final ArrayList<SettingViewModel<Duration>> m_modifiedSinceDurationOptions;
    /**
     * The current modified-since choice. Null stands for the "any" option, which is the only
     * option whose value is null.
     */
    private Duration m_selectedDuration;

    /**
     * Every view model is built from one read of the filter settings, so the screen starts from
     * the values stored at construction time.
     */
    SearchFilterController(Session session, Callback callback) {
        m_callback = callback;
        m_session = session;
        LocalAccountSettings.SearchFilterSettings filterSettings =
                session.getLocalAccountSettings().getSearchFilterSettings();

        m_scopes = new ArrayList<>();
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_sheet_names, Search.Scope.SHEET_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.SHEET_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_report_names, Search.Scope.REPORT_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.REPORT_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_sight_names, Search.Scope.SIGHT_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.SIGHT_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_template_names, Search.Scope.TEMPLATE_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.TEMPLATE_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_workspace_names, Search.Scope.WORKSPACE_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.WORKSPACE_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_folder_names, Search.Scope.FOLDER_NAMES,
                filterSettings.isScopeEnabled(Search.Scope.FOLDER_NAMES)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_cell_data, Search.Scope.CELL_DATA,
                filterSettings.isScopeEnabled(Search.Scope.CELL_DATA)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_comments, Search.Scope.COMMENTS,
                filterSettings.isScopeEnabled(Search.Scope.COMMENTS)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_attachments, Search.Scope.ATTACHMENTS,
                filterSettings.isScopeEnabled(Search.Scope.ATTACHMENTS)));
        m_scopes.add(new SettingViewModel<>(R.string.filter_scope_summary_fields, Search.Scope.SUMMARY_FIELDS,
                filterSettings.isScopeEnabled(Search.Scope.SUMMARY_FIELDS)));

        m_selectedLocation = filterSettings.getLocation();
        m_locations = new ArrayList<>();
        // The selected-value constructor marks a row checked only when its value equals the stored
        // location. If the stored location matches neither option, no location row starts checked.
        m_locations.add(new SettingViewModel<>(R.string.filter_location_everywhere, Search.Location.EVERYWHERE,
                m_selectedLocation));
        m_locations.add(new SettingViewModel<>(R.string.filter_location_personal_workspace,
                Search.Location.PERSONAL_WORKSPACE, m_selectedLocation));

        m_selectedDuration = filterSettings.getModifiedSinceDuration();
        m_modifiedSinceDurationOptions = new ArrayList<>();
        // The "any" row holds a null value and starts checked exactly when the stored duration is
        // also null. For example, a stored duration of Duration.standardDays(7) equals the 7-day
        // option, so only that row starts checked.
        m_modifiedSinceDurationOptions.add(new SettingViewModel<Duration>(R.string.filter_modified_since_any,
                null, m_selectedDuration));
        m_modifiedSinceDurationOptions.add(new SettingViewModel<>(R.string.filter_modified_since_hours,
                Duration.standardHours(24), m_selectedDuration));
        m_modifiedSinceDurationOptions.add(new SettingViewModel<>(R.string.filter_modified_since_7_days,
                Duration.standardDays(7), m_selectedDuration));
        m_modifiedSinceDurationOptions.add(new SettingViewModel<>(R.string.filter_modified_since_30_days,
                Duration.standardDays(30), m_selectedDuration));
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.FILTER_SEARCH.report();
    }

    @Override
    public ViewController getController() {
        return null;
    }

    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost host) {
        this.m_owner = owner;
    }

    @Override
    public void onStart() {

    }

    @Override
    public View createView(ViewGroup parent) {
        // Guards the precondition that onCreate has attached an owner, since getContext below
        // depends on it.
        if (m_owner == null) {
            throw new IllegalStateException("not attached");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot false returns the unattached root, and the caller places it
        // in parent.
        View rootView = Assume.notNull(inflater.inflate(R.layout.controller_search_filter, parent, false));

        LinearLayout container = (LinearLayout)rootView.findViewById(R.id.controller_search_filter_container);

        container.addView(SettingsItem.SectionHeaderView.createView(inflater, container,
                R.string.filter_section_title_scopes));
        for (final SettingViewModel<Search.Scope> scope : m_scopes) {
            // Each row is created already showing the model's checked state. The listener is
            // attached afterwards, so that initial state produces no callback.
            CheckBox view = SettingsItem.LabelCheckboxView.createView(inflater, container, scope.name, scope.checked);
            container.addView(view);
            container.addView(SettingsItem.DividerView.createView(inflater, container));
            // Each listener captures its own scope model through the final loop variable.
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Writes straight into the view model; save reads these flags rather than the
                    // checkboxes.
                    scope.checked = checked;
                }
            });
        }

        container.addView(SettingsItem.SectionHeaderView.createView(inflater, container,
                R.string.filter_section_title_locations));
        CompoundButtonRadioGroup locationRadioGroup = new CompoundButtonRadioGroup();
        for (SettingViewModel<Search.Location> location : m_locations) {
            CheckBox view = SettingsItem.LabelCheckboxView.createView(inflater, container, location.name,
                    location.checked);
            container.addView(view);
            container.addView(SettingsItem.DividerView.createView(inflater, container));
            locationRadioGroup.add(view);
            // The tag links the checkbox back to its view model, so the group listener can recover
            // the chosen value from the button alone.
            view.setTag(location);
        }
        locationRadioGroup.setSelectionChangedListener(new CompoundButtonRadioGroup.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(CompoundButton selectedCompoundButton) {
                //noinspection unchecked
                SettingViewModel<Search.Location> location =
                        (SettingViewModel<Search.Location>)selectedCompoundButton.getTag();
                // Only the selected field changes here, not the models' checked flags, so save
                // relies on m_selectedLocation rather than on the flags.
                m_selectedLocation = location.value;
            }
        });

        container.addView(SettingsItem.SectionHeaderView.createView(inflater, container,
                R.string.filter_section_title_modified_since));
        CompoundButtonRadioGroup modifiedSinceRadioGroup = new CompoundButtonRadioGroup();
        for (SettingViewModel<Duration> duration : m_modifiedSinceDurationOptions) {
            CheckBox view = SettingsItem.LabelCheckboxView.createView(inflater, container, duration.name,
                    duration.checked);
            container.addView(view);
            container.addView(SettingsItem.DividerView.createView(inflater, container));
            modifiedSinceRadioGroup.add(view);
            view.setTag(duration);
        }
        modifiedSinceRadioGroup.setSelectionChangedListener(new CompoundButtonRadioGroup.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(CompoundButton selectedCompoundButton) {
                //noinspection unchecked
                SettingViewModel<Duration> duration =
                        (SettingViewModel<Duration>)selectedCompoundButton.getTag();
                // Choosing the "any" row stores null here, and save passes that null on to the
                // settings.
                m_selectedDuration = duration.value;

            }
        });

        return rootView;
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        ActionBarState.Builder builder = new ActionBarState.Builder();
        // The screen shows an up button and its own title in the action bar.
        builder.showUpEnabled(true)
                .showTitleEnabled(true)
                .setTitle(getContext().getString(R.string.filter_search_title));
        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(boolean finishing) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each lookup may return null when the host menu lacks that item, so visibility is changed
        // only for items that exist.
        MenuItem menuItem = menu.findItem(R.id.menu_rename_sight);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.menu_help);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.menu_send_feedback);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        return true;
    }

    /**
     * The settings object is taken from the session, mutated, and handed back through
     * setLocalAccountSettings. The callback runs last, so it fires only after the new filters are
     * stored.
     */
    private void save() {
        LocalAccountSettings localAccountSettings = m_session.getLocalAccountSettings();
        LocalAccountSettings.SearchFilterSettings filterSettings = localAccountSettings.getSearchFilterSettings();

        for (SettingViewModel<Search.Scope> scope : m_scopes) {
            // Every scope is written, whether or not its flag was changed.
            filterSettings.setIsScopeEnabled(scope.value, scope.checked);
        }
        filterSettings.setLocation(m_selectedLocation);
        filterSettings.setModifiedSinceDuration(m_selectedDuration);

        m_session.setLocalAccountSettings(localAccountSettings);

        m_callback.onFilterSaved();
    }

    @Override
    public boolean onBackPressed() {
        // save is called only here, so every back press keeps the edits and nothing in this class
        // discards them.
        save();
        MetricsEvents.makeBack().report();
        return false;
    }

    private Context getContext() {
        // Throws if called before onCreate, because the context comes from the owner.
        return Assume.notNull(m_owner).getActivity();
    }

    /** Model class for a value in the settings selector.
     *
     * @param <T> The type of value represented by this setting model.
     */
    private static class SettingViewModel<T> {
        /**
         * String resource id used as the row label.
         */
        private final int name;
        private final T value;
        /**
         * The only mutable field. After construction, only scope rows have it updated, by their
         * checkbox listeners.
         */
        private boolean checked;

        SettingViewModel(int name, T value, boolean checked) {
            this.name = name;
            this.value = value;
            this.checked = checked;
        }

        /**
         * Chooses the checked state by comparing the option against the selected value instead of
         * taking a stored flag.
         */
        SettingViewModel(int name, T value, T selected) {
            this.name = name;
            this.value = value;
            // Null-aware equality: a null value is checked only when selected is null. A value of
            // 24 hours with selected 7 days gives false.
            this.checked = value != null ? value.equals(selected) : selected == null;
        }
    }
}
