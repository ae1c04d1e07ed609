package com.cytefen.android.ssomfa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.ssomfa.databinding.SsoMfaActivityBinding
import com.cytefen.android.ssomfa.di.SsoMfaComponent
import com.cytefen.android.ssomfa.di.SsoMfaComponentFactory
import javax.inject.Inject

/**
 * Stands between an SSO-enforced or MFA-protected item and its screen: the SSO roadblock asks the
 * user to sign in again with SSO, the MFA page asks for the emailed code. Both reopen the item on
 * success.
 */
class SsoMfaActivity : CytefenActivityBase() {

    enum class AuthType {
        SSO,
        MFA
    }

    @Inject lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject lateinit var metricsProvider: MetricsProvider

    lateinit var ssoMfaComponent: SsoMfaComponent

    /**
     * The item to reopen once the user passes; null when the caller gave none.
     */
    var itemId: CytefenItemId? = null

    private var authType: AuthType = AuthType.SSO

    override fun reportMetricsScreen() {
        metricsProvider.reportScreen(
            if (authType == AuthType.MFA) MetricsScreen.SSO_MFA_OTP_VERIFICATION else MetricsScreen.SSO_MFA_ROADBLOCK_SSO_LOGIN
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before super.onCreate, so the fragments restored there find the component.
        // Without a session there is no component, and nothing to show.
        val component = (application as SsoMfaComponentFactory).createSsoMfaComponent()
        if (component == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        ssoMfaComponent = component
        component.inject(this)
        super.onCreate(savedInstanceState)

        itemId = intent.getParcelableExtra(EXTRA_ITEM_ID)
        authType = intent.getSerializableExtra(EXTRA_AUTH_TYPE) as AuthType? ?: AuthType.SSO

        val binding = SsoMfaActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (savedInstanceState == null) {
            val host = supportFragmentManager.findFragmentById(R.id.sso_nav_host_fragment) as NavHostFragment
            val graph = host.navController.navInflater.inflate(R.navigation.sso_mfa_navigation)
            graph.setStartDestination(if (authType == AuthType.MFA) R.id.mfa_otp_fragment else R.id.sso_road_block_fragment)
            host.navController.graph = graph
        }
    }

    companion object {
        private const val EXTRA_ITEM_ID = "sso_mfa_cytefen_item_id"
        private const val EXTRA_AUTH_TYPE = "open_sso_or_mfa_page"

        /**
         * The bundle carries the item under "sso_mfa_cytefen_item_id" and the AuthType under
         * "open_sso_or_mfa_page".
         */
        @JvmStatic
        fun getStartIntent(context: Context, bundle: Bundle): Intent =
            Intent(context, SsoMfaActivity::class.java).putExtras(bundle)

        /**
         * The item's type as the metrics name it, e.g. "sheet" or "workapp_report".
         */
        @JvmStatic
        fun getAssetType(itemId: CytefenItemId): String = itemId.type
    }
}
