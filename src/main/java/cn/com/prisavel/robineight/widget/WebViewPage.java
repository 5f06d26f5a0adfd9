/*
 * Builds a WebView and a progress bar in code. The WebViewClient keeps navigation inside the page
 * and shows or hides the bar for each page, and the WebChromeClient feeds it progress.
 * startLoadView sets the flag those callbacks read. After onDestroy the webView field is null, and
 * loading calls do nothing.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * An embedded web page: a WebView that keeps the links it follows, with a thin progress bar on
 * top while a page loads.
 */
public class WebViewPage extends FrameLayout {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set by startLoadView and read in onPageStarted, so followed links use the flag of the last
     * startLoadView call.
     */
    private boolean showProgress;

    public WebViewPage(Context context) {
        this(context, null);
    }

    public WebViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // JavaScript and DOM storage are on for every page this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // These callbacks use progressBar, which is made further down; they only run once a load
        // starts, after the constructor.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading in the same WebView and returning true keeps links here instead of
                // handing them elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        // FrameLayout draws children in order, so the bar, added after the WebView, is drawn over
        // it along the top edge, 3dp tall.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * getResources().getDisplayMetrics().density)));
    }

    /**
     * Loads url; a non-empty params ("a=1&b=2") is added to its query string. showProgress shows
     * the progress bar until the page has loaded.
     */
    public void startLoadView(String url, boolean showProgress, String params) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return;
        }
        this.showProgress = showProgress;
        if (!TextUtils.isEmpty(params)) {
            // A url with no ? gets ?a=1 added; one that already has ?x=2 gets &a=1 after it.
            // params is added exactly as given.
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        // Resetting to 0 keeps the previous page's progress from showing at the start.
        progressBar.setProgress(0);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        webView.loadUrl(url);
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Releases the WebView; the page shows nothing after this.
     */
    public void onDestroy() {
        if (webView != null) {
            // The view is detached, stopped and destroyed in that order; the null that follows
            // makes later calls to startLoadView, reload and onDestroy return at once.
            removeView(webView);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }
}
