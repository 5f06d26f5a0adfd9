/*
 * Base screen for third-party sign-in through ShareSDK. The content layout supplies three image
 * buttons, and a click builds the matching Weibo, Wechat or QQ platform and starts authorization
 * with this activity as the listener. The ShareSDK callbacks then come back here. onComplete turns
 * the platform name into a provider string held in a protected field for subclasses, and onError
 * shows a short toast on the UI thread.
 */
package cn.com.prisavel.robineight.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.util.T;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import java.util.HashMap;

public abstract class AuthorizeActivity extends BaseActivity implements PlatformActionListener {
    /**
     * onComplete reports index 0 for Wechat, 1 for Weibo and 2 for QQ, so reordering the array
     * changes each platform's provider.
     */
    protected final String[] otherLoginStrings = {"wechat", "weibo", "qq"};
    protected String provider;

    @Override
    protected void init(Bundle savedInstanceState) {
        // initRootView has attached the subclass content before calling init, so the three buttons
        // must be in that content. Otherwise findViewById returns null and the listener call
        // throws.
        super.init(savedInstanceState);
        ImageButton ib_weixin = (ImageButton) findViewById(R.id.ib_weixin);
        ImageButton ib_weibo = (ImageButton) findViewById(R.id.ib_weibo);
        ImageButton ib_qq = (ImageButton) findViewById(R.id.ib_qq);

        ib_weixin.setOnClickListener(this);
        ib_weibo.setOnClickListener(this);
        ib_qq.setOnClickListener(this);
    }

    protected void authorize(Platform plat) {
        // Dropping stored credentials forces a fresh authorization on every click.
        if (plat.isValid()) {
            //已有授权信息时，先删除原有的信息
            plat.removeAccount();
        }
        plat.SSOSetting(false);  //设置false表示使用SSO授权方式
        // The listener is set before showUser starts the request, whose outcome comes back in
        // onComplete, onError or onCancel.
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_weibo:
                authorize(new SinaWeibo(this));
                break;
            case R.id.ib_weixin:
                authorize(new Wechat(this));
                break;
            case R.id.ib_qq:
                authorize(new QQ(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Reset first so that an unlisted platform name yields an empty provider, not the previous
        // one.
        provider = "";
        switch (platform.getName()) {
            case "QQ":
                provider = otherLoginStrings[2];
                break;
            case "Wechat":
                provider = otherLoginStrings[0];
                break;
            case "SinaWeibo":
                provider = otherLoginStrings[1];
                break;
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Other errors show 授权失败. The timeline case leaves failtext empty, and it is still
        // passed to T.showShort.
        String failtext = "";
        if (throwable instanceof WechatClientNotExistException) {
            failtext = "微信客户端不存在";
        } else if (throwable instanceof WechatTimelineNotSupportedException) {
            // 不提示
        } else if (throwable instanceof QQClientNotExistException) {
            failtext = "QQ客户端不存在";
        } else {
            failtext = "授权失败";
        }
        final String finalFailtext = failtext;
        // runOnUiThread shows the toast on the main thread, whichever thread delivers the
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showShort(activity, finalFailtext);
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
