/*
 * Decides whether the new-features intro should be shown after an upgrade, and hosts the screen
 * that shows it. shouldDisplayForVersion maps both the previously seen version and the running
 * version onto a fixed sorted set of significant versions. It reports true only when the running
 * version has reached a later significant entry. The activity inflates the intro layout, keeps
 * phones in portrait and closes itself when the dismiss text is tapped, reporting screen and
 * dismissal metrics.
 */
package com.cytefen.android.activity.intro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.framework.activity.CytefenActivityBase;
import com.cytefen.android.logger.Logger;
import com.cytefen.android.metrics.MetricsEvents;
import com.cytefen.android.metrics.MetricsScreen;
import com.cytefen.android.util.ScreenUtil;
import com.cytefen.mobileshared.version.SoftwareVersion;

import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Displays a dialog to introduce new features added to a new version of the app.
 */
public class IntroActivity extends CytefenActivityBase {
    /**
     * Kept sorted by SoftwareVersion's ordering so headSet can find, for any version, the greatest
     * significant entry not above it. Entries are only added in the static block below; order of
     * insertion does not matter.
     */
    private static final NavigableSet<SoftwareVersion> SIGNIFICANT_VERSIONS = new TreeSet<>();

    static {
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(1, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(1, 1, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(1, 2, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(1, 3, 0, 0));

        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(2, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(2, 1, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(2, 2, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(2, 3, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(2, 4, 0, 0));

        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 1, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 2, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 4, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 5, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(3, 8, 0, 0));

        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 1, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 2, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 3, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 4, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 6, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 7, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(4, 8, 0, 0));

        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 1, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 2, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 3, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 5, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 6, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 7, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 8, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(5, 9, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(6, 0, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(6, 5, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(6, 6, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(6, 7, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(6, 8, 0, 0));
        SIGNIFICANT_VERSIONS.add(new SoftwareVersion(7, 2, 0, 0));
    }

    /**
     * Decide whether the version has something new compared to base
     */
    public static boolean shouldDisplayForVersion(SoftwareVersion base, SoftwareVersion current) {
        // No base version known: display
        if (base == null) {
            return true;
        }

        // A running version below the stored base means a downgrade; it is logged and never shows
        // the intro.
        if (current.compareTo(base) < 0) {
            Logger.e("current version %s is less than base %s", current, base);
            return false;
        }

        // Only significant versions matter for displaying the intro
        NavigableSet<SoftwareVersion> baseSV = SIGNIFICANT_VERSIONS.headSet(base, true);
        // Because current is not below base at this point, currentSV holds every entry baseSV
        // holds, so currentSV.last() below cannot fail once baseSV is non-empty.
        NavigableSet<SoftwareVersion> currentSV = SIGNIFICANT_VERSIONS.headSet(current, true);
        if (baseSV.isEmpty()) {
            // The intro is never displayed if base version is not significant and current is not
            return !currentSV.isEmpty();
        }
        // Then check whether current has been upgraded to a newer significant version
        return baseSV.last().compareTo(currentSV.last()) < 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById below, which looks up the dismiss view in this layout.
        setContentView(R.layout.activity_intro);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Phones are locked to portrait; tablets may rotate, and IntroView rearranges the feature
        // cards for landscape.
        if (!ScreenUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        TextView gotItThanks = findViewById(R.id.intro_got_it);
        // Tapping the dismiss text is the only exit wired here besides the system back action.
        gotItThanks.setOnClickListener($ -> onGotItThanks());
    }

    @Override
    public void reportMetricsScreen() {
        MetricsScreen.INTRO.report();
    }

    /**
     * Records the dismissal before finishing, so the event is sent even though the activity is
     * closing.
     */
    private void onGotItThanks() {
        MetricsEvents.makeIntroDismissed(0).report();
        finish();
    }

}
