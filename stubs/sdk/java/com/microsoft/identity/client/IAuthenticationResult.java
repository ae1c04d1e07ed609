// Stand-in for Microsoft Authentication Library (MSAL, com.microsoft.identity.client), written
// for this app's calls. No Microsoft sign-in is reached: an interactive request ends as
// cancelled and a silent one fails with "no account", so the app's own cancel and error paths run.
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    IAccount getAccount();

    String getAccessToken();
}
