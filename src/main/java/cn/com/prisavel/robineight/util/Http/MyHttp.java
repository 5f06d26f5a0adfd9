/*
 * request hands every call to a shared cached thread pool; send builds the query or body, opens an
 * HttpURLConnection and writes status and body into the caller's ResponceBean, and deliver posts
 * onLoading and then the final callback. A subclass passed to getInstance can override token and
 * deliver to change where the token comes from and on which thread callbacks run. The token is
 * read on the calling thread before the task is queued, so the value at call time is the one sent.
 */
package cn.com.prisavel.robineight.util.Http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import cn.com.prisavel.robineight.util.HelpTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends a request on a worker thread. The map holds the address under "[url]" and the parameters
 * under their names (null values are left out); a File under "[file/<type>]name" or
 * "[stream]name" makes the body multipart/form-data. The default engine sends the stored token as
 * Authorization and calls back on the main thread.
 */
public class MyHttp {

    /**
     * Connect and read each time out after 15 seconds; a timeout counts as no answer, with status
     * -1.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Fixed separator used both in the Content-Type header and between every multipart part.
     */
    private static final String BOUNDARY = "----MyHttpFormBoundary";
    /**
     * Daemon threads, so pending requests never keep the process from exiting; the cached pool
     * grows with concurrent requests and reuses idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MyHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static MyHttp defaultHttp;

    protected MyHttp() {
    }

    /**
     * @param engine the engine to use, null for the default one
     */
    public static synchronized MyHttp getInstance(MyHttp engine) {
        // A caller-supplied engine is returned unchanged and never stored.
        if (engine != null) {
            return engine;
        }
        // Created lazily under the class lock, so all callers share one default engine.
        if (defaultHttp == null) {
            defaultHttp = new MyHttp();
        }
        return defaultHttp;
    }

    /**
     * The real token out of a login answer's kol.issue_token.
     */
    public static String decodeToken(String issueToken) {
        // Whitespace around the text is trimmed first; text that is not valid Base64 throws
        // IllegalArgumentException, and null throws NullPointerException.
        return new String(Base64.getDecoder().decode(issueToken.trim()), StandardCharsets.UTF_8);
    }

    /**
     * Same as the three-argument form, with the token sent.
     */
    public void get(HashMap<String, Object> params, IHttpCallBack callBack) {
        get(params, callBack, true);
    }

    /**
     * @param sendToken false for an address that is no API call and gets no Authorization
     */
    public void get(HashMap<String, Object> params, IHttpCallBack callBack, boolean sendToken) {
        request("GET", params, callBack, sendToken);
    }

    public void post(HashMap<String, Object> params, IHttpCallBack callBack) {
        request("POST", params, callBack, true);
    }

    public void put(HashMap<String, Object> params, IHttpCallBack callBack) {
        request("PUT", params, callBack, true);
    }

    protected String token() {
        // The stored "token" login value, which is "" when not logged in; send then adds no
        // header.
        return HelpTools.getLoginInfo("token");
    }

    /**
     * Runs a callback where this engine hands its results over: the main thread.
     */
    protected void deliver(Runnable callBack) {
        // Always posted, never run inline, so even a call from the main thread gets onLoading only
        // after request has returned.
        new Handler(Looper.getMainLooper()).post(callBack);
    }

    private void request(final String method, final HashMap<String, Object> params,
                         final IHttpCallBack callBack, boolean sendToken) {
        // Read before queuing: a token stored or removed while the request waits is not seen.
        final String token = sendToken ? token() : null;
        final IHttpCallBack.ResponceBean responceBean = new IHttpCallBack.ResponceBean();
        // Posted before the task is queued; with the default deliver both posts go through the
        // main looper in order, so onLoading runs before the final callback.
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(responceBean);
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; responceBean is filled there and read on the main thread
                // after the post.
                final boolean ok = send(method, params, token, responceBean);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.onComplate(responceBean);
                        } else {
                            callBack.onFailure(responceBean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills responceBean with the answer; true for HTTP 2xx.
     */
    private static boolean send(String method, HashMap<String, Object> params, String token,
                                IHttpCallBack.ResponceBean responceBean) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            boolean multipart = false;
            // A HashMap gives no fixed order, so parameters come out in any order unless the
            // caller passes a LinkedHashMap, as UpdateNewApk does.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if ("[url]".equals(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                // Files never go into the form text; a single File switches the body to multipart,
                // which is built again from the whole map.
                if (entry.getValue() instanceof File) {
                    multipart = true;
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                // Name and value are both URL-encoded as UTF-8 after String.valueOf. Example: key
                // q with value "a b" gives q=a+b.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            String url = String.valueOf(params.get("[url]"));
            if ("GET".equals(method) && form.length() > 0) {
                // Joins with & when the address already has a query string. Example: an address
                // with ?p=1 and form a=2 gives ?p=1&a=2.
                url += (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // A null or empty token sends no Authorization header; otherwise the token goes as is,
            // with no scheme prefix.
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("Authorization", token);
            }
            // Only non-GET methods write a body, so File entries in a GET map are dropped.
            if (!"GET".equals(method)) {
                byte[] body = multipart ? multipartBody(params) : form.toString().getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setDoOutput(true);
                // Fixed-length mode sets Content-Length from the prepared bytes and streams them
                // without buffering again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Answers outside 2xx are read from the error stream, which can be null; the body is
            // then "".
            InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            responceBean.errorCode = code;
            responceBean.pair = new Pair<>(code, in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8));
            // Any status outside 200-299 returns false with its code and body filled in.
            return code / 100 == 2;
        } catch (IOException e) {
            responceBean.errorCode = -1;
            responceBean.pair = new Pair<>(-1, String.valueOf(e.getMessage()));
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The parameters as form fields and each File as a file part named after its key's "]".
     */
    private static byte[] multipartBody(HashMap<String, Object> params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if ("[url]".equals(key) || value == null) {
                continue;
            }
            StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n");
            if (value instanceof File) {
                // Example: key "[file/image/jpeg]avatar" gives type image/jpeg; "[stream]avatar"
                // gives application/octet-stream.
                String type = key.startsWith("[file/") ? key.substring(6, key.indexOf(']')) : "application/octet-stream";
                // The field name is everything after the first ], so both examples name the field
                // avatar; the filename is the File's own name.
                head.append("Content-Disposition: form-data; name=\"").append(key.substring(key.indexOf(']') + 1))
                        .append("\"; filename=\"").append(((File) value).getName()).append("\"\r\n")
                        .append("Content-Type: ").append(type).append("\r\n\r\n");
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream((File) value);
                // The whole file is read into memory, and readAll closes the file stream.
                body.write(readAll(in));
            } else {
                // Plain values are appended through String.valueOf, not URL-encoded, and written
                // as UTF-8.
                head.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                        .append(value);
                body.write(head.toString().getBytes(StandardCharsets.UTF_8));
            }
            // CRLF ends each part before the next boundary line.
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The boundary with a trailing -- closes the body.
        body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}
