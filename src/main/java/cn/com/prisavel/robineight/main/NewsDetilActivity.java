/*
 * Shows an article in a web view and lets the user like, collect and share it, each action
 * reported to the article-actions endpoint. The "bean" extra is either an article list entity,
 * which triggers a "look" report whose response supplies the action entity, or an action entity
 * used directly. Each successful response replaces articleActionEntity and sets the three icons'
 * selected state from its like, collect and forward flags, so the icons follow the server. Sharing
 * goes through ShareSDK's one-key share, and onStart treats the later return to the screen as a
 * finished share and reports a forward action.
 */
package cn.com.prisavel.robineight.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleDetilBean;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.database.ArticleDbUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.com.prisavel.robineight.widget.WebViewPage;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mcxiaoke.bus.Bus;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class NewsDetilActivity extends BaseActivity{
	private WebViewPage webViewPage;
	private ImageView iv_zan;
	private ImageView iv_collect;
	private ImageView iv_share;
	private ArticleListBean.ArticleEntity articleEntity;
	private ArticleDetilBean.ArticleActionEntity articleActionEntity;
	private boolean shareCancle;
	/**
	 * Set whenever share() starts, for any platform, and checked by onStart when the screen is
	 * shown again.
	 */
	private boolean sharedByWechat;
	private final String ACTION_FOWARD = "forward";
	private final String ACTION_COLLECT = "collect";
	private final String ACTION_LIKE = "like";
	private TextView tv_num_zan;
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs when the screen becomes visible again after the share UI or target app; any
		// return after share() started passes this check unless shareCancle is true.
		if(sharedByWechat&&!shareCancle){
			T.showShort(this, "分享成功");
			sharedByWechat=false;
			shareCancle=false;
			
			shareSuccess();
		}
	};
	
	
	@Override
	protected Object getChildView() {
		return R.layout.activity_new_detil;
	}

	@Override
	public String getTitleString() {
		return null;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Hides the base title bar; this layout has its own back and share buttons, handled in
		// onClick.
		fl_title.setVisibility(View.GONE);

		RelativeLayout rl_left2=(RelativeLayout) findViewById(R.id.rl_left2);
		RelativeLayout rl_right2=(RelativeLayout) findViewById(R.id.rl_right2);
		TextView iv_right=(TextView) findViewById(R.id.iv_right);
		Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_share);
		// setCompoundDrawables needs bounds, so the share icon is sized to 15 dp.
		drawable.setBounds(0,0,DensityUtils.dp2px(15),DensityUtils.dp2px(15));
		iv_right.setCompoundDrawables(null,null,drawable,null);

		rl_left2.setOnClickListener(this);
		rl_right2.setOnClickListener(this);
		
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		tv_num_zan = (TextView) findViewById(R.id.tv_num_zan);

		iv_zan.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		webViewPage = (WebViewPage) findViewById(R.id.webViewPage);
		Serializable serializable = rootBundle.getSerializable("bean");

		// A list entity is reported as read first and its icons stay unselected until that
		// response arrives; any other value is cast to an action entity.
		if(serializable  instanceof ArticleListBean.ArticleEntity){
			articleEntity = (ArticleListBean.ArticleEntity) serializable;
			postReadNews(articleEntity);
			webViewPage.startLoadView(articleEntity.getArticle_url(),true,"");
		}else{
			articleActionEntity = (ArticleDetilBean.ArticleActionEntity) serializable;
			webViewPage.startLoadView(articleActionEntity.getArticle_url(),true,"");
			setupView(articleActionEntity.isLike(),articleActionEntity.isCollect(),articleActionEntity.isForward());
		}
	}

	/**
	 * Does nothing while article is null, which is the case when opened from a list until the look
	 * response arrives. On success it replaces the entity and icons, and posts the response on the
	 * bus only when the returned state is not collected.
	 */
	private void postNewsAction(ArticleDetilBean.ArticleActionEntity article, String action) {
		if(article != null){
			LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
			requestMap.put("[url]", HelpTools.getUrl("api/v2/article_actions/"+article.getId()+"/action"));
			requestMap.put("action",action);
			requestMap.put("id",article.getId());
			MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
				@Override
				public void onComplate(IHttpCallBack.ResponceBean responceBean) {
					ArticleDetilBean articleDetilBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleDetilBean.class);
					if(articleDetilBean.getError() == 0){
						articleActionEntity = articleDetilBean.getArticle_action();
						setupView(articleDetilBean.getArticle_action().isLike(),articleDetilBean.getArticle_action().isCollect(),articleDetilBean.getArticle_action().isForward());
						if(!articleDetilBean.getArticle_action().isCollect()){
							Bus.getDefault().post(articleDetilBean);
						}
					}
				};
			});
		}
	}

	private void setupView(boolean like,boolean collect,boolean forward){
		iv_zan.setSelected(like);
		iv_collect.setSelected(collect);
		iv_share.setSelected(forward);
	}

	/**
	 * Sends the article's fields with action "look"; on success it stores the action entity, sets
	 * the icons, records the article as read in the local database and posts the list entity on
	 * the bus.
	 */
	private void postReadNews(final ArticleListBean.ArticleEntity article){
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v2/articles/action"));
		requestMap.put("action", "look");
		requestMap.put("article_id",article.getArticle_id());
		requestMap.put("article_title",article.getArticle_title());
		requestMap.put("article_url",article.getArticle_url());
		requestMap.put("article_avatar_url",article.getArticle_avatar_url());
		requestMap.put("article_author",article.getArticle_author());
		MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(IHttpCallBack.ResponceBean responceBean) {
				ArticleDetilBean articleDetilBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleDetilBean.class);
				if(articleDetilBean.getError() == 0){
					articleActionEntity = articleDetilBean.getArticle_action();
					ArticleDetilBean.ArticleActionEntity article_action = articleDetilBean.getArticle_action();
					setupView(article_action.isLike(),article_action.isCollect(),article_action.isForward());
					ArticleDbUtil.newInstance().readArticle(articleEntity);
					Bus.getDefault().post(articleEntity);
				}
			};
		});

	}

	private void popSharedialog() {
		final MyDialog myDialog = new MyDialog(activity, R.layout.dialog_share);
		View view = myDialog.getView();

		GridView gv=(GridView) view.findViewById(R.id.gv);
		// The grid always has four cells, each reading position from TestEffectResultActivity's
		// shareDrawables, shareText and platText arrays, which therefore need at least four
		// entries.
		gv.setAdapter(new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new cell view is inflated on every call; convertView is not reused.
				View inflate = View.inflate(activity, R.layout.item_share, null);
				CircleImageView civ= (CircleImageView) inflate.findViewById(R.id.civ);
				TextView tv_platname = (TextView) inflate.findViewById(R.id.tv_platname);
				civ.setBackgroundResource(TestEffectResultActivity.shareDrawables[position]);
				tv_platname.setText(TestEffectResultActivity.shareText[position]);
				inflate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						share(TestEffectResultActivity.platText[position]);
					}
				});
				return inflate;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public int getCount() {
				return 4;
			}
		});

		// The dialog spans the screen width, is 140 dp tall and sits at the bottom.
		myDialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this),DensityUtils.dp2px(140));
		myDialog.dg.setCanceledOnTouchOutside(true);
		Window window = myDialog.dg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.umeng_socialize_dialog_animations);
		myDialog.showDialog();
	}

	private void share(String platform) {
		// Null until postReadNews answers, unless the action entity was passed in: nothing to share yet.
		if (articleActionEntity == null) return;
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// Set before the share UI opens so onStart can report the forward when the user comes
		// back.
		sharedByWechat = true;
		oks.setPlatform(platform);

		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		ArticleDetilBean.ArticleActionEntity data = articleActionEntity;
		// title标题，微信使用text字段
		if(!"Wechat".equals(platform)){
			oks.setTitle(data.getArticle_title());
		}else{
			oks.setText(data.getArticle_title());
		}
		// titleUrl是标题的网络链接
		oks.setTitleUrl(data.getShare_url());
		oks.setImageUrl(data.getArticle_avatar_url());
		oks.setUrl(data.getShare_url());
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share-site.example/");
		// 启动分享GUI
		oks.show(this);

	}

	private void shareSuccess(){
		// Reports against the current action entity, so the share is only counted once one has
		// been loaded.
		postNewsAction(articleActionEntity,ACTION_FOWARD);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_left2:
				onBackPressed();
				break;
			case R.id.rl_right2:
				popSharedialog();
				break;
			case R.id.iv_zan:
				// The icon is toggled at once for feedback; a successful response then resets it
				// from the server state, and with no action entity no request is sent and the
				// toggle stays.
				iv_zan.setSelected(!iv_zan.isSelected());
				postNewsAction(articleActionEntity,ACTION_LIKE);
				break;
			case R.id.iv_collect:
				iv_collect.setSelected(!iv_collect.isSelected());
				postNewsAction(articleActionEntity,ACTION_COLLECT);
				break;
			case R.id.iv_share:
				popSharedialog();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the web view's resources after the base teardown.
		webViewPage.onDestroy();
	}
}
