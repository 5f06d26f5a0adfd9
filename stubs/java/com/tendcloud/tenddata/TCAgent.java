// Stand-in for TalkingData's TCAgent (analytics service, not rebuilt): records nothing and sends
// nothing; it lets the app's start-up run.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

    public static void init(Context context) {
    }
}
