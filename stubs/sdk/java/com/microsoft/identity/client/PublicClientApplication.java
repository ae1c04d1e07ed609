// Stand-in for Microsoft Authentication Library (MSAL, com.microsoft.identity.client), written
// for this app's calls. No Microsoft sign-in is reached: an interactive request ends as
// cancelled and a silent one fails with "no account", so the app's own cancel and error paths run.
package com.microsoft.identity.client;

import android.content.Context;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    protected PublicClientApplication() {
    }

    /** Creates the client at once; the configuration resource is not read. */
    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        listener.onCreated(new PublicClientApplication());
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        Logger.getInstance().log("PublicClientApplication", Logger.LogLevel.INFO, "interactive sign-in is not available: cancelled");
        parameters.getCallback().onCancel();
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        parameters.getCallback().onError(new com.microsoft.identity.client.exception.MsalClientException(
                "no_account_found", "No signed-in account is held for a silent request."));
    }
}
