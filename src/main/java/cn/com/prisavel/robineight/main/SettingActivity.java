/*
 * A settings screen that shows the profile avatar, app version and cache size. It has toggles for
 * the stored "xiaoxitixing" and "yaoyiyao" values, links to the feedback and about pages, and a
 * cache-clear row. init wires every control to this activity's onClick, which dispatches on view
 * id. The cache size is measured on a background thread and written on the UI thread, and the
 * cleared flag stops that late result from overwriting a clear made in the meantime.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DataCleanManager;
import cn.com.prisavel.robineight.util.FileSizeUtil;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.MyConfig;
import cn.com.prisavel.robineight.widget.CircleImageView;

import com.igexin.sdk.PushManager;
import com.mcxiaoke.bus.Bus;

public class SettingActivity extends BaseActivity {

	private CheckBox cb_xiaoxitixing;
	private CheckBox cb_feedback;

	@Override
	protected Object getChildView() {
		return R.layout.activity_setting;
	}

	@Override
	public String getTitleString() {
		return "系统设置";
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		title_divider.setVisibility(View.VISIBLE);
		ll_all.setBackgroundResource(R.drawable.shape_login);

		CircleImageView civ_imagehead = (CircleImageView) findViewById(R.id.civ_imagehead);
		civ_imagehead.setVisibility(View.VISIBLE);
		MyBitmapUtils.loadImage(activity, civ_imagehead, MyApp.getMg()
				.getLoginBean().getKol().getAvatar_url());
		LinearLayout ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		LinearLayout ll_xiaoxitixing = (LinearLayout) findViewById(R.id.ll_xiaoxitixing);
		LinearLayout ll_crisime = (LinearLayout) findViewById(R.id.ll_crisime);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		cb_xiaoxitixing = (CheckBox) findViewById(R.id.cb_xiaoxitixing);
		cb_feedback = (CheckBox) findViewById(R.id.cb_feedback);
		LinearLayout ll_about = (LinearLayout) findViewById(R.id.ll_about);
		LinearLayout ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		// Measuring the cache folder runs off the UI thread; the text view is only touched through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				final String cacheSize = FileSizeUtil.getAutoFormatFileOrFilesSize(MyConfig.path);
					
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A clear made meanwhile has already shown "0".
						if (!cleared) tv_clear.setText(cacheSize);
					}
				});
			}
		}).start();

		// Both toggles default to on: only a stored "0" unchecks them, so a missing value shows as
		// checked.
		cb_xiaoxitixing.setChecked(!"0".equals(HelpTools
				.getLoginInfo("xiaoxitixing")));
		cb_feedback.setChecked(!"0".equals(HelpTools.getLoginInfo("yaoyiyao")));

		cb_xiaoxitixing.setOnClickListener(this);
		cb_feedback.setOnClickListener(this);
		ll_clear.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		ll_crisime.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		
		tv_version.setText(String.valueOf(CommonUtil.getVersionName(activity)));
	}
    private  TextView tv_clear;
	/**
	 * Set by a cache clear and never reset; the background size task reads it before writing.
	 */
	private boolean cleared;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_feedback:

			intent = new Intent(activity, FeedBackActivity.class);
			activity.startActivity(intent);

			break;
		case R.id.cb_xiaoxitixing:
			// onClick runs after the CheckBox has toggled, so isChecked already gives the new
			// state; it is stored as "1" or "0", and then push is turned on or off to match.
			HelpTools.insertLoginInfo("xiaoxitixing",
					cb_xiaoxitixing.isChecked() ? "1" : "0");

			if (cb_xiaoxitixing.isChecked()) {
				PushManager.getInstance().turnOnPush(MyApp.getMg());
			} else {
				PushManager.getInstance().turnOffPush(MyApp.getMg());
			}
			break;

		case R.id.cb_feedback:
			HelpTools.insertLoginInfo("yaoyiyao",
					cb_feedback.isChecked() ? "1" : "0");
			// The event carries no data, only the fact that the setting changed.
			Bus.getDefault().post(new YaoYiYao());
			break;
		case R.id.ll_about:
			intent = new Intent(activity, AboutActivity.class);
			intent.putExtra("title", "关于Acme");
			intent.putExtra("url", "http://acme.example/");
			activity.startActivity(intent);
			break;
			
		case R.id.ll_clear:
			DataCleanManager.cleanCustomCache(MyConfig.path);
			// The flag is set before the text, so a size result still pending from init sees it
			// and leaves "0" shown.
			cleared = true;
			tv_clear.setText("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Empty event type posted on the Bus when the "yaoyiyao" toggle changes.
	 */
	public static class YaoYiYao {
	}
}
