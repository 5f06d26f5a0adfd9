/*
 * Shows a social influence score: getData looks up the device's city by IP and then calls
 * getResult, which posts kol_uuid, that city and the device model to the score endpoint. On a zero
 * error code, showHaveResult fills the score, level, avatar and name and builds a pager of
 * returned campaigns with one dot per page. effectResultBean is the shared state: it is null until
 * the score response is parsed, and the pager, dot row, rank page and share text all read it.
 * Clicks lead to login or article setup, the rank page, a share sheet, or a contact upload that
 * ends on the rank page.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.ContactBean;
import cn.com.prisavel.robineight.bean.EffectResultBean;
import cn.com.prisavel.robineight.bean.OtherLoginListBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.login.LoginActivity;
import cn.com.prisavel.robineight.task.ContactNativeTask;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.EffectResultLayout;
import cn.com.prisavel.robineight.widget.LineSpaceTextView;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * desc : 社交影响力测试结果界面
 */
public class TestEffectResultActivity extends BaseActivity{
    /**
     * Parsed score response, assigned in getResult's success callback; goToRankPage and share
     * check it for null and a zero error before reading kol_value.
     */
    private EffectResultBean effectResultBean;
    private boolean haveResult;
    /**
     * Taken from the launch extras; it goes into the score request, the contact upload, and the
     * login and rank intents.
     */
    private String kol_uuid;
    private LinearLayout ll_haveresult;
    private EffectResultLayout erl;
    private ViewPager vpViewPager;
    private RadioGroup rg_points;
    private TextView rankTextView;
    /**
     * shareText, shareDrawables and platText are parallel arrays read by the same grid position 0
     * to 3, so each index gives one label, icon and ShareSDK platform name; they must stay the
     * same length and order, matching getCount's 4.
     */
    public static final String[] shareText = new String[]{"朋友圈", "微信", "QQ", "QQ空间"};
    public static final int[] shareDrawables = new int[]{R.drawable.login_pengyouquan, R.drawable.login_weixin, R.drawable.login_qq, R.drawable.login_kongjian};
    public static final String[] platText = new String[]{WechatMoments.NAME, Wechat.NAME, QQ.NAME, QZone.NAME};
    private CircleImageView civ_haveresulthead;
    private TextView tv_score;
    private TextView tv_level;
    private CircleImageView sciv_head;
    private TextView tv_name;
    private TextView tv_welcome;
    private TextView tv_info;
    private Button bt_gotoimpore;
    private TextView tv_more;
    private LinearLayout ll_noresult;
    /**
     * One dot per campaign, rebuilt by initPoints; onPageSelected looks up a dot by page index.
     */
    private ArrayList<RadioButton> radioButtons;
    /**
     * Filled from the IP lookup; if the lookup body has no city it stays at its previous value,
     * null on first load, and is sent that way.
     */
    private String city;

    @Override
    protected Object getChildView() {
        return R.layout.activity_test_effect_result;
    }

