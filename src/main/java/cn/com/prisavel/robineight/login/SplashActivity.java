/*
 * Shows the guide layout, checks for an app update when a network is available, and then picks the
 * first screen from stored login data after a delay. Any message that reaches checkVersionHandler
 * posts an empty message to handler 1500 ms later. handler sends the user to TestEffectiveActivity
 * when there is no token or no loginNumber. Otherwise the stored LoginBean's influence score and
 * article choice select the test, home or preference screen.
 */
package cn.com.prisavel.robineight.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.main.ArticlePreferenceActivity;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.main.TestEffectiveActivity;
import cn.com.prisavel.robineight.update.UpdateNewApk;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.HelpTools;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends MyActivity {
	
	private Handler checkVersionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			handler.sendMessageDelayed(Message.obtain(), 1500);
		};
	};

	private UpdateNewApk updateNewApk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_guide);
		if(CommonUtil.checkHaveNet()){
			updateNewApk = new UpdateNewApk(this, checkVersionHandler);
			updateNewApk.checkNewVersion(false);
		}else{
			// The what value 1 is never read, so the offline path reaches the same delayed routing
			// as the update path.
			checkVersionHandler.sendEmptyMessage(1);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		stopShakeListener();
	}
	/**
	 * Back does nothing, so the user cannot leave the splash before routing runs.
	 */
	@Override
	public void onBackPressed(){}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String token = HelpTools.getLoginInfo("token");
			String loginNumber = HelpTools.getLoginInfo("loginNumber");
			
			if(!StringUtils.isEmpty(token)){//已经登录
				if(StringUtils.isEmpty(loginNumber)){
					Intent intent = new Intent(SplashActivity.this,TestEffectiveActivity.class);
					startActivity(intent);
					finish();
				}else{
					// A score of -1 sends a logged-in user to the same test screen that a user
					// without a token reaches.
					if(MyApp.getMg().getLoginBean().getKol().getInfluence_score() == -1){
						Intent intent = new Intent(SplashActivity.this,TestEffectiveActivity.class);
						startActivity(intent);
						finish();
					}else {
						if(MyApp.getMg().getLoginBean().getKol().isSelected_like_articles()){
							startActivity(new Intent(SplashActivity.this,HomePage2Activity.class));
							finish();
						}else {
							startActivity(new Intent(SplashActivity.this,ArticlePreferenceActivity.class));
							finish();
						}
					}
				}
			}else{
				Intent intent = new Intent(SplashActivity.this,TestEffectiveActivity.class);
				startActivity(intent);
				finish();
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This field is set only when a network was found in onCreate, which is why it is checked
		// for null.
		if(updateNewApk != null){
			updateNewApk.onDestory();
		}
	}
}
