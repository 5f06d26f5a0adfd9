// Stand-in for ShareSDK's WechatClientNotExistException (third-party sign-in service, not rebuilt): the error a
// platform reports through onError; raised here only through Platform.failNext in tests.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("微信客户端不存在");
    }
}
