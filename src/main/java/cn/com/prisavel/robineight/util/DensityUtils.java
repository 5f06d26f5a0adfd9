/*
 * Turns density-independent sizes into whole pixels by multiplying with the display density and
 * rounding half up.
 */
package cn.com.prisavel.robineight.util;

import android.content.Context;

import cn.com.prisavel.robineight.common.MyApp;

/**
 * dp and sp to pixels. The forms without a Context use the application's display metrics.
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return dp2px(MyApp.getMg(), dp);
    }

    /**
     * A positive size never rounds down to 0, so 0.5dp dividers stay visible.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // giving 5.
        int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        return dp > 0 && px == 0 ? 1 : px;
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so sp sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
