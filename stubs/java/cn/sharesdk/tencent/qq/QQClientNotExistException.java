// Stand-in for ShareSDK's QQClientNotExistException (third-party sign-in service, not rebuilt): the error a
// platform reports through onError; raised here only through Platform.failNext in tests.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {

    public QQClientNotExistException() {
        super("QQ客户端不存在");
    }
}
