/*
 * Builds the About settings screen. It shows two-line items for the app name, version and build,
 * extra diagnostic rows on debug-signed builds, and three tappable rows that open the terms of
 * service, the privacy policy and the acknowledgements. onCreate must run before createView,
 * because createView throws without an owner and needs the context onCreate stores. The app
 * version is split on dots into parts, and a build part of "0" is shown as DEV. Links open
 * WebDocActivity through the owner's activity, and the debug push-token row starts a mail chooser.
 */
package com.cytefen.android.activity.homenew.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cytefen.android.AppController;
import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivity;
import com.cytefen.android.activity.webdoc.WebDocActivity;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.model.Session;
import com.cytefen.android.framework.legacymvc.ActionBarState;
import com.cytefen.android.framework.legacymvc.ViewController;
import com.cytefen.android.framework.legacymvc.ViewControllerHost;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.SettingsItem;

import java.util.Locale;

final class AboutController implements ViewController {
    private final Session m_session;
    /**
     * Null until onCreate; createView and startActivity depend on it being set.
     */
    private CytefenActivity m_owner;
    private Context m_context;

    AboutController(Session session) {
        m_session = session;
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.ABOUT.report();
    }

    @Override
    public void onCreate(CytefenActivity owner, ViewControllerHost host) {
        m_owner = owner;
        m_context = m_owner.getActivity();
    }

    @Override
    public View createView(ViewGroup parent) {
        if (m_owner == null) {
            throw new IllegalStateException("not attached");
        }

        final LayoutInflater inflater = LayoutInflater.from(m_context);
        final View rootView = Assume.notNull(inflater.inflate(R.layout.controller_about, parent, false));

        LinearLayout itemListLayout = (LinearLayout) rootView.findViewById(R.id.settings_about_items);

        final String[] versionParts = getAppVersionParts();
        final String version = String.format("%s.%s.%s", versionParts[0], versionParts[1], versionParts[2]);
        final String build = !versionParts[3].equals("0") ? versionParts[3] : "DEV";

        itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, m_context.getString(R.string.application_name), m_context.getString(R.string.copyright_message)));
        itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, m_context.getString(R.string.version), version));
        itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, m_context.getString(R.string.build), build));

        // These extra rows appear only when the app info reports a debug signature.
        if (AppController.getInstance().getAppInfo().isDebugSigned) {
            // Add other info if this is a non-distribution build
            itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, "Native arch", System.getProperty("os.arch")));
            itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, "Device ABIs", StringUtil.join(Build.SUPPORTED_ABIS, ',')));
            itemListLayout.addView(SettingsItem.DualLineView.createView(inflater, itemListLayout, "Server", AppController.getInstance().getAppUrl().getSchemeSpecificPart().substring(2)));

            // Allow the push token to be sent by mail
            final String pushToken = m_session.getPushNotificationsToken();

            View sendPushToken = SettingsItem.SingleLineView.createView(inflater, itemListLayout,
                    "Send Push Token",
                    view -> sendPushToken(pushToken));
            itemListLayout.addView(sendPushToken);
        }

        View userAgreementView = SettingsItem.SingleLineView.createView(inflater, itemListLayout, R.string.terms_of_service, view -> showUserAgreement());
        // The ids give these rows a fixed, known id that can be used to find them.
        userAgreementView.setId(R.id.userAgreementView);
        itemListLayout.addView(userAgreementView);

        View privacyPolicyView = SettingsItem.SingleLineView.createView(inflater, itemListLayout, R.string.privacy_policy, view -> showPrivacyPolicy());
        privacyPolicyView.setId(R.id.privacyPolicyView);
        itemListLayout.addView(privacyPolicyView);

        View acknowledgementsView = SettingsItem.SingleLineView.createView(inflater, itemListLayout, R.string.acknowledgements, view -> showAcknowledgements());
        acknowledgementsView.setId(R.id.acknowledgementsView);
        itemListLayout.addView(acknowledgementsView);

        return rootView;
    }

    @Override
    public ActionBarState onActionBarUpdate() {
        ActionBarState.Builder builder = new ActionBarState.Builder();
        // Enables up navigation and shows the About title.
        builder.showUpEnabled(true);
        builder.showTitleEnabled(true);
        builder.setTitle(m_context.getString(R.string.title_about));

        return builder.create();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onDestroy(boolean isFinishing) {
    }

    private String[] getAppVersionParts() {
        String version = AppController.getInstance().getAppInfo().appVersion.toString();
        // split takes a regex, so the dot is escaped to split on literal dots.
        return version.split("\\.");
    }

    private void showUserAgreement() {
        Uri uri = Uri.parse(m_context.getString(R.string.terms_of_service_url));
        Intent intent = WebDocActivity.createStartIntent(
                m_context,
                uri,
                m_context.getString(R.string.terms_of_service),
                true,
                true,
                MetricsScreen.TERMS_OF_SERVICE,
                WebDocActivity.class);
        startActivity(intent);
    }

    private void showPrivacyPolicy() {
        WebDocActivity.showPrivacyPolicy(m_context);
    }

    private void showAcknowledgements() {
        // Points at an HTML file bundled in the app's assets.
        Uri uri = Uri.parse("file:///android_asset/acknowledgements.html");
        Intent intent = WebDocActivity.createStartIntent(
                m_context,
                uri,
                m_context.getString(R.string.acknowledgements),
                true,
                true,
                MetricsScreen.ACKNOWLEDGEMENTS,
                WebDocActivity.class);
        startActivity(intent);
    }

    private void sendPushToken(final String pushToken) {
        // Without a token the user sees a toast and no intent is started.
        if (pushToken == null) {
            Toast.makeText(m_context, "No push token present", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("message/rfc822");
        // The mail is addressed to the signed-in user's own email address.
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{m_session.getUserEmail()});
        mail.putExtra(Intent.EXTRA_SUBJECT, "Push token from " + Build.MODEL);
        mail.putExtra(Intent.EXTRA_TEXT, pushToken);

        try {
            // A chooser lets the user pick the app; if none can handle the intent, a toast is
            // shown instead.
            startActivity(Intent.createChooser(mail, "Send token..."));
        } catch (ActivityNotFoundException ignored) {
            // No mail clients!
            Toast.makeText(m_context, "Unable to send mail", Toast.LENGTH_SHORT).show();
        }
    }

    private void startActivity(Intent intent) {
        // Always goes through the owner's activity, so onCreate must have run first.
        m_owner.getActivity().startActivity(intent, null);
    }
}
