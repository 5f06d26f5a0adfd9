/*
 * Shows the signed-in user's profile and lets each row open a dialog that edits one field. The
 * profile is the LoginBean held by MyApp.getMg(), and the rows cover avatar, name, gender, city,
 * bio, tags, phone and linked social accounts. Most edits go through updateUserInfo, which PUTs to
 * the profile endpoint and, on success, stores the returned bean in the field and the app-wide
 * holder, posts it on the event Bus and repaints the rows. Phone numbers go through
 * changePhoneNum, avatars through updateHeadImage, and pull-down refetches the whole profile and
 * repaints it through initData. init registers with the Bus and onDestroy unregisters. City and
 * tag lists are fetched the first time their dialog needs them and then cached in fields.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.AvatarBean;
import cn.com.prisavel.robineight.bean.BaseBean;
import cn.com.prisavel.robineight.bean.CityListBean;
import cn.com.prisavel.robineight.bean.CityListBean.CitiesEntity;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.OtherLoginListBean;
import cn.com.prisavel.robineight.bean.OtherLoginListBean.OtherLoginBean;
import cn.com.prisavel.robineight.bean.TagListBean;
import cn.com.prisavel.robineight.bean.TagListBean.TagsEntity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.UploadHeadurlActivity;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack.ResponceBean;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.Http.xutil.XUtilsHttpUtils;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.MyRegExpUtil;
import cn.com.prisavel.robineight.util.MyTimer;
import cn.com.prisavel.robineight.util.PullToReflashUtils.PullTask;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.ClearEditText.MyTextWatcher;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.com.prisavel.robineight.widget.SwipeBackDialog;
import cn.com.prisavel.robineight.widget.sortlist.MySortAdapter;
import cn.com.prisavel.robineight.widget.sortlist.SideBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 个人页面
 *
 */
public class MineActivity extends UploadHeadurlActivity {

	/**
	 * Working copy of the profile, read from the app-wide holder in initData and replaced after a
	 * successful updateUserInfo; the edit dialogs prefill and compare against it.
	 */
	private LoginBean			loginBean;
	/**
	 * Value views of the profile rows, written by initData and again by updateUserInfo after a
	 * save.
	 */
	private TextView			tvname, tvlocation, tvphonenum, tvintro, tvtag,
					tvalipay, tvcashcard, tvsex;
	/**
	 * Looked up in initData rather than init, and updated again by updateHeadImage once an upload
	 * succeeds.
	 */
	private CircleImageView		civ_imagehead;
	/**
	 * Cache of the city list from getCityInfo. The location dialog, its search filter and the
	 * auto-located label all read it and check it for null first.
	 */
	private CityListBean		cityListBean;
	private ImageView			ivhead;
	/**
	 * Null until the first identities response is parsed; until then the social-account row only
	 * shows a toast.
	 */
	private OtherLoginListBean	otherLoginListBean;
	/**
	 * Cache of the full tag list from getTags; initTags2 copies it rather than changing it.
	 */
	private TagListBean			tagListBean;
	/**
	 * Icon resource ids picked by descString: index 0 for weibo and any unknown provider, 1 for
	 * wechat, 2 for qq. The ids travel as img src text and are turned back into drawables by
	 * getImageGetterInstance.
	 */
	private int[]				drawables	= new int[] { R.drawable.login_weibo,
												R.drawable.login_weixin,
												R.drawable.login_qq,		};

	@Override
	protected Object getContentView() {
		return R.layout.mine;
	}

