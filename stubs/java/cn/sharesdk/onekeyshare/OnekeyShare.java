// Stand-in for ShareSDK's OnekeyShare (third-party sharing service, not rebuilt): show() shares
// to the platform set with setPlatform without asking any service and answers the callback on
// the main thread with ACTION_SHARE and the shared fields. With no platform named there is
// nothing to share to, and the callback gets onError. Platform.failNext makes a share fail too.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Sign-in before a share goes through the web page rather than the platform's app; none is asked here. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        Platform plat = platform(context);
        if (plat != null) {
            plat.share(new HashMap<>(params), callback);
        } else if (callback != null) {
            final PlatformActionListener target = callback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onError(null, Platform.ACTION_SHARE, new IllegalArgumentException("no platform: " + platform));
                }
            });
        }
    }

    /** The platform set with setPlatform, or null for none or a name no platform here has. */
    private Platform platform(Context context) {
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case Wechat.NAME:
                return new Wechat(context);
            case WechatMoments.NAME:
                return new WechatMoments(context);
            case SinaWeibo.NAME:
                return new SinaWeibo(context);
            case QQ.NAME:
                return new QQ(context);
            case QZone.NAME:
                return new QZone(context);
            default:
                return null;
        }
    }
}
