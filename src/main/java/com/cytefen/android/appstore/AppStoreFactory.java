/*
 * Picks the store from the app's installer: only the installer package com.android.vending yields
 * GooglePlay, and a null installer or any other one yields Sideloaded.
 */
package com.cytefen.android.appstore;

import android.app.Activity;

public final class AppStoreFactory {

    public static AppStore getAppStore(final Activity context) {
        final String packageInstaller = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (packageInstaller != null && packageInstaller.equals("com.android.vending")) {
            return new GooglePlay(context);
        } else {
            return new Sideloaded(context);
        }
    }
}
