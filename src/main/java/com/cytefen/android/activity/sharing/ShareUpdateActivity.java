/*
 * Shows one share on a sheet, report, dashboard or workspace and lets the current user change its
 * access level or remove it. startForRequest locates the Sharing and puts the target person id,
 * scope flag and display access-level text into the intent. onCreate then finds the matching
 * Share, derives the user's permissions from the resolved shareable, and fills the header and the
 * four access-level radio buttons. Shareable.Visitor implementations pick, per shareable kind, the
 * object that shares act on, the texts and the icon. Commit and remove each send an asynchronous
 * request through the shared PendingModelCall and close the screen when it succeeds.
 */
package com.cytefen.android.activity.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.cytefen.android.R;
import com.cytefen.android.activity.base.DefaultCallback;
import com.cytefen.android.activity.base.ObjectInfoActivity;
import com.cytefen.android.contacts.model.Share;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.framework.util.BitmapCache;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.DashboardItem;
import com.cytefen.android.model.Home;
import com.cytefen.android.model.Locator;
import com.cytefen.android.model.Report;
import com.cytefen.android.model.Session;
import com.cytefen.android.model.Shareable;
import com.cytefen.android.model.Sharing;
import com.cytefen.android.model.Sheet;
import com.cytefen.android.model.UserTemplate;
import com.cytefen.android.model.Workspace;
import com.cytefen.android.model.cellimage.BitmapCacheRepository;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ErrorUtil;
import com.cytefen.android.util.PendingModelCall;
import com.cytefen.android.util.ScaleUtils;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.AccessLevel;
import com.cytefen.smsheet.async.CallbackFactory;
import com.cytefen.smsheet.async.CallbackFuture;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Implements RemoveShareDialog.Listener so the dialog opened from the remove menu item can call
 * onRemove back on this activity.
 */
public final class ShareUpdateActivity extends ObjectInfoActivity<Sharing> implements RemoveShareDialog.Listener
{
    /**
     * Intent extra keys: TARGET_ID and TARGET_SCOPE together pick the share in
     * retrieveTargetShare, and PRESENTATION_ACCESS_LEVEL is display text shown unchanged in the
     * share level view.
     */
    private static final String PRESENTATION_ACCESS_LEVEL = "PRESENTATION_ACCESS_LEVEL";
    private static final String TARGET_ID = "TARGET_ID";
    private static final String TARGET_SCOPE = "TARGET_SCOPE";

    /**
     * Declaration order fixes each ordinal, and both resource tables are indexed by ordinal, so
     * reordering or adding a constant means reordering or widening s_sharedToResIds and the
     * columns of s_accessLevelDescriptionResIds to match.
     */
    private enum ShareableType
    {
        SHEET,
        REPORT,
        DASHBOARD,
        WORKSPACE
    }

    // indexed by ShareableType ordinal
    private static final int[] s_sharedToResIds = new int[]{
            2131821596,
            2131821595,
            2131821594,
            2131821597
    };

    /**
     * Obtained in onCreate and released in onDestroy with the same argument 1; null before
     * creation and after destruction.
     */
    private @Nullable BitmapCache m_bitmapCache;
    /**
     * One slot shared by commit and remove; each request registers through setCurrent, and
     * onDestroy detaches the slot.
     */
    private final PendingModelCall m_pendingUpdateCall;
    private @Nullable RadioButton m_adminButton;
    private @Nullable RadioButton m_editorCannotShareButton;
    private @Nullable RadioButton m_editorCanShareButton;
    private @Nullable RadioButton m_viewerButton;
    /**
     * The share this screen edits, chosen in retrieveTargetShare; every later setup step and both
     * requests read it.
     */
    private @Nullable Share m_targetShare;
    private boolean m_isOwnerShare;
    /**
     * m_userCanRemove and m_userCanUpdate decide which menu items survive in onCreateOptionsMenu
     * and whether the radio buttons and labels react; both are set once in setAccessFields.
     */
    private boolean m_userCanRemove;
    private boolean m_userCanUpdate;
    /**
     * Set only at the very end of onCreate and cleared first in onDestroy, so isInitialized
     * reports false while setup is partial.
     */
    private boolean m_isInitialized;
    /**
     * True only when the resolved shareable is a DashboardItem; it hides the two editor rows and
     * keeps their levels from being checked.
     */
    private boolean m_hideEditorOptions;
    /**
     * The current user's access level on the resolved shareable, not the target share's level.
     */
    private AccessLevel m_userAccessLevel;

