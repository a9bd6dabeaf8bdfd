// Stand-in for the R class an app build generates for play-services-basement (AAR classes.jar has none); FirebaseApp reads this id.
package com.google.android.gms.common;

public final class R {
    public static final class string {
        public static final int common_google_play_services_unknown_issue = android.R.string.ok;
    }
}
