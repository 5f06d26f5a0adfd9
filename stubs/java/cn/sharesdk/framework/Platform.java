// Stand-in for ShareSDK's Platform (third-party sign-in and sharing service, not rebuilt). No
// outside service is asked: showUser signs in a fixed account per platform (ids and names made
// from the platform name, so signing in twice gives the same account) and answers the listener on
// the main thread, as the service calls back later. Signed-in accounts last for the process.
// Test-only hooks: failNext(Throwable) makes the next sign-in or share end in onError instead;
// lastShared() tells what the last share sent. The app never calls them.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Map<String, PlatformDb> signedIn = new HashMap<>();
    private static Throwable nextFailure;
    private static HashMap<String, Object> lastShared;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
    }

    /** Test-only: the next showUser or share of any platform calls onError with this throwable. */
    public static synchronized void failNext(Throwable throwable) {
        nextFailure = throwable;
    }

    /** Test-only: the fields of the last share that went through, with the platform's name under "platform". */
    public static synchronized HashMap<String, Object> lastShared() {
        return lastShared;
    }

    private static synchronized Throwable takeFailure() {
        Throwable t = nextFailure;
        nextFailure = null;
        return t;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** false asks for sign-in through the platform's own app (SSO); no app is asked here either way. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isValid() {
        synchronized (signedIn) {
            // Valid here only means showUser signed in during this process; unlike the library's
            // PlatformDb check, no token or expiry is looked at.
            return signedIn.containsKey(name);
        }
    }

    public void removeAccount() {
        synchronized (signedIn) {
            signedIn.remove(name);
        }
    }

    public PlatformDb getDb() {
        synchronized (signedIn) {
            PlatformDb db = signedIn.get(name);
            return db != null ? db : new PlatformDb(null, null, null, null, null);
        }
    }

    /**
     * Signs in when needed and answers ACTION_USER_INFOR with the account's user map. Only the
     * signed-in user's own data (account null) is known here.
     */
    public void showUser(String account) {
        // The account argument is ignored here: a non-null account still gets the signed-in user's
        // own map, where the library would fetch that other user's data.
        final Throwable failure = takeFailure();
        if (failure == null) {
            synchronized (signedIn) {
                if (!signedIn.containsKey(name)) {
                    signedIn.put(name, new PlatformDb(name + "_uid", name + "_user", "", "m", name + "_token"));
                }
            }
        }
        answer(listener, ACTION_USER_INFOR, failure, failure == null ? userMap() : null);
    }

    /** Used by OnekeyShare: reports the share (answered with what was shared) to shareListener. */
    public void share(HashMap<String, Object> params, PlatformActionListener shareListener) {
        Throwable failure = takeFailure();
        if (failure == null) {
            synchronized (Platform.class) {
                lastShared = new HashMap<>(params);
                lastShared.put("platform", name);
            }
        }
        answer(shareListener, ACTION_SHARE, failure, params);
    }

    private void answer(final PlatformActionListener target, final int action, final Throwable failure,
                        final HashMap<String, Object> res) {
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    target.onError(Platform.this, action, failure);
                } else {
                    target.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    /** The user data the platform answers, with the fields each platform's callers read. */
    private HashMap<String, Object> userMap() {
        PlatformDb db = getDb();
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("description", "");
        res.put("gender", db.getUserGender());
        res.put("province", "");
        res.put("city", "");
        switch (name) {
            case "SinaWeibo":
                res.put("followers_count", 0);
                res.put("statuses_count", 0);
                res.put("created_at", "");
                res.put("verified", false);
                res.put("refresh_token", name + "_refresh");
                break;
            case "Wechat":
                res.put("openid", db.getUserId());
                res.put("unionid", name + "_union");
                break;
            case "QQ":
                res.put("is_vip", "0");
                res.put("is_yellow_vip", "0");
                break;
            default:
                break;
        }
        return res;
    }
}