    // rows indexed by AccessLevel ordinal, columns by ShareableType ordinal
    private static final int[][] s_accessLevelDescriptionResIds = new int[][]{
            {
                    2131821590,
                    2131821589,
                    2131821588,
                    2131821591
            },
            {
                    2131821575,
                    2131821574,
                    0, // doesn't apply
                    2131821576
            },
            {
                    2131821571,
                    2131821570,
                    0, // doesn't apply
                    2131821572,
            },
            {
                    2131821563,
                    2131821562,
                    2131821561,
                    2131821564
            },
    };

    public ShareUpdateActivity()
    {
        super();

        // A Handler built with no arguments binds to the calling thread's Looper, which is the
        // main thread when the framework constructs the activity, so request callbacks arrive on
        // the UI thread.
        m_pendingUpdateCall = new PendingModelCall(new CallbackFactory.FromHandler(new Handler()),
            EnumSet.of(PendingModelCall.Option.CancelOnReset));
    }

    @Override
    public void reportMetricsScreen()
    {
        MetricsScreen.SHARE_UPDATE.report();
    }

    /**
     * Resolves the Sharing through the owner's local settings repository, builds the launch intent
     * and starts this screen for a result. targetScope must equal the wanted share's
     * isItemScopeShare() value. The owner gets RESULT_OK only after a successful level change.
     */
    public static void startForRequest(ObjectInfoActivity owner,
        Session session,
        Locator<? extends Sharing> sharingLocator,
        String targetId,
        boolean targetScope,
        String accessLevelString,
        int requestCode)
    {
        Sharing sharing = session.locate(owner.m_localSettingsRepository, sharingLocator);

        Intent intent = getStartIntent(owner, sharing, targetId, targetScope, accessLevelString);
        owner.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the sharing locator through fillIntent plus the three extras read back by
     * retrieveTargetShare and setUpShareInfo.
     */
    private static Intent getStartIntent(Context context,
        Sharing sharing,
        String targetId,
        boolean targetScope,
        String accessLevelString)
    {
        Intent intent = new Intent(context, ShareUpdateActivity.class);
        fillIntent(intent, sharing.getLocator());
        intent.putExtra(TARGET_ID, targetId);
        intent.putExtra(TARGET_SCOPE, targetScope);
        intent.putExtra(PRESENTATION_ACCESS_LEVEL, accessLevelString);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the base class could not initialize, no layout is set and m_isInitialized stays
        // false, so onCreateOptionsMenu shows no menu.
        if (!super.isInitialized())
        {
            return;
        }

        m_bitmapCache = BitmapCacheRepository.obtainBitmapCache(getSession(), getResources().getDisplayMetrics(), 1);

        setContentView(R.layout.activity_share_update);

        // Must run before setAccessFields and every later step, all of which read m_targetShare.
        retrieveTargetShare();

        // Must come before the radio-button setup, which depends on m_userCanUpdate,
        // m_userAccessLevel and m_hideEditorOptions.
        setAccessFields();

        setUpActionBar();

        setUpShareInfo();

        // The radio buttons are hidden for the Owner share. Let's make sure there's no
        // padding left behind.
        if (m_isOwnerShare)
        {
            cleanRadioButtonArea();
        }
        else
        {
            // Labels and descriptions are wired only for non-owner shares; the owner branch hides
            // them instead.
            setUpRadioButtons();
            setUpButtonLabelsAndDescriptions();
        }

        // Set last so the options menu, built after onCreate, sees a finished setup.
        m_isInitialized = true;
    }

    /**
     * For example, a user at Editor or Viewer gets userHasAdminPrivs false, so m_userCanUpdate is
     * false, yet can still remove the share when it is their own and is not the owner's.
     */
    private void setAccessFields()
    {
        m_userAccessLevel = getShareableForTargetShare().getAccessLevel();

        // Any level other than Editor and Viewer counts here, so EditorCanShare passes as well as
        // Admin and Owner; admin-only choices are narrowed again later with isAdmin.
        final boolean userHasAdminPrivs = m_userAccessLevel != AccessLevel.Editor && m_userAccessLevel != AccessLevel.Viewer;
        // Decides self-ownership by comparing the session email with the target person's email.
        boolean userIsTargetShare = getSession().getUserEmail().equals(m_targetShare.getPerson().getEmail());
        // Compares enum declaration order; a target whose ordinal is greater than the user's
        // blocks updates.
        boolean targetShareIsHigherLevelThanUser = m_targetShare.getAccessLevel().ordinal() > m_userAccessLevel.ordinal();

        m_isOwnerShare = m_targetShare.getAccessLevel() == AccessLevel.Owner;
        // Updating needs all four conditions: a privileged user, a share that is not the user's
        // own, a non-owner share, and a target that does not rank above the user by the ordinal
        // check.
        m_userCanUpdate = userHasAdminPrivs && !userIsTargetShare && !m_isOwnerShare && !targetShareIsHigherLevelThanUser;
        // Owner shares can never be removed; any other share can be removed by whoever could
        // update it and by the target person removing themselves.
        m_userCanRemove = !m_isOwnerShare && (m_userCanUpdate || userIsTargetShare);
        m_hideEditorOptions = shouldHideEditorOptions();
    }

    /**
     * Runs on the resolved shareable, so a workspace-scope share whose parent is a dashboard
     * resolves to the workspace and keeps the editor options; only an item-scope dashboard share
     * hides them. Templates throw.
     */
    private boolean shouldHideEditorOptions()
    {
        class HideEditorOptionsVisitor implements Shareable.Visitor
        {
            boolean hideEditorOptions;

            @Override
            public void visit(Workspace shareable)
            {
                hideEditorOptions = false;
            }

            @Override
            public void visit(Sheet shareable)
            {
                hideEditorOptions = false;
            }

            @Override
            public void visit(Report shareable)
            {
                hideEditorOptions = false;
            }

            @Override
            public void visit(UserTemplate shareable)
            {
                throw new IllegalStateException("Template not shareable in UI");
            }

            @Override
            public void visit(DashboardItem shareable)
            {
                hideEditorOptions = true;
            }
        }

        HideEditorOptionsVisitor visitor = new HideEditorOptionsVisitor();
        getShareableForTargetShare().accept(visitor);
        return visitor.hideEditorOptions;
    }

    private void setUpActionBar()
    {
        // Turns Up navigation on and hides the title when the activity has an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Both the person id and the scope flag are compared, so an item-scope share and a
     * workspace-scope share for the same person id are told apart.
     */
    private void retrieveTargetShare()
    {
        String targetId = getIntent().getStringExtra(TARGET_ID);
        // A missing scope extra defaults to true, which means an item-scope match.
        boolean targetScope = getIntent().getBooleanExtra(TARGET_SCOPE, true);
        Collection<Share> shares;
        @SuppressWarnings("ConstantConditions") Sharing sharing = getObject();

        // Reads the share collection under the Sharing's read lock and releases it in finally even
        // if getShares throws.
        sharing.getReadLock().lock();
        try
        {
            shares = sharing.getShares();
        }
        finally
        {
            sharing.getReadLock().unlock();
        }

        // The first share with the same person id and scope is taken, and the loop stops there.
        for (Share share : shares)
        {
            if (targetId.equals(share.getPerson().getId()) && targetScope == share.isItemScopeShare())
            {
                m_targetShare = share;
                break;
            }
        }
    }

    private void setUpShareInfo()
    {
        FaceView face = (FaceView)findViewById(R.id.face);
        // m_bitmapCache must already be set by onCreate before this runs.
        Assume.notNull(m_bitmapCache);
        face.setBitmapCache(m_bitmapCache);
        // Groups get a fixed group drawable on a white background instead of a person's face.
        if (m_targetShare.getPerson().isGroup())
        {
            face.setCustomProfileImage(getResources().getDrawable(R.drawable.ic_sharing_group, null),
                ResourcesCompat.getColor(getResources(), R.color.white_bg, getTheme()));
        }
        else
        {
            face.setPerson(m_targetShare.getPerson(), false);
        }

        TextView shareLevel = (TextView)findViewById(R.id.share_level);
        TextView shareName = (TextView)findViewById(R.id.share_name);
        TextView shareEmail = (TextView)findViewById(R.id.share_email);
        TextView sheetName = (TextView)findViewById(R.id.sheet_name);

        String name = m_targetShare.getPerson().getName();
        // Shows the caller-supplied access-level text rather than deriving it from the share.
        shareLevel.setText(getIntent().getStringExtra(PRESENTATION_ACCESS_LEVEL));
        shareName.setText(name);
        // With no name, the email moves into the name view with two lines allowed and the separate
        // email view is left unset; with a name, the name gets one line and the email goes below
        // it.
        if (StringUtil.isEmpty(name))
        {
            shareName.setMaxLines(2);
            shareName.setText(m_targetShare.getPerson().getEmail());
        }
        else
        {
            shareName.setMaxLines(1);
            shareEmail.setText(m_targetShare.getPerson().getEmail());
        }

        // Fills the shared-to text and the access-level descriptions before the title and icon.
        setTextForShareable();
        setSheetName(sheetName);

        setSheetNameDrawable(sheetName);
        // Puts 4 dp between icon and text, converted to pixels for the screen density.
        sheetName.setCompoundDrawablePadding(ScaleUtils.pixelsFromDips(getApplicationContext(), 4));
    }

    /**
     * Owner shares cannot change level, so all four choices, their labels and descriptions, and
     * the spacer above them are set to GONE and take no layout space. The button fields are still
     * assigned.
     */
    private void cleanRadioButtonArea()
    {
        m_adminButton = (RadioButton)findViewById(R.id.admin_button);
        m_editorCanShareButton = (RadioButton)findViewById(R.id.editor_can_share_button);
        m_editorCannotShareButton = (RadioButton)findViewById(R.id.editor_cannot_share_button);
        m_viewerButton = (RadioButton)findViewById(R.id.viewer_button);

        m_adminButton.setVisibility(View.GONE);
        m_editorCanShareButton.setVisibility(View.GONE);
        m_editorCannotShareButton.setVisibility(View.GONE);
        m_viewerButton.setVisibility(View.GONE);

        findViewById(R.id.admin_label).setVisibility(View.GONE);
        findViewById(R.id.admin_description).setVisibility(View.GONE);
        findViewById(R.id.editor_can_share_label).setVisibility(View.GONE);
        findViewById(R.id.editor_can_share_description).setVisibility(View.GONE);
        findViewById(R.id.editor_cannot_share_label).setVisibility(View.GONE);
        findViewById(R.id.editor_cannot_share_description).setVisibility(View.GONE);
        findViewById(R.id.viewer_label).setVisibility(View.GONE);
        findViewById(R.id.viewer_description).setVisibility(View.GONE);

        findViewById(R.id.space_between_share_info_and_update_buttons).setVisibility(View.GONE);
    }

    /**
     * Fetches the buttons, hides the editor rows if needed, sets clickability, attaches the shared
     * listener, and then checks the button for the target's current level.
     */
    private void setUpRadioButtons()
    {
        m_adminButton = (RadioButton)findViewById(R.id.admin_button);
        m_editorCanShareButton = (RadioButton)findViewById(R.id.editor_can_share_button);
        m_editorCannotShareButton = (RadioButton)findViewById(R.id.editor_cannot_share_button);
        m_viewerButton = (RadioButton)findViewById(R.id.viewer_button);

        // The hidden buttons stay in the fields, so onChecked and onCommit can still read them;
        // they are simply never checked here.
        if (m_hideEditorOptions)
        {
            m_editorCanShareButton.setVisibility(View.GONE);
            m_editorCannotShareButton.setVisibility(View.GONE);
            findViewById(R.id.editor_can_share_label).setVisibility(View.GONE);
            findViewById(R.id.editor_can_share_description).setVisibility(View.GONE);
            findViewById(R.id.editor_cannot_share_label).setVisibility(View.GONE);
            findViewById(R.id.editor_cannot_share_description).setVisibility(View.GONE);
        }

        // Users who cannot update see every choice but cannot click any. Users who can update but
        // are neither Owner nor Admin, such as EditorCanShare, cannot pick Admin.
        if (!m_userCanUpdate)
        {
            m_adminButton.setClickable(false);
            m_editorCanShareButton.setClickable(false);
            m_editorCannotShareButton.setClickable(false);
            m_viewerButton.setClickable(false);
        }
        else
        {
            if (!isAdmin(m_userAccessLevel))
            {
                m_adminButton.setClickable(false);
            }
        }

        // Only the button becoming checked reacts. The setChecked(false) calls inside onChecked
        // fire this listener with false and are ignored, so they cause no loop.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            if (isChecked)
            {
                onChecked(buttonView);
            }
        };

        // Listeners are attached before the initial setChecked below, so that first check also
        // clears the others through onChecked.
        m_adminButton.setOnCheckedChangeListener(listener);
        m_editorCanShareButton.setOnCheckedChangeListener(listener);
        m_editorCannotShareButton.setOnCheckedChangeListener(listener);
        m_viewerButton.setOnCheckedChangeListener(listener);

        // Any level not matched falls through to Viewer. When the editor rows are hidden, an
        // EditorCanShare or Editor share also lands on Viewer; for example, an item-scope
        // dashboard share at Editor shows Viewer checked.
        AccessLevel accessLevel = m_targetShare.getAccessLevel();
        if (accessLevel == AccessLevel.Admin)
        {
            m_adminButton.setChecked(true);
        }
        else if ((!m_hideEditorOptions) && accessLevel == AccessLevel.EditorCanShare)
        {
            m_editorCanShareButton.setChecked(true);
        }
        else if ((!m_hideEditorOptions) && accessLevel == AccessLevel.Editor)
        {
            m_editorCannotShareButton.setChecked(true);
        }
        else
        {
            m_viewerButton.setChecked(true);
        }
    }

    /**
     * Matches the clickability set in setUpRadioButtons: clicks on labels and descriptions go to
     * the matching button through performClick, and rows the user cannot choose are greyed with
     * light_grey.
     */
    private void setUpButtonLabelsAndDescriptions()
    {
        TextView adminLabel = (TextView)findViewById(R.id.admin_label);
        TextView adminDescription = (TextView)findViewById(R.id.admin_description);
        TextView editorCanShareLabel = (TextView)findViewById(R.id.editor_can_share_label);
        TextView editorCanShareDescription = (TextView)findViewById(R.id.editor_can_share_description);
        TextView editorCannotShareLabel = (TextView)findViewById(R.id.editor_cannot_share_label);
        TextView editorCannotShareDescription = (TextView)findViewById(R.id.editor_cannot_share_description);
        TextView viewerLabel = (TextView)findViewById(R.id.viewer_label);
        TextView viewerDescription = (TextView)findViewById(R.id.viewer_description);
        @ColorInt int noPrivilegesTextColor = ResourcesCompat.getColor(getResources(), R.color.light_grey, getTheme());

        if (m_userCanUpdate)
        {
            // The admin row follows the same isAdmin rule as the admin button.
            if (isAdmin(m_userAccessLevel))
            {
                adminLabel.setOnClickListener(arg0 -> m_adminButton.performClick());
                adminDescription.setOnClickListener(arg0 -> m_adminButton.performClick());
            }
            else
            {
                adminLabel.setTextColor(noPrivilegesTextColor);
                adminDescription.setTextColor(noPrivilegesTextColor);
            }

            editorCanShareLabel.setOnClickListener(arg0 -> m_editorCanShareButton.performClick());
            editorCanShareDescription.setOnClickListener(arg0 -> m_editorCanShareButton.performClick());

            editorCannotShareLabel.setOnClickListener(arg0 -> m_editorCannotShareButton.performClick());
            editorCannotShareDescription.setOnClickListener(arg0 -> m_editorCannotShareButton.performClick());

            viewerLabel.setOnClickListener(arg0 -> m_viewerButton.performClick());
            viewerDescription.setOnClickListener(arg0 -> m_viewerButton.performClick());
        }
        else
        {
            adminLabel.setTextColor(noPrivilegesTextColor);
            adminDescription.setTextColor(noPrivilegesTextColor);
            editorCanShareLabel.setTextColor(noPrivilegesTextColor);
            editorCanShareDescription.setTextColor(noPrivilegesTextColor);
            editorCannotShareLabel.setTextColor(noPrivilegesTextColor);
            editorCannotShareDescription.setTextColor(noPrivilegesTextColor);
            viewerLabel.setTextColor(noPrivilegesTextColor);
            viewerDescription.setTextColor(noPrivilegesTextColor);
        }
    }

    /**
     * Clears the flag first so isInitialized is false during teardown, detaches the pending call,
     * and releases the bitmap cache with the same argument used in onCreate before the base class
     * tears down.
     */
    @Override
    public void onDestroy()
    {
        m_isInitialized = false;
        m_pendingUpdateCall.detach();
        BitmapCacheRepository.releaseBitmapCache(1);
        m_bitmapCache = null;
        super.onDestroy();
    }

    @Override
    public boolean isInitialized()
    {
        // True only when both the base class and this activity's onCreate have finished.
        return super.isInitialized() && m_isInitialized;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false before setup finishes shows no menu. Otherwise the inflated menu drops
        // commit when updating is not allowed and remove when removal is not allowed.
        if (!isInitialized())
        {
            return false;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_share_update, menu);
        if (!m_userCanUpdate)
        {
            menu.removeItem(R.id.menu_commit);
        }

        if (!m_userCanRemove)
        {
            menu.removeItem(R.id.menu_remove_share);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Commit and remove are handled here; every other item goes to the base class.
        switch (item.getItemId())
        {
            case R.id.menu_commit:
                onCommit();
                return true;

            case R.id.menu_remove_share:
            {
                // Passes this activity as both context and listener, the person's display name,
                // and a prompt chosen by shareable kind.
                RemoveShareDialog dialog = new RemoveShareDialog(this,
                    this,
                    m_targetShare.getPerson().getDisplayName(),
                    getRemoveSharePrompt(),
                    getSession().getUserEmail().equals(m_targetShare.getPerson().getId()));
                dialog.show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onCommit()
    {
        final AccessLevel accessLevel;
        // Reads the chosen level by checking Admin, EditorCanShare and Editor in that order, with
        // Viewer as the fallback when none of the three is checked.
        if (m_adminButton.isChecked())
        {
            accessLevel = AccessLevel.Admin;
        }
        else if (m_editorCanShareButton.isChecked())
        {
            accessLevel = AccessLevel.EditorCanShare;
        }
        else if (m_editorCannotShareButton.isChecked())
        {
            accessLevel = AccessLevel.Editor;
        }
        else
        {
            accessLevel = AccessLevel.Viewer;
        }

        // Picking the level the share already has closes the screen without setting a result, so
        // the caller sees Android's default canceled result and no request is sent.
        if (accessLevel == m_targetShare.getAccessLevel())
        {
            // No change
            finish();
            return;
        }

        // Reports the new level's enum name as the detail of the commit action.
        MetricsEvents.makeUIAction(Action.COMMIT, accessLevel.name()).report();
        // Shows progress while the request runs; clearProgress in the callback dismisses it.
        showDelayedProgress(getString(2131821516), null);

        // The request carries only the share id and the new level. It goes through the Sharing of
        // the resolved shareable, which is the workspace for workspace-scope shares.
        Sharing.UpdateRequest updateRequest = new Sharing.UpdateRequest(m_targetShare.getShareId(), accessLevel);
        CallbackFuture<Object> future = (CallbackFuture<Object>) getShareableForTargetShare().getSharing().update(getSession(), updateRequest, getObject());
        // Registers the callback in the shared slot that onDestroy detaches.
        m_pendingUpdateCall.setCurrent(future, new DefaultCallback<Object>(this, future)
        {
            @Override
            public void clearProgress()
            {
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(Object result)
            {
                // RESULT_OK returns the launch intent as it is, so the caller gets back its own
                // target extras.
                setResult(Activity.RESULT_OK, getIntent());
                // Marks the shown object as updated before closing.
                setObjectStatus(ObjectStatus.Updated);
                finish();
            }

            @Override
            public String getErrorMessage(Throwable error)
            {
                // Builds the error text through ErrorUtil with this activity as context.
                return ErrorUtil.getErrorMessage(ShareUpdateActivity.this, error);
            }
        });
    }

    @Override
    public void onRemove()
    {
        // Called from RemoveShareDialog. The delete request carries the share id, person id and
        // scope flag. Unlike onCommit, it sets no RESULT_OK before finishing, only the Updated
        // object status.
        MetricsEvents.makeUIAction(Action.REMOVE_SHARE).report();
        showDelayedProgress(getString(2131821516), null);
        Sharing.DeleteRequest removeRequest = new Sharing.DeleteRequest(m_targetShare.getShareId(),
            m_targetShare.getPerson().getId(),
            m_targetShare.isItemScopeShare());
        CallbackFuture<Object> future = (CallbackFuture<Object>) getShareableForTargetShare().getSharing().delete(getSession(), removeRequest);

        m_pendingUpdateCall.setCurrent(future, new DefaultCallback<Object>(this, future)
        {
            @Override
            public void clearProgress()
            {
                dismissActiveDialog();
            }

            @Override
            public void onSuccess(Object result)
            {
                setObjectStatus(ObjectStatus.Updated);
                finish();
            }

            @Override
            public String getErrorMessage(Throwable error)
            {
                return ErrorUtil.getErrorMessage(ShareUpdateActivity.this, error);
            }
        });
    }

    private boolean isAdmin(AccessLevel accessLevel)
    {
        // Owner and Admin both count. EditorCanShare does not, even though setAccessFields treats
        // it as privileged.
        return accessLevel == AccessLevel.Owner || accessLevel == AccessLevel.Admin;
    }

    // Keeps the radio buttons mutually exclusive by unchecking all but the checked one
    private void onChecked(CompoundButton compoundButton)
    {
        RadioButton[] buttons = new RadioButton[]{m_adminButton,
                m_editorCanShareButton,
                m_editorCannotShareButton,
                m_viewerButton
        };

        for (RadioButton button : buttons)
        {
            // View does not override equals, so this is an identity check and only the passed
            // button keeps its check.
            if (!button.equals(compoundButton))
            {
                button.setChecked(false);
            }
        }
    }

    /**
     * The icon follows the resolved shareable, so a workspace-scope share shows the workspace icon
     * whatever its parent item is; templates leave the drawable unset.
     */
    private void setSheetNameDrawable(final TextView sheetLink)
    {
        Shareable shareable = getShareableForTargetShare();
        shareable.accept(new Shareable.Visitor()
        {
            @Override
            public void visit(Workspace shareable)
            {
                sheetLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_sharing_small_workspace),
                    null,
                    null,
                    null);
            }

            @Override
            public void visit(UserTemplate shareable)
            {

            }

            @Override
            public void visit(Sheet shareable)
            {
                sheetLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_sharing_small_sheet),
                    null,
                    null,
                    null);
            }

            @Override
            public void visit(Report shareable)
            {
                sheetLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_sharing_small_reports),
                    null,
                    null,
                    null);
            }

            @Override
            public void visit(DashboardItem shareable)
            {
                sheetLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_sharing_small_dashboard),
                    null,
                    null,
                    null);
            }

        });
    }

    private void setTextForShareable()
    {
        // Visits the Sharing's parent directly, not the resolved shareable. The two setters switch
        // to WORKSPACE themselves for workspace-scope shares, which gives the same texts.
        // Templates set nothing.
        getObject().getParent().accept(new Shareable.Visitor()
        {
            @Override
            public void visit(Workspace shareable)
            {
                setAccessLevelDescriptions(ShareableType.WORKSPACE);
                setSharedToText(ShareableType.WORKSPACE);
            }

            @Override
            public void visit(UserTemplate shareable)
            {

            }

            @Override
            public void visit(Sheet shareable)
            {
                setAccessLevelDescriptions(ShareableType.SHEET);
                setSharedToText(ShareableType.SHEET);
            }

            @Override
            public void visit(Report shareable)
            {
                setAccessLevelDescriptions(ShareableType.REPORT);
                setSharedToText(ShareableType.REPORT);
            }

            @Override
            public void visit(DashboardItem shareable)
            {
                setAccessLevelDescriptions(ShareableType.DASHBOARD);
                setSharedToText(ShareableType.DASHBOARD);
            }
        });
    }

    private void setSheetName(TextView sheetName)
    {
        Shareable shareable = getShareableForTargetShare();
        // Uses the resolved shareable's name, so a workspace-scope share shows the workspace name.
        sheetName.setText(shareable.getName());
    }

    /**
     * For example, for a workspace-scope share whose Sharing belongs to a Report, the Report visit
     * sees isItemScopeShare() false and returns getWorkspace(); an item-scope share returns the
     * Report itself. A Workspace parent returns itself whatever the scope, and a template throws.
     * The access level, update and delete calls, icon, name and prompt all use this result.
     */
    private Shareable getShareableForTargetShare()
    {
        class ShareableResolver implements Shareable.Visitor
        {
            Shareable shareable;

            @Override
            public void visit(Workspace shareable)
            {
                this.shareable = shareable;
            }

            @Override
            public void visit(Sheet shareable)
            {
                if (m_targetShare.isItemScopeShare())
                {
                    this.shareable = shareable;
                }
                else
                {
                    this.shareable = getWorkspace();
                }
            }

            @Override
            public void visit(Report shareable)
            {
                if (m_targetShare.isItemScopeShare())
                {
                    this.shareable = shareable;
                }
                else
                {
                    this.shareable = getWorkspace();
                }
            }

            @Override
            public void visit(UserTemplate shareable)
            {
                throw new IllegalStateException("Template not shareable in UI");
            }

            @Override
            public void visit(DashboardItem shareable)
            {
                if (m_targetShare.isItemScopeShare())
                {
                    this.shareable = shareable;
                }
                else
                {
                    this.shareable = getWorkspace();
                }
            }
        }

        ShareableResolver resolver = new ShareableResolver();
        //noinspection ConstantConditions
        getObject().getParent().accept(resolver);
        return resolver.shareable;
    }

    private Shareable getWorkspace()
    {
        // Reads the parent's workspace while holding the Home read lock, released in finally.
        @SuppressWarnings("ConstantConditions") Home home = getSession().getHome();
        home.getReadLock().lock();
        try
        {
            return getObject().getParent().getWorkspace();
        }
        finally
        {
            home.getReadLock().unlock();
        }
    }

    private void setAccessLevelDescriptions(ShareableType type)
    {
        if (!m_targetShare.isItemScopeShare())
        {
            // workspace-scope shares use the workspace descriptions
            type = ShareableType.WORKSPACE;
        }

        // Each of the four description views is filled from the table row for its level and the
        // column for this shareable type.
        int typeIndex = type.ordinal();

        setAccessLevelDescription(R.id.viewer_description, AccessLevel.Viewer, typeIndex);
        setAccessLevelDescription(R.id.editor_cannot_share_description, AccessLevel.Editor, typeIndex);
        setAccessLevelDescription(R.id.editor_can_share_description, AccessLevel.EditorCanShare, typeIndex);
        setAccessLevelDescription(R.id.admin_description, AccessLevel.Admin, typeIndex);
    }

    private void setAccessLevelDescription(int textViewResId, AccessLevel accessLevel, int typeIndex)
    {
        // The row comes from the level's ordinal and the column from the shareable type's ordinal.
        // A zero entry returns early and leaves the view's existing text, as the DASHBOARD column
        // does in two rows.
        int resid = s_accessLevelDescriptionResIds[accessLevel.ordinal()][typeIndex];
        if (resid == 0)
        {
            return;
        }

        TextView description = (TextView)findViewById(textViewResId);
        description.setText(getResources().getString(resid));
    }

    private void setSharedToText(ShareableType type)
    {
        TextView sharedTo = (TextView)findViewById(R.id.shared_to);
        // Workspace-scope shares always use the same string ID as the WORKSPACE entry of
        // s_sharedToResIds; item-scope shares index that table by type.
        if (!m_targetShare.isItemScopeShare())
        {
            // workspace-scope shares use the workspace text
            sharedTo.setText(getResources().getString(2131821597));
        }
        else
        {
            sharedTo.setText(getResources().getString(s_sharedToResIds[type.ordinal()]));
        }
    }

    /**
     * Picks a string by the resolved shareable's kind and uses it as the remove dialog's prompt; a
     * template throws.
     */
    private String getRemoveSharePrompt()
    {
        class RemovePromptVisitor implements Shareable.Visitor
        {
            String type;

            @Override
            public void visit(Workspace shareable)
            {
                type = getString(2131821486);
            }

            @Override
            public void visit(Sheet shareable)
            {
                type = getString(2131821485);
            }

            @Override
            public void visit(Report shareable)
            {
                type = getString(2131821484);
            }

            @Override
            public void visit(UserTemplate shareable)
            {
                throw new IllegalStateException("Template not shareable in UI");
            }

            @Override
            public void visit(DashboardItem shareable)
            {
                type = getString(2131821483);
            }
        }

        Shareable shareable = getShareableForTargetShare();
        RemovePromptVisitor visitor = new RemovePromptVisitor();
        shareable.accept(visitor);
        return visitor.type;
    }
}
