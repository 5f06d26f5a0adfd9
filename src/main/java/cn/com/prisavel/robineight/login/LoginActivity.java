/*
 * Screen for signing in with a phone number and verification code, and for sending a third-party
 * account's data to the server. Each click first copies the text fields into phoneNumber and
 * checkNum, so getCheckNum and goToLogin see the latest input. A successful phone login stores
 * loginNumber and the LoginBean, then opens the test screen, the home page or the preference
 * screen, depending on launch extras and the returned kol. Third-party results reach onComplete
 * and are handed to sendOtherLoginInfo on the UI thread; that method posts them, then goes home or
 * asks for a phone number.
 */
package cn.com.prisavel.robineight.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.BaseBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.common.AuthorizeActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.main.ArticlePreferenceActivity;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.main.TestEffectiveActivity;
import cn.com.prisavel.robineight.task.LoginTask;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyRegExpUtil;
import cn.com.prisavel.robineight.util.MyTimer;
import cn.com.prisavel.robineight.util.MyToast;
import cn.com.prisavel.robineight.util.T;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends AuthorizeActivity {

	private EditText et_phoneNumber;
	private EditText et_checknum;
	private TextView tv_login_info;
	private String phoneNumber;
	private String checkNum;
	private boolean isFromEffective;
	private String kol_uuid;
	private MyTimer myTimer;

	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	public Object getChildView() {
		return R.layout.login_main;
	}

	@Override
	public String getTitleString() {
		return "注册/登录";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	protected void init() {
		// kol_uuid falls back to an empty string when absent; goToLogin checks it for emptiness,
		// and both login requests send it.
		kol_uuid = rootBundle.getString("kol_uuid", "");
		isFromEffective = rootBundle.getBoolean("isFromEffective", false);
		findViewById(R.id.civ_imagehead).setVisibility(View.GONE);
		ll_all.setBackgroundResource(R.drawable.shape_login);
		tv_center.getPaint().setFakeBoldText(true);
		findViewById(R.id.bt_login).setOnClickListener(this);
		et_phoneNumber = (EditText) findViewById(R.id.et_phonenum);
		et_checknum = (EditText) findViewById(R.id.et_checknum);
		tv_login_info = (TextView) findViewById(R.id.tv_login_info);
		TextView tv_checknum = (TextView) findViewById(R.id.tv_checknum);
		myTimer = new MyTimer(activity);
		myTimer.setShowButton(tv_checknum, et_phoneNumber);
		tv_checknum.setOnClickListener(this);
		ll_title.setVisibility(View.VISIBLE);
	}

	private void getCheckNum() {
		// An invalid number only shows a hint; no request is made and the timer does not start.
		if (!MyRegExpUtil.checkMobile(phoneNumber)) {
			T.showShort(this, "请输入正确的手机号码!");
		} else {
			HelpTools.insertLoginInfo("token", "");
			LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
			requestMap.put("[url]", HelpTools.getUrl("api/v1/phones/get_code"));
			requestMap.put("mobile_number", phoneNumber);
			// The timer starts before any response arrives, so it runs whether or not the code
			// request succeeds.
			myTimer.runTime();
			MyHttp.getInstance(null).get(requestMap,
					new DefaultHttpCallBack(null) {

						@Override
						public void onComplate(IHttpCallBack.ResponceBean responceBean) {
							BaseBean bean = GsonTools.jsonToBean(
									responceBean.pair.second, BaseBean.class);
							// The server's detail is always shown, and the success toast is added
							// only when error is 0.
							T.showShort(LoginActivity.this,
									bean.getDetail());
							if (bean.getError() == 0) {
								MyToast.showToast(LoginActivity.this, "验证码发送成功");
							}
						};
					});
		}
	}

	private void goToLogin() {
		// The same phone check guards the login request; nothing is sent for an invalid number.
		if (!MyRegExpUtil.checkMobile(phoneNumber))
			MyToast.showToast(this, "请输入正确的手机号码!");
		else {
			progress.createDialog(R.string.progress_login);
			LoginTask.newInstance().start(new DefaultHttpCallBack(null) {

				@Override
				public void onComplate(IHttpCallBack.ResponceBean responceBean) {
					if(progress != null){
						progress.close();
					}
					LoginBean loginBean = GsonTools.jsonToBean(
							responceBean.pair.second, LoginBean.class);
					// On error 0 the route is chosen like this. The test screen opens only when
					// the screen was not opened with isFromEffective, kol_uuid is empty and
					// influence_score is -1. Otherwise selected_like_articles picks the home page
					// when true and the preference screen when false. For example, with no extras
					// and a score of -1 the user gets the test screen, but with a score of 50 and
					// liked articles already chosen the user goes home.
					if (loginBean.getError() == 0) {
						HelpTools.insertLoginInfo("loginNumber", phoneNumber);
						MyApp.getMg().setLoginBean(loginBean);
						if (!isFromEffective
								&& StringUtils.isEmpty(kol_uuid)
								&& loginBean.getKol().getInfluence_score() == -1) {
							goToTestEffect();
						} else {
							if(loginBean.getKol().isSelected_like_articles()){//直接回到主页
								goHome(phoneNumber);
							}else{//看看是否需要选择品牌
								goToSelectBrandPreference();
							}
						}
					} else {
						T.showShort(LoginActivity.this,
								loginBean.getDetail());
					}
				}

				@Override
				public void onFailure(IHttpCallBack.ResponceBean responceBean) {
					// A failure only closes the dialog after the default handling; the user stays
					// on this screen.
					super.onFailure(responceBean);
					if(progress != null){
						progress.close();
					}
				}

			}, phoneNumber, checkNum, kol_uuid);
		}
	}

	/**
	 * 进入测试界面
	 */
	private void goToTestEffect() {
		Intent intent = new Intent(LoginActivity.this,
				TestEffectiveActivity.class);
		startActivity(intent);
		// Finishing here removes the login screen, so Back from the next screen does not return to
		// it.
		finish();
	}

	/**
	 * 直接进入主页
	 */
	private void goHome(String phoneNumber) {
		Intent intent = new Intent(LoginActivity.this,
				HomePage2Activity.class);
		intent.putExtra("notDirectLogin", true);
		// The activity list is cleared before home is started, and this screen is finished right
		// after.
		HelpTools.clearActivity();
		startActivity(intent);
		finish();
	}

	/**
	 * 品牌关注界面
	 */
	private void goToSelectBrandPreference() {
		Intent intent = new Intent(LoginActivity.this, ArticlePreferenceActivity.class);
		intent.putExtra("notDirectLogin", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The parent handles the click first; ids not matched below get no extra handling.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_login:
			phoneNumber = et_phoneNumber.getText().toString();
			checkNum = et_checknum.getText().toString();
			goToLogin();
			break;
		case R.id.tv_checknum:
			phoneNumber = et_phoneNumber.getText().toString();
			getCheckNum();
			break;
		}
	}

	@Override
	public void onComplete(final Platform platform, int action,
			final HashMap<String, Object> res) {
		super.onComplete(platform, action, res);
		// Only the user-info action is handled here; other actions get just the parent's handling.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();
			final String token = platDB.getToken();
			final String userGender = platDB.getUserGender();
			final String userIcon = platDB.getUserIcon();
			final String userId = platDB.getUserId();
			final String userName = platDB.getUserName();
			// The values are read before the hop, and the request that opens a progress dialog
			// starts on the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sendOtherLoginInfo(platform.getName(), token, userGender,
							userIcon, userId, userName, res);
				}
			});
		}
	}

	/**
	 * 向服务器发送第三方登录信息
	 */
	private void sendOtherLoginInfo(String plat, String token,
			String userGender, String userIcon, String userId,
			String userName, HashMap<String, Object> res) {
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v2/kols/oauth_login"));
		requestMap.put("app_platform", "Android");
		requestMap.put("app_version", CommonUtil.getVersionName(MyApp.getMg()));
		requestMap.put("device_token",
				PushManager.getInstance().getClientid(MyApp.getMg()));
		requestMap.put("IMEI", CommonUtil.getIMEI(MyApp.getMg()));
		// provider is not declared in this class and is separate from the plat argument.
		requestMap.put("provider", provider);
		requestMap.put("uid", userId);
		requestMap.put("token", token);
		requestMap.put("name", userName);
		requestMap.put("url", res.get("url"));
		requestMap.put("avatar_url", userIcon);
		requestMap.put("desc", res.get("description"));
		// The whole raw result map is also sent as JSON beside the picked fields.
		requestMap.put("serial_params", GsonTools.mapToJson(res));
		// Platform-specific extras. For Wechat, uid is overwritten with openid, keeping the key's
		// first position in the LinkedHashMap. String.valueOf turns a missing verified or unionid
		// into the text "null".
		if ("SinaWeibo".equals(plat)) {// 新浪微博
			requestMap.put("followers_count", res.get("followers_count"));
			requestMap.put("statuses_count", res.get("statuses_count"));
			requestMap.put("registered_at", res.get("created_at"));
			requestMap.put("verified", String.valueOf(res.get("verified")));
			requestMap.put("refresh_token", res.get("refresh_token"));
		} else if ("Wechat".equals(plat)) {
			requestMap.put("uid", res.get("openid"));
			requestMap.put("unionid", String.valueOf(res.get("unionid")));
		}
		// These keys are sent for every platform; a key absent from res is put with a null value.
		requestMap.put("province", res.get("province"));
		requestMap.put("city", res.get("city"));
		requestMap.put("gender", res.get("gender"));
		requestMap.put("is_vip", res.get("is_vip"));
		requestMap.put("is_yellow_vip", res.get("is_yellow_vip"));
		requestMap.put("kol_uuid", kol_uuid);
		requestMap.put("utm_source",
		CommonUtil.getApplicationMeteData(MyApp.getMg(), "TD_CHANNEL_ID"));
		progress.createDialog(R.string.progress_postinfo);
		MyHttp.getInstance(null).post(requestMap, new DefaultHttpCallBack(null) {

			@Override
			public void onComplate(IHttpCallBack.ResponceBean responceBean) {
				progress.close();
				LoginBean loginBean = GsonTools.jsonToBean(
						responceBean.pair.second, LoginBean.class);
				if (loginBean.getError() == 0) {
					// The token is stored only when error is 0; any other error shows the server's
					// detail and leaves this screen as it is.
					HelpTools.insertLoginInfo("token", MyHttp.decodeToken(loginBean.getKol().getIssue_token()));
					// With a mobile number the login is completed and the user goes home. Without
					// one, LoginOtherWithPhone opens with kol_uuid, this screen is not finished,
					// and neither loginNumber nor the LoginBean is stored.
					if (!StringUtils.isEmpty(loginBean.getKol().getMobile_number())) {
						HelpTools.insertLoginInfo("loginNumber", loginBean.getKol().getMobile_number());
						MyApp.getMg().setLoginBean(loginBean);
						goHome(loginBean.getKol().getMobile_number());
					} else {
						Intent intent = new Intent(activity, LoginOtherWithPhone.class);
						intent.putExtra("kol_uuid", kol_uuid);
						activity.startActivity(intent);
					}
				} else {
					T.showShort(LoginActivity.this, loginBean.getDetail());
				}
			}

			@Override
			public void onFailure(IHttpCallBack.ResponceBean responceBean) {
				// A failed request only closes the dialog after the default handling.
				super.onFailure(responceBean);
				progress.close();
			}
		});
	}
}
