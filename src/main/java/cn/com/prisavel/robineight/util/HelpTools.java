/*
 * Builds backend addresses from a string resource and keeps login values in one private
 * SharedPreferences file, loginInfo, reached through MyApp's application context. Logging out
 * clears the in-memory login bean and three stored keys, opens the start screen in a fresh task
 * and finishes every tracked activity.
 */
package cn.com.prisavel.robineight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.login.SplashActivity;

import java.util.ArrayList;

/**
 * Server addresses, the stored login values ("token", "loginNumber", "loginBean", "xiaoxitixing",
 * "yaoyiyao"), and closing the app's screens.
 */
public class HelpTools {

    private static final String LOGIN_INFO = "loginInfo";

    /**
     * The backend's base address (R.string.server_url) followed by the given path.
     */
    public static String getUrl(String path) {
        return MyApp.getMg().getString(R.string.server_url) + path;
    }

    private static SharedPreferences getPreferences() {
        return MyApp.getMg().getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
    }

    public static void insertLoginInfo(String key, String value) {
        // commit writes synchronously, so a read right afterwards, or a process exit, already sees
        // the value.
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * A key that was never stored gives "".
     */
    public static String getLoginInfo(String key) {
        return getPreferences().getString(key, "");
    }

    /**
     * Finishes every tracked activity. BaseActivity.finish removes itself from the list, so the
     * loop runs over a copy.
     */
    public static void clearActivity() {
        ArrayList<Activity> activities = MyApp.getMg().getActivities();
        if (activities == null) {
            return;
        }
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Activities that are already finishing are skipped, so finish is not called on them
            // twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Logs out: forgets the token, the number and the login bean, closes every screen and goes
     * back to the start screen, which then routes as for a user who is not logged in.
     */
    public static void exit(Activity activity) {
        MyApp.getMg().setLoginBean(null);
        // xiaoxitixing and yaoyiyao are not removed, so those settings survive a logout.
        getPreferences().edit().remove("token").remove("loginNumber").remove("loginBean").commit();
        Intent intent = new Intent(activity, SplashActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the existing back stack when the start screen
        // opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        clearActivity();
        // The calling activity is finished too, in case it is not in the tracked list.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static boolean hasSdcard() {
        // True only when external storage is mounted read-write; a read-only mount counts as no
        // card.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
