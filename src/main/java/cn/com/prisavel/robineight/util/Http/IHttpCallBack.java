/*
 * Contract MyHttp uses to report one request: the same ResponceBean instance goes to onLoading and
 * later, filled in, to either onComplate or onFailure, never both.
 */
package cn.com.prisavel.robineight.util.Http;

import android.util.Pair;

/**
 * Callbacks of one MyHttp request: onLoading when it starts, then onComplate (HTTP 2xx) or
 * onFailure (other status or no answer).
 */
public abstract class IHttpCallBack {

    /**
     * Text DefaultHttpCallBack shows when the request fails: null for the default text, "" for none.
     */
    protected String msg;

    public IHttpCallBack(String msg) {
        this.msg = msg;
    }

    /**
     * Receives the bean before the request is sent, so its fields are still unset: pair is null
     * and errorCode is 0.
     */
    public abstract void onLoading(ResponceBean responceBean);

    public abstract void onComplate(ResponceBean responceBean);

    public abstract void onFailure(ResponceBean responceBean);

    public static class ResponceBean {
        /**
         * first: the HTTP status (-1 when there is no answer), second: the body (the error text
         * when there is no answer).
         */
        public Pair<Integer, String> pair;
        /**
         * The HTTP status, or -1 when the request got no answer.
         */
        public int errorCode;
    }
}
