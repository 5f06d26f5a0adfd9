/*
 * Static helpers shared across screens: network and package queries through Android services,
 * null-tolerant string and list helpers, time parsing and display, resolving a picked image to a
 * readable path, and measuring a ListView's full height. Both time helpers rely on parse, which
 * returns null for empty or unparseable text so each can fall back to the input itself. The image
 * helper first asks the content provider for a file path and copies the stream only when that path
 * cannot be used.
 */
package cn.com.prisavel.robineight.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.prisavel.robineight.common.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Device facts, null-safe helpers, date and phone display, and list measuring.
 */
public class CommonUtil {

    /**
     * Output form shared by formatTime and the absolute branch of getFormatTimeString.
     */
    private static final String DISPLAY_PATTERN = "yyyy-MM-dd HH:mm";

    public static boolean checkHaveNet() {
        // Goes through MyApp's context, so it can be called without an Activity at hand.
        ConnectivityManager manager = (ConnectivityManager) MyApp.getMg().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and is connected; a network still connecting
        // counts as none.
        return info != null && info.isConnected();
    }

    public static boolean isDebug(Context context) {
        // Reads the debuggable flag of the installed package at run time, not a build-time
        // constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string rather than null, so the result can be shown directly.
            return "";
        }
    }

    /**
     * The device id; where the system refuses it, the Android id stands in.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Without the phone-state permission this throws SecurityException, and it may
                // return null; both cases fall through to the Android id.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * A meta-data value of the manifest's application element, or null.
     */
    public static String getApplicationMeteData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Meta-data values can be numbers or booleans in the Bundle; String.valueOf turns them
            // into text, e.g. an integer 5 into "5".
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getListSize(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static String checkString(String s) {
        return s == null ? "" : s;
    }

    /**
     * An 11-digit mobile number is shown with its middle four digits hidden: 138****8000.
     */
    public static String formatPhoneString(String phone) {
        if (phone == null) {
            return "";
        }
        // Only exactly 11 characters are masked; any other length is returned unchanged. Example:
        // 13800138000 keeps 138 and 8000.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    private static Date parse(String inPattern, String time) {
        if (StringUtils.isEmpty(time)) {
            return null;
        }
        try {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
            // digits and month names independent of the device language.
            return new SimpleDateFormat(inPattern, Locale.US).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The time in the form yyyy-MM-dd HH:mm; text that does not parse is returned unchanged.
     */
    public static String formatTime(String inPattern, String time) {
        return formatTime(inPattern, time, DISPLAY_PATTERN);
    }

    public static String formatTime(String inPattern, String time, String outPattern) {
        Date date = parse(inPattern, time);
        if (date == null) {
            // Empty or unparseable input comes back unchanged, and null comes back as "".
            return checkString(time);
        }
        return new SimpleDateFormat(outPattern, Locale.US).format(date);
    }

    /**
     * Relative text for recent times (刚刚, N分钟前, N小时前), otherwise yyyy-MM-dd HH:mm.
     */
    public static String getFormatTimeString(String inPattern, String time) {
        Date date = parse(inPattern, time);
        if (date == null) {
            return checkString(time);
        }
        // A time in the future gives a negative diff and skips the relative forms.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0) {
            // Integer division truncates: 59 seconds is 0 minutes, 119 seconds is 1 minute, 150
            // minutes is 2 hours.
            long minutes = diff / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            }
        }
        // Times 24 hours or more in the past, and all future times, use the absolute form.
        return new SimpleDateFormat(DISPLAY_PATTERN, Locale.US).format(date);
    }

    /**
     * The file path of a picked image. A content Uri without a readable file is copied into
     * MyConfig.path. Null when the image cannot be read.
     */
    public static String getAbsoluteImagePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no resolver query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the DATA column; a provider without it throws or returns
            // nothing, and the catch and the checks below turn that into the copy fallback.
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // The path is used only when it can actually be read; otherwise the stream is
                // copied.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; the method then returns null.
            if (in == null) {
                return null;
            }
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream throws and the method returns null.
            File dir = new File(MyConfig.path);
            dir.mkdirs();
            // A timestamped name keeps repeated picks from overwriting each other; the copy is
            // named .jpg whatever the image format.
            File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a ListView inside a scroll view the height of all its rows and returns that height.
     */
    public static int messureHeightForListview(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // Before layout the width is 0, so rows are measured with no width bound, which can give
        // other heights for wrapping text than after layout.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh, with no recycled view, so its measure reflects only its own
            // content.
            View item = adapter.getView(i, null, listView);
            // A row without layout params gets full width and wrap-content height before it is
            // measured.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 3 rows of 40px with a 2px divider and no padding give
        // 120 + 4 = 124. The max keeps an empty adapter from adding a negative divider count.
        totalHeight += listView.getDividerHeight() * Math.max(count - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list not yet placed in a layout has no params, so new ones are made carrying the total
        // height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        return totalHeight;
    }

    /**
     * Same measuring as messureHeightForListview, with the height discarded.
     */
    public static void messureHeightForRegularListview(ListView listView) {
        messureHeightForListview(listView);
    }
}
