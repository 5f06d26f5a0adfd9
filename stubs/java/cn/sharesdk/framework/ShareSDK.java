// Stand-in for ShareSDK's entry point (third-party sign-in and sharing service, not rebuilt): no
// service to set up; getPlatform hands OnekeyShare the platform a share names.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name no platform here has. */
    public static Platform getPlatform(Context context, String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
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
