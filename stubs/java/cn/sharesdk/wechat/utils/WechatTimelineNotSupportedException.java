// Stand-in for ShareSDK's WechatTimelineNotSupportedException (third-party sign-in service, not rebuilt): the error a
// platform reports through onError; raised here only through Platform.failNext in tests.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {

    public WechatTimelineNotSupportedException() {
        super("微信版本不支持朋友圈");
    }
}
