// Stand-in for ShareSDK's PlatformActionListener (third-party sign-in and sharing service, not
// rebuilt): how a Platform or OnekeyShare reports the end of an action.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
