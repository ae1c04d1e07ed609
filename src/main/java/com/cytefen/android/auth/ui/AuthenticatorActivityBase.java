/*
 * Base activity for account-authenticator screens. It takes the AccountAuthenticatorResponse from
 * the launching intent and tells it the request continues. On finish, or on destroy while
 * finishing, it delivers the result bundle set by the subclass, or a canceled error if none was
 * set, and it delivers only once. It also chooses between a blocking upgrade screen, a
 * recommended-upgrade screen or continuing into the app. The choice uses the earliest deprecation
 * rule for the account's email and the server sync time, and subclasses supply both screens.
 */
package com.cytefen.android.auth.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.SharedPreferencesManager;
import com.cytefen.android.apiclientprovider.dto.DeprecationRule;
import com.cytefen.android.auth.ForcedUpgradeDisplayUtil;
import com.cytefen.android.auth.ui2.ForcedUpgradeListener;
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCase;
import com.cytefen.android.framework.activity.BasicActivity;
import com.cytefen.android.framework.providers.MetricsProvider;
import com.cytefen.android.model.AccountInfo;
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository;
import com.cytefen.mobileshared.version.AppVersionInfo;
import com.cytefen.mobileshared.version.SoftwareVersion;

import java.util.concurrent.TimeUnit;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

public abstract class AuthenticatorActivityBase extends BasicActivity
{
    /**
     * After the recommended screen is shown it stays hidden for this long: a sync time T sets the
     * next show time to T + 604,800,000 ms.
     */
    private static final long UPGRADE_RECOMMENDED_REMINDER_PERIOD_DAYS = 7L;

    protected SharedPreferencesManager m_sharedPreferencesManager;
    protected AccountInfoRepository m_accountInfoRepository;
    protected MetricsProvider m_metricsProvider;

    private AccountAuthenticatorResponse m_accountAuthenticatorResponse;
    private Bundle m_resultBundle;
    private AccountInfo m_accountInfo;
    /**
     * True only while the blocking upgrade screen is shown; onBackPressed then swallows the back
     * press.
     */
    private boolean shouldPreventBack;

    private final ForcedUpgradeListener m_forcedUpgradeListener = new ForcedUpgradeListener() {
        @Override
        public void continueToApp() {
            AuthenticatorActivityBase.this.continueToApp();
        }

        @NonNull
        @Override
        public String getFormattedDate() {
            if (getAccountInfo() != null && getAccountInfo().getEmail() != null) {
                DeprecationRule deprecationRule = getEarliestDeprecationRule(getAccountInfo().getEmail());
                // The rule's date is multiplied by 1000 before formatting, so it is treated as
                // seconds. With no account, email or rule the listener returns an empty string.
                return deprecationRule == null ? "" : ForcedUpgradeDisplayUtil.getFormattedDate(deprecationRule.getDate() * 1000L);
            } else {
                return "";
            }
        }
    };

    private final Lazy<AppVersionInfo> m_appVersionInfo = KoinJavaComponent.inject(AppVersionInfo.class);
    /**
     * Resolved from Koin when the activity object is constructed, so AppVersionInfo must be
     * resolvable by then.
     */
    private final SoftwareVersion m_softwareVersion = m_appVersionInfo
            .getValue()
            .getSoftwareVersion();

    public final void setAccountAuthenticatorResult(@Nullable Bundle result)
    {
        m_resultBundle = result;
    }

    @Override
    public void finish()
    {
        super.finish();
        sendAccountAuthenticatorResponse();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores a result the subclass set before the activity was recreated, so recreation does
        // not turn success into a cancel.
        if (savedInstanceState != null)
        {
            m_resultBundle = savedInstanceState.getBundle("resultBundle");
        }

        initAccountAuthenticatorResponse();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (m_resultBundle != null)
        {
            outState.putBundle("resultBundle", m_resultBundle);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing())
        {
            // Covers activities that finish without going through finish(). If finish() already
            // sent the response, the cleared field makes this send do nothing.
            sendAccountAuthenticatorResponse();
        }
        super.onDestroy();
    }

    private void initAccountAuthenticatorResponse()
    {
        m_accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (m_accountAuthenticatorResponse != null)
        {
            m_accountAuthenticatorResponse.onRequestContinued();
        }
    }

    private void sendAccountAuthenticatorResponse()
    {
        if (m_accountAuthenticatorResponse == null)
        {
            return;
        }

        if (m_resultBundle != null)
        {
            m_accountAuthenticatorResponse.onResult(m_resultBundle);
        }
        else
        {
            // With no result bundle the caller is told the request was canceled.
            m_accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }

        // Clearing the response makes every later call return early, so the caller receives
        // exactly one result or error.
        m_accountAuthenticatorResponse = null;
    }

    /**
     * accountInfo must be non-null because its email is read directly. The checks run in order: no
     * rule or no sync time continues, then the roadblock is tried, then the recommended screen,
     * and otherwise the app continues.
     */
    protected void displayForcedUpgradeScreenIfConditionsMet(AccountInfo accountInfo) {
        m_accountInfo = accountInfo;
        shouldPreventBack = false;
        DeprecationRule earliestDeprecationRule = getEarliestDeprecationRule(accountInfo.getEmail());
        if (earliestDeprecationRule  == null) {
            continueToApp();
            return;
        }
        Long serverSyncTime = ForcedUpgradeDisplayUtil.getServerSyncTimestamp(accountInfo);
        if (serverSyncTime == null) {
            continueToApp();
            return;
        }

        if (ForcedUpgradeDisplayUtil.shouldShowRoadblock(earliestDeprecationRule, serverSyncTime)) {
            ForcedUpgradeDisplayUtil.logDisplayRoadblockShown();
            shouldPreventBack = true;
            displayForcedUpgradeScreen(true);
        } else if (ForcedUpgradeDisplayUtil.shouldShowUpdateRecommended(earliestDeprecationRule,
                serverSyncTime,
                getSharedPreferencesManager().getForcedUpgradeNextTimeToShow(serverSyncTime))) {
            ForcedUpgradeDisplayUtil.logDisplayUpgradeRecommendedShown();
            displayForcedUpgradeScreen(false);
            // The next reminder is counted from the server sync time, not the device clock.
            long nextUpgradeReminderTime = serverSyncTime + TimeUnit.DAYS.toMillis(UPGRADE_RECOMMENDED_REMINDER_PERIOD_DAYS);
            getSharedPreferencesManager().setForcedUpgradeNextTimeToShow(nextUpgradeReminderTime);
        } else {
            continueToApp();
        }
    }

    protected abstract void continueToApp();
    protected abstract void displayForcedUpgradeScreen(boolean shouldShowBackground);

    @Override
    public void onBackPressed() {
        if (!shouldPreventBack) {
            super.onBackPressed();
        }
    }

    protected DeprecationRule getEarliestDeprecationRule(String email) {
        // Builds a new use case on every call, passing the software version and device SDK level,
        // so each call re-evaluates the rules.
        return new GetEarliestDeprecationRuleUseCase(m_accountInfoRepository, m_metricsProvider, m_softwareVersion, Build.VERSION.SDK_INT, email).invoke();
    }

    protected SharedPreferencesManager getSharedPreferencesManager() {
        return m_sharedPreferencesManager;
    }

    protected AccountInfo getAccountInfo() { return m_accountInfo; }

    public ForcedUpgradeListener getForcedUpgradeListener() {
        return m_forcedUpgradeListener;
    }

    public MetricsProvider getMetricsProvider() {
        return m_metricsProvider;
    }
}