	/**
	 * Only pull-down does work: it refetches the profile and repaints. Pull-up is left empty.
	 */
	@Override
	protected PullTask getPullTaks() {
		return new PullTask() {

			@Override
			public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {

			}

			@Override
			public void pullDown(final PullToRefreshBase pullToRefreshListView, int reflashTime) {
				LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
				// The "[url]" entry holds the address built by HelpTools.getUrl; every request in
				// this class uses the same key.
				requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/profile"));
				MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
					@Override
					public void onComplate(ResponceBean responceBean) {
						final LoginBean bean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
						// The refresh indicator is stopped before the error code is checked, so it
						// ends whether or not the server reports success.
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();
						}
						// An error code of 0 means success. The bean must be stored in the holder
						// before initData runs, because initData reads the profile back from
						// there.
						if (bean.getError() == 0) {
							MyApp.getMg().setLoginBean(bean);
							initData();
							// Linked accounts are reloaded too, so the whole screen reflects the
							// refresh.
							getOtherLoginList();
						}
					}

					@Override
					public void onFailure(ResponceBean responceBean) {
						super.onFailure(responceBean);
						// The failure path also ends the indicator; otherwise the list would keep
						// spinning.
						if (pullToRefreshListView != null) {
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
			}
		};
	}

	@Override
	public String getTitleString() {
		return "我";
	}
	/**
	 * The base init runs first, then the Bus registration, the view lookups and the click wiring.
	 * Each row's clicks go to this class's onClick, which dispatches by view id.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Paired with the unregister call in onDestroy; while registered, onOtherAccountUpdate
		// receives posted OtherLoginListBean events.
		Bus.getDefault().register(this);
		TextView tv_logout = (TextView) findViewById(R.id.tv_logout);
		LinearLayout ll_connect = (LinearLayout) findViewById(R.id.ll_connect);

		LinearLayout llphonenum = (LinearLayout) findViewById(R.id.ll_phonenum);
		tvphonenum = (TextView) findViewById(R.id.tv_phonenum);

		LinearLayout lltag = (LinearLayout) findViewById(R.id.ll_tag);
		tvtag = (TextView) findViewById(R.id.tv_tag);

		LinearLayout llintro = (LinearLayout) findViewById(R.id.ll_intro);
		tvintro = (TextView) findViewById(R.id.tv_intro);

		LinearLayout lllocation = (LinearLayout) findViewById(R.id.ll_location);
		tvlocation = (TextView) findViewById(R.id.tv_location);

		LinearLayout llsex = (LinearLayout) findViewById(R.id.ll_sex);
		tvsex = (TextView) findViewById(R.id.tv_sex);

		LinearLayout llname = (LinearLayout) findViewById(R.id.ll_name);
		tvname = (TextView) findViewById(R.id.tv_name);

		LinearLayout llhead = (LinearLayout) findViewById(R.id.ll_head);

		ivhead = (ImageView) findViewById(R.id.iv_head);

		llhead.setOnClickListener(this);
		llname.setOnClickListener(this);
		llsex.setOnClickListener(this);
		lllocation.setOnClickListener(this);
		llintro.setOnClickListener(this);
		lltag.setOnClickListener(this);
		llphonenum.setOnClickListener(this);
		ll_connect.setOnClickListener(this);
		tv_logout.setOnClickListener(this);

		// Must follow the lookups above, because initData writes into the text view fields
		// assigned there.
		initData();
		getOtherLoginList();
	}

	/**
	 * Reloads the profile from the app-wide holder and paints every row. If the profile has no kol
	 * entry, only the title-bar avatar is made visible and the rows keep their old text.
	 */
	private void initData() {
		civ_imagehead = (CircleImageView) findViewById(R.id.civ_imagehead);// 头像
		civ_imagehead.setVisibility(View.VISIBLE);
		loginBean = MyApp.getMg().getLoginBean();
		LoginBean.KolEntity kol = loginBean.getKol();
		if (kol != null) {
			// The same avatar URL is loaded twice, with a different default image for the title
			// bar and for the row.
			MyBitmapUtils.loadImage(activity, civ_imagehead, kol.getAvatar_url(), R.drawable.head_default_titlebar);
			MyBitmapUtils.loadImage(activity, ivhead, kol.getAvatar_url(), R.drawable.head_default_normal);
			tvname.setText(CommonUtil.checkString(kol.getName()));

			// An empty city label shows placeholder text in the normal colour without bold; a
			// filled label is shown in the deep colour and bold. The bio row below follows the
			// same rule.
			if(StringUtils.isEmpty(kol.getApp_city_label())){
				tvlocation.setText("未填写");
				tvlocation.setTextColor(activity.getResources().getColor(R.color.normal));
				tvlocation.getPaint().setFakeBoldText(false);
			}else{
				tvlocation.setTextColor(activity.getResources().getColor(R.color.deep));
				tvlocation.setText(kol.getApp_city_label());
				tvlocation.getPaint().setFakeBoldText(true);
			}
			tvphonenum.setText(CommonUtil.formatPhoneString(CommonUtil.checkString(kol.getMobile_number())));
			if(StringUtils.isEmpty(kol.getDesc())){
				tvintro.setText("请填写您的个人简介");
				tvintro.setTextColor(activity.getResources().getColor(R.color.normal));
				tvintro.getPaint().setFakeBoldText(false);
			}else{
				tvintro.setText(kol.getDesc());
				tvintro.setTextColor(activity.getResources().getColor(R.color.deep));
				tvintro.getPaint().setFakeBoldText(true);
			}
			// Each label is wrapped in bold tags and followed by '&' as a separator marker. The
			// last marker is removed and each remaining '&' becomes a grey slash. For tags A and
			// B, the text goes from "<b>A</b>&<b>B</b>&" to "<b>A</b>&<b>B</b>" to A, slash, B.
			StringBuffer sb = new StringBuffer("");
			for (TagsEntity s : kol.getTags()) {
				sb.append("<b>").append(s.getLabel()).append("</b>").append("&");
			}

			// With no tags the buffer stays empty, so nothing is removed and the tag row is
			// cleared.
			if (sb.length() > 1) {
				if (String.valueOf(sb.charAt(sb.length() - 1)).equals("&")) {
					sb.deleteCharAt(sb.length() - 1);
				}
			}
			String s = sb.toString().replaceAll("&", "<font color='#d2d2d4' size='0.5'> / </font>");
			tvtag.setText(Html.fromHtml(s));

			// Gender 0 blanks the row and 1 and 2 map to the two labels; any other value leaves
			// the previous text.
			switch (kol.getGender()) {
			case 0:
				tvsex.setText("");
				break;
			case 1:
				tvsex.setText("男");
				break;
			case 2:
				tvsex.setText("女");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds HTML with one img tag per linked identity, the src being a drawables id. Separators
	 * are added the same way as in the tag row. A null list gives an empty string; for [wechat,
	 * qq] the result is the wechat icon, a grey slash, then the qq icon.
	 */
	private String descString(List<OtherLoginBean> identities) {
		StringBuffer sb = new StringBuffer("");
		int drawableId = 0;
		if (identities != null) {
			for (OtherLoginBean bean : identities) {
				// An unrecognised provider string falls to default and gets the same icon as
				// weibo.
				switch (bean.getProvider()) {
				case "weibo":
					drawableId = drawables[0];
					break;
				case "wechat":
					drawableId = drawables[1];
					break;
				case "qq":
					drawableId = drawables[2];
					break;

				default:
					drawableId = drawables[0];
					break;
				}
				sb.append("<img src='").append(drawableId).append("'/>&");

			}

			// Removes the '&' after the last icon, so no slash trails the row.
			if (sb.length() > 0) {
				if (String.valueOf(sb.charAt(sb.length() - 1)).equals("&")) {
					sb.deleteCharAt(sb.length() - 1);
				}
			}
		}
		return sb.toString().replaceAll("&", "<font color='#d2d2d4' size='0.5'> / </font>");
	}

	/**
	 * 获取TextView中加载图片的方法实例
	 */
	public Html.ImageGetter getImageGetterInstance() {
		// Html.fromHtml calls this once per img tag. Each icon is sized to the text height and
		// keeps its aspect ratio.
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// fontH is one and a half times a 12sp text size in pixels: if 12sp is 24px, fontH
				// is 36.
				int fontH = (int) (DensityUtils.sp2px(activity, 12f) * 1.5);// 根据字体大小定义图片的大小尺寸
				// The src text is parsed back into a resource id. In this class only descString
				// feeds this getter, and it always writes numeric ids.
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				// The width keeps the icon's aspect ratio at that height: a 60x40 icon gives a
				// width of 54.
				final int width = (int) ((float) d.getIntrinsicWidth() / d.getIntrinsicHeight() * fontH);
				// A zero width comes from an icon too narrow for a pixel at that height. In that
				// case the intrinsic width is kept, with the font-based height.
				if (width == 0) {
					d.setBounds(0, 0, d.getIntrinsicWidth(), fontH);
				} else {
					// 设置图片的宽和高
					d.setBounds(0, 0, width, fontH);
				}
				return d;
			}
		};
	}

	/**
	 * The base handler runs first, then the clicked row's id picks the dialog to open.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_head:
			showChangeHeadDialog(ivhead);
			break;
		case R.id.ll_name:
			showChangeNameDialog();
			break;
		case R.id.ll_sex:
			showChangeSexDialog();
			break;
		case R.id.ll_location:
			showChangeLocationDialog();
			break;
		case R.id.ll_intro:
			showChangeDescDialog();
			break;
		case R.id.ll_tag:
			showChangeTagDialog2();
			break;
		case R.id.ll_phonenum:
			showChangePhonenumDialog();
			break;
		case R.id.ll_connect:// 社交账号点击事件
			// The cached bean goes to OtherLoginListActivity as a Serializable extra under "bean".
			if (otherLoginListBean != null) {
				Intent intent = new Intent(activity, OtherLoginListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", otherLoginListBean);
				activity.startActivity(intent.putExtras(bundle));
			} else {
				T.showShort(activity, "暂时无法获取社交帐号信息");
			}
			break;
		case R.id.tv_logout:
			HelpTools.exit(activity);
			break;

		default:
			break;
		}
	}

	/**
	 * Uploads the chosen image file with a progress dialog. On success, the new avatar URL is
	 * stored in the shared profile, the local file is shown in both image views and the profile is
	 * posted on the Bus. After any completed response, success or error code, the file is deleted
	 * after a delay.
	 */
	@Override
	protected void updateHeadImage(final File file) {
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/upload_avatar"));
		// The file itself goes into the request under the "[stream]avatar" key, next to the URL
		// entry.
		requestMap.put("[stream]avatar", file);
		progress.createDialog("正在上传头像 请稍候");
		MyHttp.getInstance(null).post(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				if (progress != null) {
					progress.close();
				}
				final AvatarBean bean = GsonTools.jsonToBean(responceBean.pair.second, AvatarBean.class);
				if (bean.getError() == 0) {
					MyApp.getMg().getLoginBean().getKol().setAvatar_url(bean.getAvatar_url());
					// The local file is shown, so the new picture appears without downloading the
					// returned URL.
					MyBitmapUtils.loadNativeImage(ivhead, file.getAbsolutePath());
					MyBitmapUtils.loadNativeImage(civ_imagehead, file.getAbsolutePath());
					Bus.getDefault().post(MyApp.getMg().getLoginBean());
				}

				// delete the uploaded temp file after a short delay
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The wait and the delete run on a separate thread, so the 3000 ms
							// sleep does not block the thread that ran the callback.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (file.exists()) {
							file.delete();
						}
					}
				}).start();

			}

			@Override
			public void onFailure(ResponceBean responceBean) {
				// On failure only the progress dialog is closed; the file is not deleted on this
				// path.
				super.onFailure(responceBean);
				if (progress != null) {
					progress.close();
				}
			}
		});
	}

	/**
	 * 显示更换头像对话框
	 * 
	 * @param iv
	 */
	@Override
	protected void showChangeHeadDialog(ImageView iv) {
		// Builds a bottom sheet in code: camera and gallery rows tagged 1 and 2, a cancel row, and
		// thin dividers between them. One shared listener reads the tag to choose the action.
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Option rows are 345dp by 50dp; the dividers below are full width and 0.5dp tall.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(345), DensityUtils.dp2px(50));
		TextView textView = new TextView(activity);
		textView.setGravity(Gravity.CENTER);
		textView.setText("拍照上传");
		textView.setTag(1);
		TextView textView1 = new TextView(activity);
		textView1.setGravity(Gravity.CENTER);
		textView1.setText("相册上传");
		textView1.setTag(2);
		TextView textView2 = new TextView(activity);
		textView2.setText("取消");
		textView2.setGravity(Gravity.CENTER);

		View view = new View(activity);
		view.setBackgroundColor(getResources().getColor(R.color.divider));
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(0.5f));
		View view1 = new View(activity);
		view1.setBackgroundColor(getResources().getColor(R.color.divider));

		linearLayout.addView(textView, layoutParams);
		linearLayout.addView(view, layoutParams1);
		linearLayout.addView(textView1, layoutParams);
		linearLayout.addView(view1, layoutParams1);
		linearLayout.addView(textView2, layoutParams);

		final MyDialog myDialog = new MyDialog(activity, linearLayout);

		textView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				Intent intent = null;
				// Tag 1 opens the camera, any other tag the gallery picker. The camera is told to
				// write a .jpg named after the inherited tag field to external storage only when
				// HelpTools.hasSdcard reports one.
				if (i == 1) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (HelpTools.hasSdcard()) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tag + ".jpg")));
					}
					// The result comes back under CAMERA_REQUEST_CODE or IMAGE_REQUEST_CODE
					// through startActivityForResult.
					activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
				} else {
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
				}
				myDialog.dismiss();
			}
		};
		textView.setOnClickListener(onClickListener);
		textView1.setOnClickListener(onClickListener);

		// A touch outside closes the sheet, which slides in from the bottom of the window.
		myDialog.dg.setCanceledOnTouchOutside(true);
		myDialog.dg.getWindow().setGravity(Gravity.BOTTOM);
		myDialog.dg.getWindow().setWindowAnimations(R.style.umeng_socialize_dialog_animations);
		myDialog.showDialog();
	}

	@SuppressWarnings("unused")
	private void showExitDialog() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_exit);
		TextView tbt_left = (TextView) dialog.getView().findViewById(R.id.tbt_left);
		dialog.setCancelButton(R.id.tbt_right);
		tbt_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				HelpTools.exit(activity);
			}
		});
		dialog.showDialog();
	}

	/**
	 * Reuses the shared edit layout, hiding the text input block and showing the phone block. The
	 * code button checks the new number, starts a countdown and requests an SMS code. Save hands
	 * number and code to changePhoneNum, which closes the dialog only on success.
	 */
	private void showChangePhonenumDialog() {
		final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changename);
		View view = dialog.getView();
		TextView tvsave = (TextView) view.findViewById(R.id.tv_save);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		View title_divider = view.findViewById(R.id.title_divider);
		title_divider.setVisibility(View.VISIBLE);
		ll_dialog.setBackgroundResource(R.drawable.shape_login);

		LinearLayout llmore3 = (LinearLayout) view.findViewById(R.id.ll_more3);
		final TextView tvchecknum = (TextView) view.findViewById(R.id.tv_checknum);
		final EditText etchecknum = (EditText) view.findViewById(R.id.et_checknum);
		final EditText etnewphonenum = (EditText) view.findViewById(R.id.et_newphonenum);
		TextView tvcurrentphonenum = (TextView) view.findViewById(R.id.tv_currentphonenum);
		 LinearLayout allinput  = (LinearLayout) view.findViewById(R.id.all_input);
		final TextView tvtitle = (TextView) view.findViewById(R.id.tv_title);
		ImageView ivback = (ImageView) view.findViewById(R.id.iv_back);
		RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		rl_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvtitle.setText("手机号码");
		allinput.setVisibility(View.GONE);
		llmore3.setVisibility(View.VISIBLE);
		tvcurrentphonenum.setText(CommonUtil.formatPhoneString(CommonUtil.checkString(loginBean.getKol().getMobile_number())));
		// The window fills the screen below the status bar: a 1080x1920 screen with a 72px status
		// bar gives 1080x1848. The other full-screen dialogs use the same sizing.
		dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
		tvchecknum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An invalid number only shows a toast: no timer starts and no code is requested.
				if(!MyRegExpUtil.checkMobile(etnewphonenum.getText().toString())){
					T.showShort(activity, "请输入正确的手机号码!");
					return;
				}
				MyTimer myTimer = new MyTimer(activity);
				LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
				requestMap.put("[url]", HelpTools.getUrl("api/v1/phones/get_code"));
				requestMap.put("mobile_number", etnewphonenum.getText().toString());
				// The countdown is bound to the button and input and started as the request goes
				// out, not when it returns.
				myTimer.setShowButton(tvchecknum, etnewphonenum);
				myTimer.runTime();
				MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
					@Override
					public void onComplate(ResponceBean responceBean) {
						final BaseBean bean = GsonTools.jsonToBean(responceBean.pair.second, BaseBean.class);
						// The server's detail text is shown whatever the error code.
						T.showShort(activity, bean.getDetail());
					}
				});
			}
		});
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is passed along so changePhoneNum can close it only after a
				// successful change.
				changePhoneNum(dialog, etnewphonenum.getText().toString(), etchecknum.getText().toString());
			}
		});

		dialog.showDialog();
	}

	/**
	 * Two rows tagged 1 and 2, matching the gender codes used in initData. The tapped tag is sent
	 * as the gender, the tenth argument of updateUserInfo.
	 */
	private void showChangeSexDialog() {
		final MyDialog myDialog;
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(345), DensityUtils.dp2px(50));
		TextView textView = new TextView(activity);
		textView.setGravity(Gravity.CENTER);
		textView.setText("男");
		textView.setTag(1);
		TextView textView1 = new TextView(activity);
		textView1.setGravity(Gravity.CENTER);
		textView1.setText("女");
		textView1.setTag(2);

		linearLayout.addView(textView, layoutParams);

		View view = new View(activity);
		view.setBackgroundColor(getResources().getColor(R.color.divider));
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(0.5f));
		linearLayout.addView(view, layoutParams1);
		linearLayout.addView(textView1, layoutParams);

		myDialog = new MyDialog(activity, linearLayout);

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				// Only the gender slot is filled, with "1" or "2"; all other slots are null.
				updateUserInfo(null, null, null, null, null, null, null, null, null, String.valueOf(i));
				myDialog.dismiss();
			}
		};
		textView.setOnClickListener(onClickListener);
		textView1.setOnClickListener(onClickListener);

		myDialog.dg.setCanceledOnTouchOutside(true);
		myDialog.dg.getWindow().setGravity(Gravity.BOTTOM);
		myDialog.dg.getWindow().setWindowAnimations(R.style.umeng_socialize_dialog_animations);
		myDialog.showDialog();
	}
	/**
	 * Full-screen city picker: a sorted list with a side index, a search box that filters by
	 * substring, and a label that can auto-locate. Picking a city sends its English name as
	 * app_city (sixth argument) and closes the dialog.
	 */
	public void showChangeLocationDialog() {
		final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changename);
		View view = dialog.getView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tvsave = (TextView) view.findViewById(R.id.tv_save);
		LinearLayout llmore = (LinearLayout) view.findViewById(R.id.ll_more);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		SideBar sidebar = (SideBar) view.findViewById(R.id.sidebar);
		TextView dialogTV = (TextView) view.findViewById(R.id.dialog);
		final TextView tvlocation = (TextView) view.findViewById(R.id.tv_location);
		 LinearLayout all_input = (LinearLayout) view.findViewById(R.id.all_input);
		 RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		 rl_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		 all_input.setVisibility(View.GONE);
		ImageView ivback = (ImageView) view.findViewById(R.id.iv_back);
		final EditText et_location = (EditText) view.findViewById(R.id.et_location);
		// The adapter starts with no data; setmDatas fills it from the cache, from getCityInfo or
		// from the filter.
		final MySortAdapter<CityListBean.CitiesEntity> mySortAdapter = new MySortAdapter<CityListBean.CitiesEntity>(activity, null, R.layout.item_sortlist){
			@Override
			public void convert(ViewHolder helper, final CityListBean.CitiesEntity item, int position) {
				super.convert(helper, item, position);
				TextView tv_contactname = (TextView) helper.getView(R.id.tv_contactname);
				CircleImageView civ_imagehead = (CircleImageView) helper.getView(R.id.civ_imagehead);
				CheckBox cb_chose = (CheckBox) helper.getView(R.id.cb_chose);
				LinearLayout LL_item = (LinearLayout) helper.getView(R.id.LL_item);
				// Tapping a row saves that city's English name right away and closes the picker.
				LL_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						updateUserInfo( null, null, null, null, 
								 null, item.getName_en(), null, null, null, null);
						dialog.dismiss();
					}
				});
				civ_imagehead.setVisibility(View.GONE);
				cb_chose.setVisibility(View.GONE);
				tv_contactname.setText(item.getName());
			}
		};
		lv.setAdapter(mySortAdapter);
		sidebar.setDialog(dialogTV);
		sidebar.setListView(lv, mySortAdapter);

		// A non-empty cached list is shown at once; otherwise the list is fetched and pushed into
		// this adapter when it arrives.
		if(cityListBean!=null&&CommonUtil.getListSize(cityListBean.getCities())>0){
			mySortAdapter.setmDatas(cityListBean.getCities());
		}else{
			getCityInfo(mySortAdapter);
		}


		tv_title.setText("地址");

		llmore.setVisibility(View.VISIBLE);
		dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
		et_location.clearFocus();
		et_location.setCursorVisible(false);
		et_location.addTextChangedListener(new MyTextWatcher() {
			// The watcher keeps one result list, cleared rather than reallocated on each change,
			// so the adapter always gets the same list object.
			List<CityListBean.CitiesEntity> temp = new ArrayList<CityListBean.CitiesEntity>();
			@Override
			public void afterTextChanged(Editable s) {
				// Nothing to filter while the city list has not loaded.
				if (cityListBean == null || cityListBean.getCities() == null) return;
				temp.clear();
				// Non-empty text keeps every city whose name contains it, so typing "ab" keeps all
				// names with "ab" anywhere. Empty text restores the full cached list.
				if(s.toString().length()>0){
					for (int i = 0; i < cityListBean.getCities().size(); i++) {
						CitiesEntity citiesEntity = cityListBean.getCities().get(i);
						if(citiesEntity.getName().contains(s.toString())){
							temp.add(citiesEntity);
						}
					}
					mySortAdapter.setmDatas(temp);
				}else{
					mySortAdapter.setmDatas(cityListBean.getCities());
				}
			}
		});
		tvlocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label's text picks the action. The auto-locate prompt or the failure text
				// triggers a lookup. Any other text is taken as a located city and saved as the
				// first cached city whose name contains it; with no match or no cached list,
				// nothing happens.
				if(tvlocation.getText().toString().contains("自动定位")){
					getLocation(tvlocation);
				}else if("定位失败,点击重试".equals(tvlocation.getText())){
					getLocation(tvlocation);
				}else{
					if(cityListBean != null && CommonUtil.getListSize(cityListBean.getCities())>0){
						for (CitiesEntity c : cityListBean.getCities()) {
							if(c.getName().contains(tvlocation.getText())){
								updateUserInfo( null, null, null, null, 
										 null, c.getName_en(), null, null, null, null);
								dialog.dismiss();
								break;
							}
						}
					}

				}
			}
		});
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Save is hidden because each way of picking a city saves immediately.
		tvsave.setVisibility(View.GONE);
		dialog.showDialog();
	}

	/**
	 * Fetches the city list through the XUtils client and stores the parsed bean in the cache even
	 * when the error code is not 0. Only an error code of 0 pushes the list into the adapter, on
	 * the UI thread.
	 */
	private void getCityInfo(final MySortAdapter mySortAdapter){
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/cities"));
		MyHttp.getInstance(XUtilsHttpUtils.getInstance()).get(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				cityListBean = GsonTools.jsonToBean(responceBean.pair.second, CityListBean.class);
				if(cityListBean.getError() == 0){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mySortAdapter.setmDatas(cityListBean.getCities());
						}
					});
				}
			}
		});
	}

	/**
	 * Name editor with a 10-character limit and a live counter. Save always closes the dialog, but
	 * sends a request only when the text differs from the stored name or no name is stored.
	 */
	public void showChangeNameDialog() {
		final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changename);
		View view = dialog.getView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
		View title_divider = view.findViewById(R.id.title_divider);
		title_divider.setVisibility(View.VISIBLE);
		TextView tvsave = (TextView) view.findViewById(R.id.tv_save);
		final TextView tvlast = (TextView) view.findViewById(R.id.tv_last);
		final EditText etname = (EditText) view.findViewById(R.id.et_name);
		ImageView ivback = (ImageView) view.findViewById(R.id.iv_back);
		view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
		RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		rl_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
		tv_title.setText("昵称");
		etname.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// Longer text is cut to its first 10 characters and the cursor moved to the end;
				// pasting 13 characters leaves 10 and shows "10/10". The setText call runs this
				// watcher again with length 10, which only updates the counter.
				if (length > 10) {
					etname.setText(s.toString().substring(0, 10));
					length = 10;
					etname.setSelection(etname.getText().length());
				}
				tvlast.setText(length + "/10");
			}
		});
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Text equal to the stored name skips the request, so saving without a change
				// costs no round trip.
				if (loginBean == null || loginBean.getKol() == null || loginBean.getKol().getName() == null
						|| !etname.getText().toString().equals(loginBean.getKol().getName())) {
					updateUserInfo(null, etname.getText().toString(), null, null, null, null, null, null, null, null);
				}
			}
		});

		// Prefilling goes through the watcher, so the counter shows the stored name's length as
		// soon as the dialog opens.
		if (loginBean != null && loginBean.getKol() != null && loginBean.getKol().getName() != null) {
			etname.setText(loginBean.getKol().getName());
			if (!StringUtils.isEmpty(loginBean.getKol().getName())) {
				etname.setSelection(etname.getText().toString().length());
			}
		}
		dialog.showDialog();
	}

	/**
	 * Bio editor on the same layout as the name editor, with a 20-character limit. It has a
	 * bottom-right counter and an input block at least 100dp tall; the bio is sent as desc, the
	 * seventh argument.
	 */
	public void showChangeDescDialog() {
		final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changename);
		View view = dialog.getView();
		view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		View title_divider = view.findViewById(R.id.title_divider);
		title_divider.setVisibility(View.VISIBLE);
		TextView tvsave = (TextView) view.findViewById(R.id.tv_save);
		LinearLayout all_input = (LinearLayout) view.findViewById(R.id.all_input);
		final TextView tvlast = (TextView) view.findViewById(R.id.tv_last);
		final EditText etname = (EditText) view.findViewById(R.id.et_name);
		ImageView ivback = (ImageView) view.findViewById(R.id.iv_back);
		RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		rl_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
		tv_title.setText("简介");
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvlast.getLayoutParams();
		layoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		tvlast.setLayoutParams(layoutParams);
		all_input.setMinimumHeight(DensityUtils.dp2px(100));
		// Set before the prefill below; prefilling then runs the watcher, which overwrites it with
		// the real length.
		tvlast.setText(etname.length() + "/20");
		etname.setHint("请输入简介");
		etname.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// Same truncation as the name editor, at 20 characters.
				if (length > 20) {
					etname.setText(s.toString().substring(0, 20));
					length = 20;
					etname.setSelection(etname.getText().length());
				}
				tvlast.setText(length + "/20");
			}
		});
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (loginBean == null || loginBean.getKol() == null || loginBean.getKol().getDesc() == null
						|| !etname.getText().toString().equals(loginBean.getKol().getDesc())) {
					updateUserInfo(null, null, null, null, null, null, etname.getText().toString(), null, null, null);
				}
			}
		});

		if (loginBean != null && loginBean.getKol() != null && loginBean.getKol().getDesc() != null) {
			etname.setText(loginBean.getKol().getDesc());
			etname.setSelection(etname.getText().toString().length());
		}
		dialog.showDialog();
	}

	/**
	 * Tag editor with two grids, the user's tags and the remaining ones; tapping a tag moves it to
	 * the other grid. Save closes the dialog and sends the chosen tag names, joined by commas, as
	 * tags (eighth argument).
	 */
	public void showChangeTagDialog2() {
		final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changetag);
		View view = dialog.getView();
		GridView gv_mine = (GridView) view.findViewById(R.id.gv_mine);
		GridView gv_other = (GridView) view.findViewById(R.id.gv_other);

		ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
		RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
		rl_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// A non-empty cached tag list fills the grids at once; otherwise getTags fetches it and
		// then fills them.
		if(tagListBean!=null&&CommonUtil.getListSize(tagListBean.getTags())>0){
			initTags2(gv_mine, gv_other);
		}else{
			getTags(gv_mine, gv_other);
		}

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tv_title.setText("标签");

		tv_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Nothing is sent while the tag list has not loaded into the grids.
				if (mineTags == null) return;
				// Tag names, not labels, are sent: names a and b give "a,b". With no chosen tags
				// an empty string is sent.
				StringBuffer sb = new StringBuffer("");
				for (int i = 0; i < mineTags.size(); i++) {
					sb.append(mineTags.get(i).getName()).append(",");
				}
				// Removes the comma after the last name: "a," becomes "a". An empty buffer is left
				// as it is.
				if (sb.length() > 1) {
					if (String.valueOf(sb.charAt(sb.length() - 1)).equals(",")) {
						sb.deleteCharAt(sb.length() - 1);
					}
				}
				updateUserInfo(null, null, null, null, null, null, null, sb.toString(), null, null);
			}
		});
		dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)
				- ScreenUtils.getStatusHeight(activity));
		dialog.showDialog();
	}
	/**
	 * Working lists behind the two tag grids, rebuilt on each initTags2 and null until the first
	 * one runs.
	 */
	private ArrayList<TagsEntity> mineTags;
	private ArrayList<TagsEntity> otherTags;
	/**
	 * Fills mineTags with the user's tags and otherTags with the full list minus any tag whose
	 * name matches one of them, so each tag appears in one grid. Full [a, b, c] with user [b]
	 * gives other [a, c]. Both grids share one click listener.
	 */
	private void initTags2(final GridView gv_mine, GridView gv_other) {
		mineTags = new ArrayList<>();
		// Copied into a new list, so removing entries here leaves the cached tagListBean list
		// unchanged.
		otherTags = new ArrayList<>(tagListBean.getTags());
		if (loginBean != null && loginBean.getKol() != null && loginBean.getKol().getTags() != null) {
			for (TagsEntity s : loginBean.getKol().getTags()) {
			 	mineTags.add(s);

				// 删除已有标签已便在其他标签中显示所有标签
				Iterator<TagsEntity> i = otherTags.iterator();
				 // Removal goes through the iterator, since removing from the list while iterating
				 // it would throw ConcurrentModificationException.
				 while (i.hasNext()) {
				 	TagsEntity next = i.next();
                   if (next.getName().equals(s.getName()))
                       i.remove();  
               }  
			}
		}
		// The grid starts on the profile's tag list; the first move switches it to mineTags
		// through setmDatas.
		final CommonAdapter<TagsEntity> mineAdapter = new CommonAdapter<TagsEntity>(activity, loginBean.getKol().getTags(), R.layout.item_tag){
			@Override
			public void convert(ViewHolder helper, TagsEntity item, int position) {
				TextView tv = (TextView) helper.getView(R.id.tv);
				tv.setText(item.getLabel());
			}
		};
		final CommonAdapter<TagsEntity> otherAdapter = new CommonAdapter<TagsEntity>(activity, otherTags, R.layout.item_tag){
			@Override
			public void convert(ViewHolder helper, TagsEntity item, int position) {
				TextView tv = (TextView) helper.getView(R.id.tv);
				tv.setText(item.getLabel());
			}
		};

		final OnItemClickListener mineItemClickter = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped tag is removed from its list and appended to the end of the other,
				// then both grids are refreshed.
				TagsEntity object = mineTags.get(position);
				mineTags.remove(object);
				otherTags.add(object);
				mineAdapter.setmDatas(mineTags);
				otherAdapter.setmDatas(otherTags);
			}
		};

		final OnItemClickListener otherItemClicker = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TagsEntity object = otherTags.get(position);
				otherTags.remove(object);
				mineTags.add(object);
				mineAdapter.setmDatas(mineTags);
				otherAdapter.setmDatas(otherTags);
			}
		};
		// One listener serves both grids and uses the parent view to pick the direction of the
		// move.
		OnItemClickListener onItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(parent == gv_mine){
					mineItemClickter.onItemClick(parent, view, position, id);
				}else{
					otherItemClicker.onItemClick(parent, view, position, id);
				}
			}
		};

		gv_mine.setAdapter(mineAdapter);
		gv_other.setAdapter(otherAdapter);
		gv_mine.setOnItemClickListener(onItemClickListener);
		gv_other.setOnItemClickListener(onItemClickListener);
	}
	/**
	 * Fetches the full tag list into the cache; an error code of 0 then builds both grids.
	 */
	private void getTags(final GridView gv_mine, final GridView gv_other) {
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/tags/list"));
		MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				tagListBean = GsonTools.jsonToBean(responceBean.pair.second, TagListBean.class);
				if (tagListBean.getError() == 0) {
					initTags2(gv_mine, gv_other);
				}
			}
		});
	}



	/**
	 * Fetches the linked social accounts and caches the parsed bean even when the error code is
	 * not 0. An error code of 0 renders one icon per account into the connect row through
	 * descString and the image getter. It runs from init, from pull-down and from the Bus
	 * receiver.
	 */
	private void getOtherLoginList() {
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/identities"));
		MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				otherLoginListBean = GsonTools.jsonToBean(responceBean.pair.second, OtherLoginListBean.class);
				if (otherLoginListBean.getError() == 0) {
					TextView tv_connect = (TextView) findViewById(R.id.tv_connect);
					tv_connect.setText(Html.fromHtml(descString(otherLoginListBean.getIdentities()), getImageGetterInstance(), null));
				}
			}
		});
	}

	/**
	 * values[0] is the new number and values[1] the SMS code. On success the decoded token and
	 * number are stored through HelpTools.insertLoginInfo, the holder gets the new profile, the
	 * rows are repainted and the dialog closed. On an error code the server's detail is shown and
	 * the dialog stays open.
	 */
	private void changePhoneNum(final MyDialog dialog, final String... values) {
		List<String> objects = Arrays.asList(values);
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/update_mobile"));
		requestMap.put("mobile_number", objects.get(0));
		requestMap.put("code", objects.get(1));
		MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {

			@Override
			public void onComplate(ResponceBean responceBean) {
				// The local name hides the field; the field still ends up with the new profile
				// because initData reloads it from the holder set just below.
				LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
				if (loginBean.getError() == 0) {
					HelpTools.insertLoginInfo("token", MyHttp.decodeToken(loginBean.getKol().getIssue_token()));
					HelpTools.insertLoginInfo("loginNumber", loginBean.getKol().getMobile_number());
					MyApp.getMg().setLoginBean(loginBean);
					initData();
					dialog.dismiss();
				} else {
					T.showShort(activity, loginBean.getDetail());
				}
			}

			@Override
			public void onFailure(ResponceBean responceBean) {
				super.onFailure(responceBean);
			}
		});
	}

	/**
	 * Requests an IP-based lookup as JSON and writes its "city" value into the given label. A
	 * parse error leaves the label unchanged. A failed request writes the retry text that the
	 * label's click handler recognises, so tapping again retries.
	 */
	public void getLocation(final TextView tvlocation) {
		HashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("iplookup/iplookup.php?format=json"));
		MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				try {
					JSONTokener jsonParser = new JSONTokener(responceBean.pair.second);
					JSONObject jobj = (JSONObject) jsonParser.nextValue();
					// A missing "city" key throws JSONException, caught below, so the label keeps
					// its previous text.
					String city = jobj.getString("city");
					tvlocation.setText(city);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(ResponceBean responceBean) {
				super.onFailure(responceBean);
				tvlocation.setText("定位失败,点击重试");
			}
		}, false);
	}

	/**
	 * Takes ten positional values: 0 email, 1 name, 2 date_of_birthday, 5 app_city, 6 desc, 7
	 * tags, 8 alipay_account, 9 gender. Slots 3 and 4 are not sent. Each caller here passes all
	 * ten; a shorter list would make get throw.
	 */
	private void updateUserInfo(final String... values) {
		List<String> objects = Arrays.asList(values);
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/update_profile"));
		requestMap.put("email", objects.get(0));
		requestMap.put("name", objects.get(1));
		requestMap.put("date_of_birthday", objects.get(2));
		requestMap.put("app_city", objects.get(5));
		requestMap.put("desc", objects.get(6));
		requestMap.put("tags", objects.get(7));
		requestMap.put("alipay_account", objects.get(8));
		requestMap.put("gender", objects.get(9));
		// The progress dialog opened here is closed in both the success and the failure callback.
		progress.createDialog(R.string.progress_postinfo);
		MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(ResponceBean responceBean) {
				progress.close();
				// An error answer keeps the profile in the field.
				LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
				if (loginBean.getError() == 0) {
					final LoginBean.KolEntity kol = loginBean.getKol();
					if (kol != null) {
						// The field, the app-wide holder and Bus listeners all get the same new
						// profile before the rows are repainted directly.
						MineActivity.this.loginBean = loginBean;
						MyApp.getMg().setLoginBean(loginBean);
						Bus.getDefault().post(loginBean);
						tvname.setText(kol.getName());

						if(StringUtils.isEmpty(kol.getApp_city_label())){
							tvlocation.setText("未填写");
							tvlocation.setTextColor(activity.getResources().getColor(R.color.normal));
							tvlocation.getPaint().setFakeBoldText(false);
						}else{
							tvlocation.setTextColor(activity.getResources().getColor(R.color.deep));
							tvlocation.setText(kol.getApp_city_label());
							tvlocation.getPaint().setFakeBoldText(true);
						}
						if(StringUtils.isEmpty(kol.getDesc())){
							tvintro.setText("请填写您的个人简介");
							tvintro.setTextColor(activity.getResources().getColor(R.color.normal));
							tvintro.getPaint().setFakeBoldText(false);
						}else{
							tvintro.setText(kol.getDesc());
							tvintro.setTextColor(activity.getResources().getColor(R.color.deep));
							tvintro.getPaint().setFakeBoldText(true);
						}
						tvphonenum.setText(CommonUtil.formatPhoneString(kol.getMobile_number()));
						// The tag row is plain text here, without HTML: labels a and b build "a /
						// b / ".
						StringBuffer sb = new StringBuffer("");
						for (TagsEntity s : kol.getTags()) {
							sb.append(s.getLabel()).append(" / ");
						}
						// The trailing separator is three characters long, so "a / b / " becomes
						// "a / b".
						if (sb.length() > 1) {
							if (sb.toString().endsWith(" / ")) {
								sb.delete(sb.length() - 3, sb.length());
							}
						}
						tvtag.setText(sb);

						switch (kol.getGender()) {
						case 0:
							tvsex.setText("");
							break;
						case 1:
							tvsex.setText("男");
							break;
						case 2:
							tvsex.setText("女");
							break;

						default:
							break;
						}
					}
				}
			}

			@Override
			public void onFailure(ResponceBean responceBean) {
				super.onFailure(responceBean);
				progress.close();
			}
		});
	}
	/**
	 * Whatever OtherLoginListBean is posted, its content is not used; the accounts are fetched
	 * again and the connect row repainted.
	 */
	@BusReceiver
	public  void onOtherAccountUpdate(OtherLoginListBean bean){
		getOtherLoginList();
	}
	/**
	 * Unregisters from the Bus, ending the registration made in init.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getDefault().unregister(this);
	}
}
