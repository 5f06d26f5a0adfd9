/*
 * Shows a web page inside a pull-to-refresh container. The URL comes from the launch bundle's
 * "url" entry, or a fixed default when that entry is absent. Pulling up reloads the WebViewPage
 * and ends the refresh, and pulling down does nothing.
 */
package cn.com.prisavel.robineight.main;

import android.os.Bundle;
import android.view.View;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.RefreshActivity;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.widget.WebViewPage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class AboutActivity extends RefreshActivity {
	private WebViewPage webViewPage;

	@Override
	protected Object getContentView() {
		return View.inflate(activity,R.layout.loadurlpage,null);
	}

	@Override
	protected PullToReflashUtils.PullTask getPullTaks() {
		return new PullToReflashUtils.PullTask() {

			@Override
			public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {
				if(webViewPage != null){
					webViewPage.reload();
				}
				// Runs even when webViewPage is null, so the refresh indicator is always ended.
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
			}
		};
	}

	@Override
	public String getTitleString() {
		return "关于DemoApp";
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		webViewPage = (WebViewPage) findViewById(R.id.webViewPage);
		webViewPage.startLoadView(rootBundle.getString("url", "http://www.baidu.com"),true,"");
		tv_left.setVisibility(View.VISIBLE);
	}
}
