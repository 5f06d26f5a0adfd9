// Stand-in for Pgyer's PgyCrashManager (crash-report service, not rebuilt): reports nothing; it
// lets the app's start-up run.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
