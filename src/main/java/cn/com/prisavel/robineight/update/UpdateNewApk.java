/*
 * Asks the backend whether a newer build exists by comparing its version_code with the installed
 * one, then either offers an update dialog or reports the result through tell. The download runs
 * on a plain thread and returns to the UI thread to dismiss progress and launch the installer.
 * Every end path funnels into done, which clears the handler after sending, so the completion
 * message goes out at most once. The volatile destroyed flag, set by onDestory, is checked by the
 * download loop and by each UI step so nothing touches a closed screen afterwards.
 */
package cn.com.prisavel.robineight.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Version check against the backend. When a newer version exists the user may download and
 * install it. Whatever the outcome (no update, update declined, installed or failed, no network,
 * no answer) the handler gets one empty message when the check is over, unless onDestory came
 * first.
 */
public class UpdateNewApk {

    private final Activity activity;
    private Handler handler;
    private boolean showResult;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Written by onDestory on the UI thread and read by the download thread on every buffer, hence
     * volatile.
     */
    private volatile boolean destroyed;

    public UpdateNewApk(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * @param showResult also tell the user when the app is up to date or the check failed
     */
    public void checkNewVersion(boolean showResult) {
        // Kept in a field because tell runs later from the asynchronous callbacks; a second check
        // started before the first ends overwrites it.
        this.showResult = showResult;
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
        // MyHttp takes the address from the "[url]" key and appends the other entries as GET query
        // parameters, in this map's insertion order.
        requestMap.put("[url]", HelpTools.getUrl("api/v1/app_version"));
        requestMap.put("app_platform", "Android");
        requestMap.put("version_code", currentVersionCode());
        MyHttp.getInstance(null).get(requestMap, new IHttpCallBack(null) {
            @Override
            public void onLoading(ResponceBean responceBean) {
            }

            @Override
            public void onComplate(ResponceBean responceBean) {
                try {
                    JSONObject json = new JSONObject(responceBean.pair.second);
                    // An update is offered only when error is 0 and the server's version_code is
                    // strictly greater; optInt yields 0 for a missing field, so an answer without
                    // version_code never offers one. Example: installed 12, answer 13 opens the
                    // dialog, while answer 12 falls through to the up-to-date text.
                    if (json.optInt("error") == 0 && json.optInt("version_code") > currentVersionCode()) {
                        showUpdateDialog(json.optString("version_name"), json.optString("release_note"),
                                json.optString("download_url"));
                        // The dialog path reaches done later, from a button or after the download,
                        // so it must not fall through to done here.
                        return;
                    }
                    // With error 0 and no newer build this is the up-to-date text; otherwise it is
                    // the server's detail, which tell skips when empty.
                    tell(json.optInt("error") == 0 ? "已是最新版本" : json.optString("detail"));
                } catch (Exception e) {
                    // A body that is not JSON, including an empty one, lands here and shows the
                    // generic failure text.
                    e.printStackTrace();
                    tell("检查更新失败");
                }
                // Reached for every outcome except the dialog, including a parse failure, so the
                // handler is never left waiting.
                done();
            }

            @Override
            public void onFailure(ResponceBean responceBean) {
                // Any status outside 2xx, or no answer at all; done still runs so the caller is
                // released.
                tell("检查更新失败");
                done();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private int currentVersionCode() {
        // Returns 0 when the package is not found, which makes any positive server version look
        // newer.
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void showUpdateDialog(String versionName, String releaseNote, final String downloadUrl) {
        // The answer arrives asynchronously, so the screen may already be gone; the dialog is
        // skipped and done still clears the handler, sending nothing when destroyed.
        if (destroyed || activity.isFinishing()) {
            done();
            return;
        }
        // Not cancelable, so the back key cannot close it without a choice; both buttons lead to
        // done, directly or after the download.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(releaseNote)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        download(downloadUrl);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        done();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Downloads the apk into the app's external files folder and opens the system installer.
     */
    private void download(final String downloadUrl) {
        // An empty download_url from the answer ends the flow here, before any progress dialog is
        // shown.
        if (StringUtils.isEmpty(downloadUrl)) {
            T.showShort(activity, "下载地址无效");
            done();
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The network read has to stay off the UI thread; its result comes back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = downloadApk(downloadUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After onDestory the progress dialog is already dismissed and the handler
                        // cleared, so the result is dropped.
                        if (destroyed) {
                            return;
                        }
                        progressDialog.dismiss();
                        if (apk == null) {
                            T.showShort(activity, "下载失败");
                        } else {
                            install(apk);
                        }
                        // Runs right after the installer is started, not after installation, so
                        // the handler learns only that this flow is over.
                        done();
                    }
                });
            }
        }).start();
    }

    private File downloadApk(String downloadUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Falls back to internal storage when external storage is unavailable; the fixed name
            // update.apk is overwritten on each download.
            File dir = activity.getExternalFilesDir(null);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            File apk = new File(dir, "update.apk");
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status outside 200-299 counts as failure; the target file has not been opened
            // yet at this point.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            // -1 when the server sends no length; progress then stays at 0 for the whole download.
            final int length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int n;
            int total = 0;
            while ((n = in.read(buffer)) != -1) {
                // Checked on every buffer, so onDestory stops the download within one read and the
                // UI callback then sees null.
                if (destroyed) {
                    return null;
                }
                out.write(buffer, 0, n);
                total += n;
                if (length > 0) {
                    // Long arithmetic keeps total*100 from overflowing int for files above about
                    // 21 MB. Example: 4096 of 8192 bytes gives 50.
                    final int percent = (int) (total * 100L / length);
                    // One UI post per buffer; percent is final, so each runnable keeps the value
                    // of its own step.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.setProgress(percent);
                            }
                        }
                    });
                }
            }
            return apk;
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
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes ACTION_VIEW resolve to the system installer for the
        // downloaded file.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no activity handles the intent only a toast is shown, and the caller still
            // calls done.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            T.showShort(activity, "无法打开安装程序");
        }
    }

    private void tell(String text) {
        // Silent unless the check was started with showResult true, and never after onDestory or
        // for empty text.
        if (showResult && !destroyed && !StringUtils.isEmpty(text)) {
            T.showShort(activity, text);
        }
    }

    /**
     * The check is over: the handler gets its message, once.
     */
    private void done() {
        // Sends at most once: the handler is cleared afterwards, so any later call does nothing.
        if (handler != null && !destroyed) {
            handler.sendEmptyMessage(0);
        }
        handler = null;
    }

    /**
     * The screen is going away: closes the dialogs, stops a download and sends no message.
     */
    public void onDestory() {
        // Set before the handler is cleared and the dialogs close, so the download loop and
        // pending UI callbacks see it and stop.
        destroyed = true;
        handler = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