    @Override
    public String getTitleString() {
        return "社交影响力测试结果";
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Missing extras fall back to an empty kol_uuid and false for haveResult.
        kol_uuid = rootBundle.getString("kol_uuid","");
        haveResult = rootBundle.getBoolean("haveResult",false);
        tv_left.setVisibility(View.VISIBLE);
        ll_all.setBackgroundResource(R.drawable.shape_login);
        setTvRightIcon(R.drawable.icon_share);
        // The right title icon is the share button; onClick sends tv_right to popSharedialog.
        tv_right.setOnClickListener(this);
        ll_haveresult = (LinearLayout) findViewById(R.id.ll_haveresult);
        LinearLayout ll_title= (LinearLayout) findViewById(R.id.ll_title);
        civ_haveresulthead = (CircleImageView) findViewById(R.id.civ_haveresulthead);
        vpViewPager = (ViewPager) findViewById(R.id.vp);
        rankTextView = (TextView) findViewById(R.id.tv_rank);
        tv_score = (TextView) findViewById(R.id.tv_score);
        Button bt_complate= (Button) findViewById(R.id.bt_complate);
        rg_points = (RadioGroup) findViewById(R.id.rg_points);
        erl = (EffectResultLayout) findViewById(R.id.erl);
        findViewById(R.id.civ_imagehead).setVisibility(View.GONE);
        rankTextView.setOnClickListener(this);
        bt_complate.setOnClickListener(this);

        ll_noresult = (LinearLayout) findViewById(R.id.ll_noresult);
        sciv_head = (CircleImageView) findViewById(R.id.sciv_head);
       tv_name = (TextView) findViewById(R.id.tv_name);
       tv_welcome = (TextView) findViewById(R.id.tv_welcome);
       tv_info = (TextView) findViewById(R.id.tv_info);
       bt_gotoimpore = (Button) findViewById(R.id.bt_gotoimpore);
       tv_more = (TextView) findViewById(R.id.tv_more);
       tv_level = (TextView) findViewById(R.id.tv_level);
        tv_more.setOnClickListener(this);
        bt_gotoimpore.setOnClickListener(this);
        // Started last, once every view field is found, because the request callbacks write into
        // those views.
        getData();
    }

