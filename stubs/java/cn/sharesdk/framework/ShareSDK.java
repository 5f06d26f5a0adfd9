// Stand-in for ShareSDK's entry point (third-party sign-in and sharing service, not rebuilt): no
// service to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
