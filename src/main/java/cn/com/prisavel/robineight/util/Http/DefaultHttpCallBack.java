/*
 * Base for request callbacks that only need the success path: onLoading does nothing, and
 * onFailure shows msg, or a default network text, as a toast on the main thread.
 */
package cn.com.prisavel.robineight.util.Http;

import android.os.Handler;
import android.os.Looper;

import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.T;

/**
 * Callback that tells the user of a failed request with a toast; subclasses handle the answer.
 */
public abstract class DefaultHttpCallBack extends IHttpCallBack {

    public DefaultHttpCallBack(String msg) {
        super(msg);
    }

    @Override
    public void onLoading(ResponceBean responceBean) {
    }

    @Override
    public void onFailure(ResponceBean responceBean) {
        // A null msg selects the default text; an empty msg silences the failure toast entirely.
        final String text = msg == null ? "网络连接失败,请检查您的网络" : msg;
        if (text.length() == 0) {
            return;
        }
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                T.showShort(MyApp.getMg(), text);
            }
        };
        // An engine may call back off the UI thread, where a toast can't be shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            // From any other thread the toast is posted to the main looper through a new Handler.
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
