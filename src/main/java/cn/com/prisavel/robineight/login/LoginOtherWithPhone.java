/*
 * Binds a mobile number to the account in two steps. Tapping tv_checknum checks the phone field
 * and requests a verification code. Tapping bt_login sends the number and code to the bind
 * endpoint with a PUT. onClick copies the field text into phoneNumber and checkNum just before
 * each request, so both request methods work on the input as it was at click time. On success the
 * returned mobile number and decoded token are stored, the LoginBean goes to the app-wide holder,
 * and the screen moves to one of three next activities and closes itself.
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
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.main.ArticlePreferenceActivity;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.main.TestEffectiveActivity;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyRegExpUtil;
import cn.com.prisavel.robineight.util.MyTimer;
import cn.com.prisavel.robineight.util.T;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class LoginOtherWithPhone extends BaseActivity{
	private EditText et_phoneNumber;
	private EditText et_checknum;
	private MyTimer myTimer;
	private String phoneNumber;
	private String checkNum;
	private TextView tv_login_info;
	private String kol_uuid;
	private TextView tv_checknum;

	@Override
	protected Object getChildView() {
		return R.layout.login_withphone;
	}

	@Override
	public String getTitleString() {
		return "绑定手机号";
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Defaults to the empty string, so a missing "kol_uuid" extra is handled like an empty one
		// by the StringUtils.isEmpty check in the bind callback.
		kol_uuid = rootBundle.getString("kol_uuid","");
		tv_center.getPaint().setFakeBoldText(true);//设置粗体字
		ll_all.setBackgroundResource(R.drawable.shape_login);
		getResources().getDrawable(R.drawable.arrow_left);
		et_phoneNumber = (EditText) findViewById(R.id.et_phonenum);
		et_checknum = (EditText) findViewById(R.id.et_checknum);
		tv_login_info = (TextView) findViewById(R.id.tv_login_info);
		tv_checknum = (TextView) findViewById(R.id.tv_checknum);
		findViewById(R.id.bt_login).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_other)).setVisibility(View.VISIBLE);
	
		myTimer = new MyTimer(activity);
		// The timer gets the code button and the phone field here, and getCheckNum starts it with
		// runTime.
		myTimer.setShowButton(tv_checknum,et_phoneNumber);
		tv_checknum.setOnClickListener(this);
	}

	/**
	 * An invalid number only shows a toast, and neither the timer nor the request starts.
	 * Otherwise the reply's detail text is shown as a toast, whatever the reply says.
	 */
	private void getCheckNum() {
		if(!MyRegExpUtil.checkMobile(phoneNumber)){
			T.showShort(LoginOtherWithPhone.this,"请输入正确的手机号码!");
		}else{
			LinkedHashMap<String,Object> requestMap =new LinkedHashMap<String,Object>();
			// The endpoint travels under the "[url]" key in the same map as the request parameters
			// that MyHttp receives.
			requestMap.put("[url]", HelpTools.getUrl("api/v1/phones/get_code"));
			requestMap.put("mobile_number", phoneNumber);
			// The countdown starts when the request is sent, not when the reply arrives.
			myTimer.runTime();
			MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null){

				@Override
				public void onComplate(IHttpCallBack.ResponceBean responceBean) {
					BaseBean bean = GsonTools.jsonToBean(responceBean.pair.second, BaseBean.class);
					T.showShort(LoginOtherWithPhone.this.activity, bean.getDetail());
				}
			});
		}
	}

	/**
	 * Only the phone number is checked here; the code is sent exactly as it was typed.
	 */
	private void goToLogin() {
		if(!MyRegExpUtil.checkMobile(phoneNumber)){
			T.showShort(LoginOtherWithPhone.this,"请输入正确的手机号码!");
		}else{
			LinkedHashMap<String,Object> requestMap =new LinkedHashMap<String,Object>();
			requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/bind_mobile"));
			requestMap.put("mobile_number", phoneNumber);
			requestMap.put("code", checkNum);
			// Both onComplate and onFailure close this dialog first.
			progress.createDialog(R.string.progress_postinfo);
			MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null){

				@Override
				public void onComplate(IHttpCallBack.ResponceBean responceBean) {
					if(progress != null){
						progress.close();
					}
					LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
					// An error value of 0 means success. Any other value shows the reply's detail
					// text and keeps the user on this screen.
					if(loginBean.getError() == 0){
						HelpTools.insertLoginInfo("loginNumber", loginBean.getKol().getMobile_number());
						// The token is passed through MyHttp.decodeToken before it is stored under
						// "token", the key SplashActivity checks to decide whether a user is
						// logged in.
						HelpTools.insertLoginInfo("token", MyHttp.decodeToken(loginBean.getKol().getIssue_token()));
						MyApp.getMg().setLoginBean(loginBean);
						loginBean.getKol().getTags();
						// With no kol_uuid, an influence score of -1 sends the user to the test
						// screen. In every other case, a true selected_like_articles goes home and
						// false goes to article preferences. Example: empty kol_uuid, score 42 and
						// selected false lead to ArticlePreferenceActivity.
						if(StringUtils.isEmpty(kol_uuid)){
							if(loginBean.getKol().getInfluence_score() != -1){
								if(loginBean.getKol().isSelected_like_articles()){
									goHome(phoneNumber);
								}else{
									goToSelectBrandPreference();
								}
							}else{
								goToTestEffect();
							}
						}else{
							if(loginBean.getKol().isSelected_like_articles()){
								goHome(phoneNumber);
							}else{
								goToSelectBrandPreference();
							}
						}
					}else{
						T.showShort(LoginOtherWithPhone.this.activity, loginBean.getDetail());
					}
				}

				@Override
				public void onFailure(
						IHttpCallBack.ResponceBean responceBean) {
					// The default failure handling runs first, and then the dialog is closed so it
					// does not stay on screen.
					super.onFailure(responceBean);
					if(progress != null){
						progress.close();
					}
				}
				
			});
		
		}
	}

	/**
	 * Each navigation helper finishes this activity after starting the next one, so Back does not
	 * return to the binding form.
	 */
	private void goToTestEffect() {
		Intent intent = new Intent(LoginOtherWithPhone.this, TestEffectiveActivity.class);
		startActivity(intent);
		finish();
	}

	private void goHome(String phoneNumber) {
		// Stores the typed number under "loginNumber", which replaces the number taken from the
		// reply. It also flags the home screen with notDirectLogin set to true.
		HelpTools.insertLoginInfo("loginNumber", phoneNumber);
		Intent intent = new Intent(LoginOtherWithPhone.this, HomePage2Activity.class);
		intent.putExtra("notDirectLogin", true);
		startActivity(intent);
		finish();
	}
	private void goToSelectBrandPreference() {
		Intent intent = new Intent(LoginOtherWithPhone.this, ArticlePreferenceActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_checknum:
			// The field is read at click time, so edits made after a code request are picked up by
			// the next tap.
			phoneNumber = et_phoneNumber.getText().toString();
			getCheckNum();
			break;
		case R.id.bt_login:
			phoneNumber = et_phoneNumber.getText().toString();
			checkNum = et_checknum.getText().toString();
			goToLogin();
			break;
		default:
			break;
		}
	}
}
