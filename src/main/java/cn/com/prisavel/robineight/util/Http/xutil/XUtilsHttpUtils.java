/*
 * A lazily created singleton subclass of MyHttp that overrides two hooks: token() gives null, and
 * deliver() runs the callback at once on whatever thread calls it.
 */
package cn.com.prisavel.robineight.util.Http.xutil;

import cn.com.prisavel.robineight.util.Http.MyHttp;

/**
 * Engine for requests that need no login: sends no token and calls back on its worker thread,
 * so callers move their view work to the UI thread themselves.
 */
public class XUtilsHttpUtils extends MyHttp {

    private static XUtilsHttpUtils instance;

    /**
     * Synchronized on the class, so two threads making the first call at once still share one
     * instance.
     */
    public static synchronized XUtilsHttpUtils getInstance() {
        if (instance == null) {
            instance = new XUtilsHttpUtils();
        }
        return instance;
    }

    @Override
    protected String token() {
        return null;
    }

    @Override
    protected void deliver(Runnable callBack) {
        callBack.run();
    }
}
