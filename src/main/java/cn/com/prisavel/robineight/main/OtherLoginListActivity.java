/*
 * Shows the social accounts bound to the signed-in profile and lets the user unbind one or bind a
 * new one. The list is built from bean, which init first takes from the launch bundle. A pull-down
 * refresh, the unbind PUT or the bind POST can each replace bean when its answer has error 0, and
 * each replacement is followed by initList, which builds a new adapter and click listener. Tapping
 * a row opens a bottom dialog whose single action sends the unbind request for that row's uid.
 * Binding starts in the inherited authorization flow: onComplete receives the platform's user info
 * and posts it, and both the bind and unbind successes also post the new bean on the default Bus.
 */
package cn.com.prisavel.robineight.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.OtherLoginListBean;
import cn.com.prisavel.robineight.common.AuthorizeActivity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mcxiaoke.bus.Bus;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class OtherLoginListActivity extends AuthorizeActivity {

    /**
     * Feeds both the adapter rows and the row-click lookup. It is only ever replaced as a whole,
     * and each replacement is followed by initList, so rows and clicks read the same list.
     */
    private OtherLoginListBean bean;
    /**
     * Indexed by provider in convert: 0 for weibo, 1 for wechat, 2 for qq. The order must stay in
     * step with those branches.
     */
    private int[] drawables = new int[]{R.drawable.login_weibo,R.drawable.login_weixin,R.drawable.login_qq};
    private ListView lvListView;

    /**
     * Only pull-down does any work; pull-up is empty and currentPage is ignored, so this screen
     * never pages.
     */
    protected PullToReflashUtils.PullTask getPullTaks() {

        return new PullToReflashUtils.PullTask() {

            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int currentPage) {


            }

            @Override
            public void pullDown(final PullToRefreshBase pullToRefreshListView, int currentPage) {
                // Every request in these files puts its endpoint under the "[url]" key of the
                // parameter map.
                LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
                requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/identities"));

                MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
                    @Override
                    public void onComplate(IHttpCallBack.ResponceBean responceBean) {

                        // The answer is parsed before any check. A non-zero error leaves bean and
                        // the shown list unchanged.
                        OtherLoginListBean otherLoginListBean = GsonTools.jsonToBean(responceBean.pair.second, OtherLoginListBean.class);
                        if (otherLoginListBean.getError()==0){
                            bean = otherLoginListBean;
                            initList();
                        }

                        // The refresh spinner is stopped after a success, after an error answer
                        // and after a failure alike; without this the header would keep spinning.
                        if (pullToRefreshListView!=null){
                            pullToRefreshListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                        super.onFailure(responceBean);
                        if (pullToRefreshListView!=null){
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                });
            }
        };
    }

    @Override
    protected Object getChildView() {
        return R.layout.activity_other_login_list;
    }

    @Override
    public String getTitleString() {
        return "社交帐号";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The launch bundle must carry "bean": initList below reads bean.getIdentities() at once,
        // and no fetch runs before it.
        bean = (OtherLoginListBean) rootBundle.get("bean");

        PullToRefreshListView prsv = (PullToRefreshListView) findViewById(R.id.prsv);
        lvListView = prsv.getRefreshableView();
        // This only registers the pull callbacks; the first rows come from the bundle, not from a
        // pull.
        new PullToReflashUtils(activity,prsv,getPullTaks());

        initList();
    }

    private void initList(){


        // Each call builds a new adapter over the current bean rather than updating the old one.
        lvListView.setAdapter(new CommonAdapter<OtherLoginListBean.OtherLoginBean>(activity,bean.getIdentities(),R.layout.item_otherlogin) {
            @Override
            public void convert(ViewHolder helper, OtherLoginListBean.OtherLoginBean item, int position) {
                ImageView iv_icon = (ImageView) helper.getView(R.id.iv_icon);
                ImageView civ_headimage = (ImageView) helper.getView(R.id.civ_headimage);
                TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                TextView tv_account = (TextView) helper.getView(R.id.tv_account);
                MyBitmapUtils.loadImage(activity, civ_headimage, item.getAvatar_url(), R.drawable.head_default_normal);
                tv_name.setText(item.getName());
                tv_account.setText(item.getUid());
                if (item.getProvider().equals("wechat")) {
                    iv_icon.setBackgroundResource(drawables[1]);
                    tv_account.setText("微信");
                } else if (item.getProvider().equals("weibo")) {
                    iv_icon.setBackgroundResource(drawables[0]);
                    tv_account.setText("新浪微博");
                } else if (item.getProvider().equals("qq")) {
                    iv_icon.setBackgroundResource(drawables[2]);
                    tv_account.setText("QQ");
                }
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // positions are shifted by one by the pull-to-refresh header
                showPopWindow(bean.getIdentities().get(position-1).getUid());
            }
        });
    }

    /**
     * Builds a one-item dialog in code: a vertical layout holding a 300 by 50 dp text button. The
     * uid is captured by the click listener, which dismisses the dialog before sending the unbind
     * request.
     */
    private void showPopWindow(final String uid) {

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.light_gray));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(300), DensityUtils.dp2px(50));
        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setText("解除绑定");
        textView.setTag(1);
        linearLayout.addView(textView, layoutParams);
        final MyDialog myDialog = new MyDialog(activity, linearLayout);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myDialog.dismiss();
                unbindOtherLoginAccount(uid);
            }
        };

        textView.setOnClickListener(onClickListener);

        // Touching outside closes the dialog without sending anything; the dialog sits at the
        // bottom of the window with the named animation style.
        myDialog.dg.setCanceledOnTouchOutside(true);
        myDialog.dg.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.dg.getWindow().setWindowAnimations(R.style.umeng_socialize_dialog_animations);

        myDialog.showDialog();
    }

    /**
     * Sends a PUT with the uid and keeps a progress dialog open until either callback closes it.
     * The reply is parsed as the full identity list, so on success it replaces bean as a whole
     * instead of removing one row locally.
     */
    private void unbindOtherLoginAccount(String uid) {

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/identity_unbind"));

        requestMap.put("uid", uid);

        progress.createDialog(R.string.progress_postinfo);
        MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                progress.close();
                // This local name hides the field, which is why the field is set through
                // OtherLoginListActivity.this below.
                OtherLoginListBean bean = GsonTools.jsonToBean(responceBean.pair.second, OtherLoginListBean.class);
                if (bean.getError()==0){

                    T.showShort(activity,"解绑成功");

                    OtherLoginListActivity.this.bean = bean;
                    initList();

                    // Subscribers on the default Bus receive the updated identity list.
                    Bus.getDefault().post(bean);
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                progress.close();
            }
        });
    }

    /**
     * Only ACTION_USER_INFOR sends a bind request. Every other action only reaches the superclass
     * handler.
     */
    @Override
    public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
        super.onComplete(platform, action, res);

        if (action == Platform.ACTION_USER_INFOR) {
            // Token, icon, id and name are read from the platform's stored record before the
            // Runnable is posted, and captured as finals for it.
            PlatformDb platDB = platform.getDb();

            final String token = platDB.getToken();
            platDB.getUserGender();
            final String userIcon = platDB.getUserIcon();
            final String userId = platDB.getUserId();
            final String userName = platDB.getUserName();
            // The progress dialog and the list rebuild are UI work, so the whole request is run on
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
                    requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/identity_bind"));

                    // provider is a field inherited from AuthorizeActivity, not read from
                    // platform.
                    requestMap.put("provider", provider);
                    requestMap.put("uid", userId);
                    requestMap.put("token", token);
                    requestMap.put("name", userName);
                    requestMap.put("url", "");
                    requestMap.put("avatar_url", userIcon);
                    requestMap.put("desc", res.get("description"));
                    // Besides the picked fields, the whole raw user-info map is sent as JSON.
                    requestMap.put("serial_params", GsonTools.mapToJson(res));

                    // Extra fields depend on the platform name. Weibo adds counts, creation time
                    // and the verified flag. WeChat replaces uid with the openid from res and
                    // sends unionid as text, so a missing unionid is sent as "null" because
                    // String.valueOf turns a null Object into that word.
                    if ("SinaWeibo".equals(platform.getName())) {
                        requestMap.put("followers_count", res.get("followers_count"));
                        requestMap.put("statuses_count", res.get("statuses_count"));
                        requestMap.put("registered_at", res.get("created_at"));
                        requestMap.put("verified", String.valueOf(res.get("verified")));
                    }else if ("Wechat".equals(platform.getName())){
                        requestMap.put("uid",res.get("openid"));
                        requestMap.put("unionid",String.valueOf(res.get("unionid")));
                    }

                    progress.createDialog(R.string.progress_postinfo);
                    MyHttp.getInstance(null).post(requestMap, new DefaultHttpCallBack(null) {
                        @Override
                        public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                            if (progress != null) {
                                progress.close();
                            }


                            OtherLoginListBean otherLoginListBean = GsonTools.jsonToBean(responceBean.pair.second, OtherLoginListBean.class);
                            if (otherLoginListBean.getError()==0){
                                // Here the Bus post comes before the field update and list
                                // rebuild; the unbind path posts after them.
                                Bus.getDefault().post(otherLoginListBean);
                                bean = otherLoginListBean;
                                initList();
                            }

                        }

                        @Override
                        public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                            super.onFailure(responceBean);
                            if (progress != null) {
                                progress.close();
                            }
                        }
                    });
                }
            });
        }

    }
}