    private void showHaveResult() {
        // Switches from the no-result panel to the result panel.
        ll_haveresult.setVisibility(View.VISIBLE);
        ll_noresult.setVisibility(View.GONE);
        // The score is passed less 350, with 650 as the second argument; a score of 700 is passed
        // as 350.
        erl.setResultParam(effectResultBean.getKol_value().getInfluence_score()-350,650);
        tv_score.setText(String.valueOf(effectResultBean.getKol_value().getInfluence_score()));
        tv_level.setText(String.valueOf(effectResultBean.getKol_value().getInfluence_level()));
        MyBitmapUtils.loadImage(activity,civ_haveresulthead,effectResultBean.getKol_value().getAvatar_url(), R.drawable.head_default_normal);
        tv_name.setText(effectResultBean.getKol_value().getName());
        // The pager is built only here because its page count and pages read the campaigns from
        // the score response.
        initViewPager();
    }
    public void initViewPager() {
        vpViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Page count is the campaign list size, so an empty list shows no pages.
                return CommonUtil.getListSize(effectResultBean.getCampaigns());
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's own view is its key, since instantiateItem returns the view it
                // added.
                return view == object;
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager discards so pages are not kept in the container.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View inflate = View.inflate(activity, R.layout.item_homepage, null);
                // Every card opens LoginActivity, whatever campaign it shows.
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity,LoginActivity.class));
                    }
                });
                ImageView ivImageView = (ImageView) inflate.findViewById(R.id.iv);
                ImageView ivinvited = (ImageView) inflate.findViewById(R.id.iv_invited);
                TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
                LineSpaceTextView tvAlias = (LineSpaceTextView) inflate.findViewById(R.id.tv_alias);
                TextView tvBuget = (TextView) inflate.findViewById(R.id.tv_buget);
                TextView tvRemainder = (TextView) inflate.findViewById(R.id.tv_remainder);
                LinearLayout ll_payinfo = (LinearLayout) inflate.findViewById(R.id.ll_payinfo);
                TextView tvPayforonce = (TextView) inflate.findViewById(R.id.tv_payforonce);
                TextView tvEarned = (TextView) inflate.findViewById(R.id.tv_earned);
                LinearLayout ll_earn = (LinearLayout) inflate.findViewById(R.id.ll_earn);
                TextView tvActiontype = (TextView) inflate.findViewById(R.id.tv_actiontype);
                TextView tvActiontype2 = (TextView) inflate.findViewById(R.id.tv_actiontype2);
                TextView tvOver = (TextView) inflate.findViewById(R.id.tv_over);
                TextView tvLast = (TextView) inflate.findViewById(R.id.tv_last);
                ImageView iv_cover = (ImageView) inflate.findViewById(R.id.iv_cover);
                ImageView iv_cover2 = (ImageView) inflate.findViewById(R.id.iv_cover2);
                CampaignListBean.CampaignInviteEntity.CampaignEntity item = effectResultBean.getCampaigns().get(position);
                // Maps the campaign's per-budget type to a label shown twice on the card; any
                // value other than click, post or cpa gets the click label.
                switch (item.getPer_budget_type()) {
                    case "click":
                        tvActiontype.setText("点击");
                        tvActiontype2.setText("点击");
                        break;
                    case "post":
                        tvActiontype.setText("转发");
                        tvActiontype2.setText("转发");
                        break;
                    case "cpa":
                        tvActiontype.setText("效果");
                        tvActiontype2.setText("效果");
                        break;
                    default:
                        tvActiontype.setText("点击");
                        tvActiontype2.setText("点击");
                        break;
                }
                // Titles over 20 characters keep the first 20 plus "...": a 25-character name
                // shows as 23 characters.
                if (item.getName().length() > 20) {
                    tvTitle.setText(item.getName().substring(0, 20) + "...");
                } else {
                    tvTitle.setText(item.getName());
                }
                tvAlias.setText(item.getBrand_name());
                // Brand name always shows and the finished label stays hidden but keeps its space.
                tvAlias.setVisibility(View.VISIBLE);
                tvOver.setVisibility(View.INVISIBLE);
                tvActiontype.setTextColor(Color.parseColor("#fab719"));
                MyBitmapUtils.loadImage(activity, ivImageView, item.getImg_url());
                tvActiontype.setTextColor(Color.parseColor("#fab719"));
                tvLast.setText("剩余");
                iv_cover.setBackgroundColor(activity.getResources().getColor(R.color.cover_transparent));
                // Per-action budget and remaining budget are shown as plain numbers.
                tvBuget.setText(String.valueOf(item.getPer_action_budget()));
                tvRemainder.setText(String.valueOf(item.getRemain_budget()));
                iv_cover2.setVisibility(View.VISIBLE);
                // Pay info shows and the earnings row is hidden, so every card is drawn in one
                // fixed state.
                ll_payinfo.setVisibility(View.VISIBLE);
                ll_earn.setVisibility(View.GONE);
                // The view must be added to the container and returned as the key that
                // isViewFromObject compares.
                container.addView(inflate);
                return inflate;
            }
        });
        // Dots are built before the page listener is attached, so radioButtons exists when
        // onPageSelected first runs.
        initPoints();
        vpViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked dot at the same index as the shown page.
                rg_points.check(radioButtons.get(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void initPoints(){
        // Clears old dots and starts a new list so repeated calls do not pile up buttons.
        rg_points.removeAllViews();
        radioButtons = new ArrayList<>();
        // With zero or one campaign the dot row is hidden but still takes its space.
        if(CommonUtil.getListSize(effectResultBean.getCampaigns())<=1){
            rg_points.setVisibility(View.INVISIBLE);
        }else{
            rg_points.setVisibility(View.VISIBLE);
            for (CampaignListBean.CampaignInviteEntity.CampaignEntity cie:effectResultBean.getCampaigns())
            {
                RadioButton rb = new RadioButton(activity);
                // An empty drawable removes the radio circle; the selector background draws the
                // dot.
                rb.setButtonDrawable(new BitmapDrawable());
                rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_point_selector));
                // Each dot is 6dp square with 3dp on each side, so neighbouring dots sit 12dp
                // apart from center to center.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(6), DensityUtils.dp2px(6));
                layoutParams.setMargins(DensityUtils.dp2px(3),0, DensityUtils.dp2px(3) ,0);
                rb.setLayoutParams(layoutParams);
                radioButtons.add(rb);
                rg_points.addView(rb);
            }
            // First dot starts checked to match page 0.
            if (CommonUtil.getListSize(radioButtons) > 0) {
                rg_points.check(radioButtons.get(0).getId());
            }
        }

    }

    public void getData() {
        // The "[url]" entry holds the address; any other entries are the request parameters, kept
        // in insertion order.
        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("[url]", HelpTools.getUrl("iplookup/iplookup.php?format=json"));
        // This dialog stays open through both requests. It is closed when the lookup fails or in
        // getResult's callbacks.
        progress.createDialog("正在为您计算影响力");
        MyHttp.getInstance(null).get(map, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean res) {
                try {
                    // Reads the body's top-level JSON object and takes its city string.
                    JSONTokener jsonParser = new JSONTokener(res.pair.second);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    city = jsonObject.getString("city");
                    // The score request runs once the city lookup answers; kol_city comes from
                    // this response when it has one.
                    getResult();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed gives no city; the score request goes on
                    // without one.
                    getResult();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean res) {
                super.onFailure(res);
                // A failed lookup makes no score request, so the result panel is never shown.
                progress.close();
            }
        });
    }

    public void getResult() {
        HashMap<String, Object> map = new LinkedHashMap<>();
        // Posts the user id, the looked-up city and the device model to the score endpoint.
        map.put("[url]", HelpTools.getUrl("api/v2/influences/cal_score"));
        map.put("kol_uuid", kol_uuid);
        map.put("kol_city",city);
        map.put("kol_mobile_model", Build.MODEL);
        MyHttp.getInstance(null).post(map, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean res) {
                // The dialog opened in getData closes here whatever the response says.
                progress.close();
                effectResultBean = GsonTools.jsonToBean(res.pair.second,EffectResultBean.class);
                // Only error code 0 shows the result; other codes leave the screen as it was.
                if(effectResultBean.getError()==0){
                    showHaveResult();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean res) {
                super.onFailure(res);
                progress.close();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The base class sees the click first, then this switch handles this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            // Both the import button and the done button take the same login-or-continue path.
            case R.id.bt_gotoimpore:
                  goToLogin();
                break;
            case R.id.tv_rank:
                goToRankPage();
                break;
            case R.id.bt_complate:
               goToLogin();
                break;

            // The more link first asks for permission to read contacts.
            case R.id.tv_more:
                showReadContactDialog();
                break;
            case R.id.tv_right:
                popSharedialog();
                break;
        }
    }

    private void goToLogin() {
        // Not logged in opens LoginActivity with kol_uuid; logged in with article likes already
        // chosen opens HomePage2Activity; otherwise ArticlePreferenceActivity.
        if (MyApp.getMg().getLoginBean() == null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("kol_uuid",kol_uuid);
            activity.startActivity(intent);
        }else if (MyApp.getMg().getLoginBean().getKol().isSelected_like_articles()) {
            activity.startActivity(new Intent(activity, HomePage2Activity.class));
        } else {
            activity.startActivity(new Intent(activity, ArticlePreferenceActivity.class));
        }
    }

    private void popSharedialog() {
        // Bottom sheet with a four-cell grid of share targets.
        final MyDialog myDialog = new MyDialog(activity, R.layout.dialog_share);
        GridView gv= (GridView) myDialog.getView().findViewById(R.id.gv);
        gv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View inflate = View.inflate(activity, R.layout.item_share, null);
                CircleImageView civ = (CircleImageView) inflate.findViewById(R.id.civ);
                TextView tv_platname = (TextView) inflate.findViewById(R.id.tv_platname);
                // Icon, label and platform for a cell all come from the same index into the shared
                // arrays.
                civ.setBackgroundResource(shareDrawables[position]);
                tv_platname.setText(shareText[position]);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is dismissed before share runs, so it does not stay open
                        // behind the share screen.
                        myDialog.dismiss();
                        share(platText[position]);
                    }
                });
                return inflate;
            }
        });
        // Full screen width, 140dp tall, pinned to the bottom; a touch outside closes it.
        myDialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), DensityUtils.dp2px(140));
        myDialog.dg.setCanceledOnTouchOutside(true);
        myDialog.dg.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.dg.getWindow().setWindowAnimations(R.style.umeng_socialize_dialog_animations);
        myDialog.showDialog();
    }

    public void showReadContactDialog() {
        // Asks whether contacts may be read; refusing only closes the dialog.
        final MyDialog myDialog = new MyDialog(activity, R.layout.dialog_uploadcontact);
        View view=myDialog.getView();
        TextView tv_notallow= (TextView) view.findViewById(R.id.tv_notallow);
        TextView tv_allow= (TextView) view.findViewById(R.id.tv_allow);
        tv_notallow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        tv_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // When MyApp holds no contact list, ContactNativeTask reads it first and uploads
                // in its success callback; uploadContacts reads the list from MyApp, not from cs.
                if (MyApp.getMg().getContactBeans() == null) {
                    new ContactNativeTask(activity, new ContactNativeTask.IGetContactSuccess() {
                        @Override
                        public void onGetContactSuccess(List<ContactBean> cs) {
                            uploadContacts();
                        }
                    }).execute();
                } else {

                    uploadContacts();
                }
            }
        });
        // Fixed 270dp by 150dp dialog.
        myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(270), DensityUtils.dp2px(150));
        myDialog.showDialog();
    }
    public void uploadContacts() {
        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("[url]", HelpTools.getUrl("api/v2/influences/bind_contacts"));
        map.put("kol_uuid", kol_uuid);
        // Contacts are sent as one JSON string built with the annotation-based Gson helper.
        map.put("contacts", GsonTools.listToJsonByAnnotation(MyApp.getMg().getContactBeans()));
        progress.createDialog("正在上传通讯录");
        MyHttp.getInstance(null).post(map, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean res) {
                progress.close();
                OtherLoginListBean authListBean = GsonTools.jsonToBean(res.pair.second, OtherLoginListBean.class);
                // A zero error code moves on to the rank page; any other code stays on this
                // screen.
                if (authListBean.getError() == 0) {
                    goToRankPage();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean res) {
                super.onFailure(res);
                progress.close();
            }
        });
    }

    private void goToRankPage() {
        Intent intent = new Intent();
        intent.setClass(activity, EffectRankActivity.class);
        intent.putExtra("kol_uuid",kol_uuid);
        // Score, name and avatar are added only after a successful score load; otherwise the rank
        // page gets only kol_uuid.
        if(effectResultBean!=null && effectResultBean.getError()==0){
            intent.putExtra("influence_score",effectResultBean.getKol_value().getInfluence_score());
            intent.putExtra("name",effectResultBean.getKol_value().getName());
            intent.putExtra("headurl",effectResultBean.getKol_value().getAvatar_url());
        }
        activity.startActivity(intent);
    }

    private void share(String plat) {
        // Nothing to share before a score has loaded.
        if (effectResultBean == null || effectResultBean.getError() != 0) return;
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // An empty platform name leaves OnekeyShare's platform unset.
        if(!StringUtils.isEmpty(plat)){
            oks.setPlatform(plat);
        }
        oks.disableSSOWhenAuthorize();
        // WeChat gets the score line as its text; other platforms use it as the title with a fixed
        // tagline as text. A score of 720 reads "...分数是720分," followed by the level.
        if ("Wechat".equals(plat)) {
            oks.setText("#晒影响力#我的Lumio社交影响力分数是" + effectResultBean.getKol_value().getInfluence_score() +"分,"+effectResultBean.getKol_value().getInfluence_level());
        } else {
            oks.setTitle("#晒影响力#我的Lumio社交影响力分数是" + effectResultBean.getKol_value().getInfluence_score() + "分,"+effectResultBean.getKol_value().getInfluence_level());
            oks.setText("你比想象中更有价值。");
        }
        oks.setImageUrl(effectResultBean.getKol_value().getAvatar_url());
        // Title link and content link both point to the kol_value page for the response's
        // kol_uuid.
        oks.setTitleUrl(HelpTools.getUrl("kol_value?kol_uuid=" + effectResultBean.getKol_value().getKol_uuid()));
        oks.setUrl(HelpTools.getUrl("kol_value?kol_uuid=" + effectResultBean.getKol_value().getKol_uuid()));
        // Site name comes from the app name resource, with a fixed site address.
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://lumio.example/");
        oks.show(this);
    }
}
