package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignInviteBean;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.MsgListBean;
import cn.com.prisavel.robineight.bean.PushBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.LineSpaceTextView;
import cn.com.prisavel.robineight.widget.MyDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Home screen listing campaign invites. It offers a status filter dialog, pull-down reload and
 * pull-up paging, a left sliding menu, a per-minute countdown of each campaign's remaining time,
 * and unread-message and income counts delivered through Bus.
 */
public class HomePageActivity_feiqi extends BaseActivity {
    private LinearLayoutManager mLayoutManager;
    private PullToRefreshScrollView prsv;
    private CampaignListBean bean;
    private ProgressBar pb;
    private SlidingMenu menu;  // 侧滑菜单
    private TextView tv_count_msg;
    private SwipeMenuListView list;
    private List<CampaignListBean.CampaignInviteEntity> inviteEntityList;
    CommonAdapter<CampaignListBean.CampaignInviteEntity> adapter;
    private TextView tv_income;
    private CircleImageView cir_head;
    private int[] drawables = {R.drawable.red, R.drawable.invite, R.drawable.new1, R.drawable.sprint};
    private MyDialog myDialog;

    private int currentFilter = 0;//当前选中状态
    private String[] filterStringArray = {"all", "running", "approved", "verifying", "completed", "missed"};
    private String[] filterString = {"全部", "新任务", "进行中", "待审核", "已完成", "已错失"};
    private RadioButton rb;//过滤框
    private int currentPage = 1;//当前页面
    private LinearLayout ll_msg;

    // 每分钟把各活动剩余时间（天、时、分）减一分钟并刷新列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Becomes true if any campaign still has at least one minute left after this
                    // tick, which keeps the countdown going.
                    boolean isNeedCountTime = false;
                    for (int index = 0; index < inviteEntityList.size(); index++) {
                        CampaignListBean.CampaignInviteEntity.CampaignEntity campaign = inviteEntityList.get(index).getCampaign();
                        List<Integer> interval_time = campaign.getInterval_time();
                        // Campaigns with an empty interval list are left untouched and do not keep
                        // the countdown alive.
                        if (CommonUtil.getListSize(interval_time) > 0) {
                            // interval_time holds days, hours and minutes in that order. It is
                            // flattened to total minutes minus one, e.g. [1, 2, 30] gives 1440 +
                            // 120 + 30 - 1 = 1589.
                            int i = interval_time.get(0) * 24 * 60 + interval_time.get(1) * 60;
                            long time = interval_time.get(2) + i - 1;
                            if (time >= 1) {
                                isNeedCountTime = true;
                                int day = 1440;
                                int hour = 60;
                                List<Integer> integers = new ArrayList<>();
                                // Split back into days, hours and minutes, e.g. 1589 gives 1589 /
                                // 1440 = 1 day, 149 / 60 = 2 hours and 149 % 60 = 29 minutes, so
                                // the list becomes [1, 2, 29].
                                integers.add((int) (time / day));
                                integers.add((int) (time % day / hour));
                                integers.add((int) (time % day % hour));
                                campaign.setInterval_time(integers);
                            } else {
                                List<Integer> integers = new ArrayList<>();
                                integers.add(0);
                                integers.add(0);
                                integers.add(0);
                                campaign.setInterval_time(integers);
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        adapter.notifyDataSetInvalidated();
                    }
                    // The next tick is scheduled only while something is still counting, so the
                    // timer stops once every campaign is at zero.
                    if (isNeedCountTime) {
                        handler.sendEmptyMessageDelayed(1, 60000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected Object getChildView() {
        return R.layout.homepage;
    }

    @Override
    public String getTitleString() {
        // Besides returning the title, this makes the centre title bold as a side effect.
        tv_center.getPaint().setFakeBoldText(true);
        return "Robin8";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        // The swipe-back gesture is turned off here. The sliding menu's full-screen touch mode
        // also reacts to horizontal swipes.
        swipeBackLayout.setEnableGesture(false);
        prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
        ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
        ll_all.setBackgroundResource(R.drawable.shape_login);
        PullToReflashUtils pullToReflashUtils = new PullToReflashUtils(activity, prsv,
                new PullToReflashUtils.PullTask() {
                    @Override
                    public void pullUp(
                            PullToRefreshBase pullToRefreshListView,
                            int reflashTime) {
                        // Moves to the next page first. If that passes the server's total_pages,
                        // it steps back and only ends the refresh animation, e.g. with total_pages
                        // 3, page 4 is rejected and the page stays at 3. Before the first response
                        // (bean null) it always loads, and until a first page has come in it asks
                        // for page 1.
                        currentPage = inviteEntityList == null ? 1 : currentPage + 1;
                        if (bean != null && bean.getTotal_pages() < currentPage) {
                            currentPage--;
                            T.showShort(activity, "已经到底了");
                            pullToRefreshListView.onRefreshComplete();
                        } else {
                            getActivityTasks();
                        }
                    }

                    @Override
                    public void pullDown(
                            PullToRefreshBase pullToRefreshListView,
                            int reflashTime) {
                        // Page 1 makes the response replace the list rather than append to it.
                        currentPage = 1;
                        getActivityTasks();
                    }
                });
        pullToReflashUtils.setMode(PullToRefreshBase.Mode.BOTH);
        tv_count_msg = (TextView) findViewById(R.id.tv_count_msg);
        pb = (ProgressBar) findViewById(R.id.pb);
		tv_income = (TextView) findViewById(R.id.tv_income);
		LinearLayout ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		ll_msg.setOnClickListener(this);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_task);
        // setCompoundDrawables draws a drawable only with explicit bounds, so the icon is sized to
        // 21dp square here.
        drawable.setBounds(0, 0, DensityUtils.dp2px(21), DensityUtils.dp2px(21));
        tv_right.setCompoundDrawables(null, null, drawable, null);
        tv_right.setOnClickListener(this);
        findViewById(R.id.ll_search).setVisibility(View.GONE);
		cir_head = (CircleImageView)findViewById(R.id.civ_imagehead);
		cir_head.setVisibility(View.VISIBLE);
		LoginBean loginBean = MyApp.getMg().getLoginBean();
		if (loginBean != null && loginBean.getKol() != null){
			MyBitmapUtils.loadImage(activity,cir_head,loginBean.getKol().getAvatar_url(), R.drawable.head_default_titlebar);
		}else {
			MyBitmapUtils.loadImage(activity,cir_head,"", R.drawable.head_default_titlebar);
		}
        initSlidingMenu();
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.isMenuShowing()) {
                    menu.showContent();
                } else {
                    menu.showMenu();
                }
            }
        });

        //网络请求数据
        getActivityTasks();
    }

    private void initSlidingMenu() {

        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The content keeps 51dp visible at the right edge when the menu is fully open.
        menu.setBehindOffset(DensityUtils.dp2px(51));
        menu.setFadeEnabled(false);//是否渐变
        menu.setBehindScrollScale(0.25f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.slidingmenu);
        menu.setBackgroundImage(R.drawable.shape_login);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // onMsgRead in this activity receives this event type. Every opening of the menu
                // therefore lowers the unread count by one while it is above zero.
                Bus.getDefault().post(new MsgListBean.MsgBean());
            }
        });
        menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {

                // The content shrinks from 1.0 to 0.7 as the menu opens, pivoting on the left edge
                // at mid-height. Its alpha goes from 1.0 to 0.65.
                float scale = (float) (1 - .3 * percentOpen);

                canvas.scale(scale, scale, 0, canvas.getHeight() / 2); // 水平向右缩放

                ViewHelper.setAlpha(ll_all, (float) (1-.35*percentOpen));

            }
        });

        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows from 0.7 to 1.0 and slides from a quarter width off to the left
                // to 0, e.g. at percentOpen 0.5 the scale is 0.85 and the shift is -width/8.
                // ll_all alpha runs from 0.65 to 1.0.
                float scale = (float) (.7 + .3 * percentOpen);
                canvas.translate(-canvas.getWidth() / 4 + (canvas.getWidth()
                        * percentOpen) / 4, 0);
                canvas.scale(scale, scale, canvas.getWidth(), canvas
                        .getHeight() / 2); // 水平向右缩放
                ViewHelper.setAlpha(ll_all, (float) (.65+.35*percentOpen));
            }
        });
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    public void initList() {
        //ll_msg 是未读消息的条目
		ll_msg.setVisibility(View.GONE);
        list = (SwipeMenuListView) findViewById(android.R.id.list);
        SwipeMenuCreator creator = generatorMenuCreater();
        // An empty drawable with a 10dp divider height leaves a blank 10dp gap between rows.
        list.setDivider(new BitmapDrawable());
        list.setDividerHeight(DensityUtils.dp2px(10));
        list.setMenuCreator(creator);
        adapter = new CommonAdapter<CampaignListBean.CampaignInviteEntity>(activity, inviteEntityList, R.layout.item_homepage) {

            // Maps the campaign status to a display state. 2 means taken (executed or settled) and
            // 1 is every other case, including a null status.
            private int judgeActivityStatues(CampaignListBean.CampaignInviteEntity item) {
                int status = 1;
                if (item.getCampaign().getStatus() != null) {
                    switch (item.getCampaign().getStatus()) {
                        case "pending":
                            status = 1;
                            break;
                        case "agreed":
                            status = 1;
                            break;
                        case "rejected":
                            status = 1;
                            break;
                        case "executing":
                            status = 1;
                            break;
                        //已抢完
                        case "executed":
                            status = 2;
                            break;
                        //已结算
                        case "settled":
                            status = 2;
                            break;
                        default:
                            status = 1;
                            break;
                    }
                }
                return status;
            }

            //0待接活; 1活动详情
            private int judgeEnterActivity(CampaignListBean.CampaignInviteEntity item) {
                int status = 0;
                switch (item.getStatus()) {
                    case "pending":
                        status = 0;
                        break;
                    case "running":
                        status = 0;
                        break;
                    case "approved":
                        status = 1;
                        break;
                    //任务驳回
                    case "rejected":
                        status = 1;
                        break;
                    //已完成
                    case "finished":
                        status = 1;
                        break;
                    //已结算
                    case "settled":
                        status = 1;
                        break;
                    case "missed":
                        status = 0;
                        break;
                    default:
                        status = 0;
                        break;
                }
                return status;
            }

            @Override
            public void convert(final ViewHolder helper, final CampaignListBean.CampaignInviteEntity item, final int position) {
                final ImageView ivImageView = helper.getView(R.id.iv);
                ImageView invitedImageView = helper.getView(R.id.iv_invited);
                TextView titleTextView = helper.getView(R.id.tv_title);
                LineSpaceTextView aliasTextView = helper.getView(R.id.tv_alias);
                TextView bugetTextView = helper.getView(R.id.tv_buget);
                TextView remainderTextView = helper.getView(R.id.tv_remainder);
                LinearLayout payinfoLinearLayout = helper.getView(R.id.ll_payinfo);
                TextView payforonceTextView = helper.getView(R.id.tv_payforonce);
                TextView earnedTextView = helper.getView(R.id.tv_earned);
                LinearLayout earnLinearLayout = helper.getView(R.id.ll_earn);
                TextView tv_actiontype = helper.getView(R.id.tv_actiontype);
                TextView tv_actiontype2 = helper.getView(R.id.tv_actiontype2);
                TextView tv_over = helper.getView(R.id.tv_over);
                TextView tv_last = helper.getView(R.id.tv_last);
                ImageView iv_cover = helper.getView(R.id.iv_cover);
                ImageView iv_cover2 = helper.getView(R.id.iv_cover2);
                //设置广告类型
                switch (item.getCampaign().getPer_budget_type()) {
                    case "click":
                        tv_actiontype.setText("点击");
                        tv_actiontype2.setText("点击");

                        break;
                    case "post":
                        tv_actiontype.setText("转发");
                        tv_actiontype2.setText("转发");

                        break;
                    case "cpa":
                        tv_actiontype.setText("效果");
                        tv_actiontype2.setText("效果");
                        break;
                    default:
                        tv_actiontype.setText("点击");
                        tv_actiontype2.setText("点击");
                        break;
                }
                titleTextView.setText(item.getCampaign().getName());
                aliasTextView.setText(item.getCampaign().getBrand_name());
                aliasTextView.setVisibility(View.VISIBLE);
                tv_over.setVisibility(View.INVISIBLE);
                tv_actiontype.setTextColor(Color.parseColor("#fab719"));

                // The view's tag holds the URL of the image last loaded into it. A reused row with
                // the same URL skips reloading, and a failed load clears the tag so the next bind
                // retries. getImg_url must be non-null.
                if (!item.getCampaign().getImg_url().equals(ivImageView.getTag())) {
                    ivImageView.setImageDrawable(new BitmapDrawable());
                    MyBitmapUtils.loadImage(activity, ivImageView, item.getCampaign().getImg_url(), new IImageLoadder.LoadImageListener() {
                        @Override

                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, Object o) {
                            ivImageView.setTag("");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            ivImageView.setTag(item.getCampaign().getImg_url());
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                if (!StringUtils.isEmpty(item.getTag())) {
                    invitedImageView.setVisibility(View.VISIBLE);
                    // The badge drawables follow the order of drawables: red, invite, new, sprint.
                    // Any other non-empty tag hides the badge.
                    switch (item.getTag()) {
                        case "red":
                            invitedImageView.setBackgroundResource(drawables[0]);

                            break;
                        case "invite":
                            invitedImageView.setBackgroundResource(drawables[1]);
                            break;
                        case "new":
                            invitedImageView.setBackgroundResource(drawables[2]);
                            break;
                        case "sprint":
                            invitedImageView.setBackgroundResource(drawables[3]);
                            break;
                        default:
                            invitedImageView.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    invitedImageView.setVisibility(View.GONE);
                }
                int activitStatus = judgeActivityStatues(item);
                if (activitStatus == 1) {
                    tv_actiontype.setTextColor(Color.parseColor("#fab719"));
                    tv_last.setText("剩余");
                    iv_cover.setBackgroundColor(activity.getResources().getColor(R.color.cover_transparent));
                    bugetTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    remainderTextView.setText(String.valueOf(item.getCampaign().getRemain_budget()));

                } else if (activitStatus == 2) {
                    iv_cover.setBackgroundColor(activity.getResources().getColor(R.color.cover_transparent_deep));
                    aliasTextView.setVisibility(View.VISIBLE);
                    tv_actiontype.setTextColor(Color.parseColor("#d2d2d4"));
                    tv_last.setText("已抢完");
                    tv_over.setVisibility(View.VISIBLE);

                    earnLinearLayout.setVisibility(View.GONE);
                    payinfoLinearLayout.setVisibility(View.VISIBLE);
                    bugetTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    remainderTextView.setText(String.valueOf(item.getCampaign().getTake_budget()));


                }
                // This runs after the status block, so its settings for earnLinearLayout and
                // payinfoLinearLayout override the ones made for status 2.
                if (judgeEnterActivity(item) == 1) {
                    //进入活动详情

                    iv_cover2.setVisibility(View.GONE);
                    earnLinearLayout.setVisibility(View.VISIBLE);
                    payinfoLinearLayout.setVisibility(View.GONE);
                    payforonceTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    earnedTextView.setText(String.valueOf(item.getEarn_money()));
                } else {
                    //进入确认邀请码
                    iv_cover2.setVisibility(View.VISIBLE);
                    payinfoLinearLayout.setVisibility(View.VISIBLE);
                    earnLinearLayout.setVisibility(View.GONE);
                }

            }

        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view, int position, long id) {

                Intent intent = new Intent(activity, MarketingDetilActivity3.class);
                Bundle bundle = new Bundle();
                // The position indexes inviteEntityList directly.
                bundle.putSerializable("bean", inviteEntityList.get(position));
                activity.startActivity(intent.putExtras(bundle));

            }
        });
        CommonUtil.messureHeightForListview(list);

        prsv.getRefreshableView().smoothScrollTo(0, 0);
    }

    private void judgeMsgItemVisiable(CampaignListBean.MsgStatusbean bean) {
        if (StringUtils.isEmpty(bean.getUnread_message_count())) {
			ll_msg.setVisibility(View.GONE);
        } else {
            // Integer.valueOf throws NumberFormatException on a non-numeric count.
            // onMsgCountUpdate catches it.
            if (Integer.valueOf(bean.getUnread_message_count()) > 0) {
                ll_msg.setVisibility(View.VISIBLE);
            } else {
                ll_msg.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    private SwipeMenuCreator generatorMenuCreater() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
            }
        };
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_msg:

                Intent intent = new Intent(activity, MsgActivity.class);
                intent.putExtra("unread", 1);
                activity.startActivity(intent);
                break;
            case R.id.tv_right:
                showDialog();

                break;

            default:
                break;
        }
    }

    private void showDialog() {

        myDialog = new MyDialog(activity, R.layout.dialog_filter);
        myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        final View view = myDialog.getView();
        final RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        final ArrayList<RadioButton> radioButtons = new ArrayList<>();
        RadioButton rb0 = (RadioButton) view.findViewById(R.id.rb0);
        RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) view.findViewById(R.id.rb3);
        RadioButton rb4 = (RadioButton) view.findViewById(R.id.rb4);
        RadioButton rb5 = (RadioButton) view.findViewById(R.id.rb5);
        radioButtons.add(rb0);
        radioButtons.add(rb1);
        radioButtons.add(rb2);
        radioButtons.add(rb3);
        radioButtons.add(rb4);
        radioButtons.add(rb5);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        };
        rb0.setOnClickListener(onClickListener);
        rb1.setOnClickListener(onClickListener);
        rb2.setOnClickListener(onClickListener);
        rb3.setOnClickListener(onClickListener);
        rb4.setOnClickListener(onClickListener);
        rb5.setOnClickListener(onClickListener);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // True when the user picks the filter that is already active. That case only
                // re-bolds the button and does not reload.
                boolean clickItSelf = false;//是否是自己点自己
                if (rb != null) {
                    rb = (RadioButton) rg.findViewById(checkedId);
                    TextPaint tp = rb.getPaint();
                    tp.setFakeBoldText(false);
                }
                rb = (RadioButton) rg.findViewById(checkedId);
                TextPaint tp = rb.getPaint();
                tp.setFakeBoldText(true);
                // rb0 to rb5 correspond by index to filterStringArray, filterString and
                // currentFilter.
                switch (checkedId) {
                    case R.id.rb0:
                        if (currentFilter == 0) {
                            clickItSelf = true;
                        }
                        currentFilter = 0;
                        break;
                    case R.id.rb1:
                        if (currentFilter == 1) {
                            clickItSelf = true;
                        }

                        currentFilter = 1;

                        break;
                    case R.id.rb2:
                        if (currentFilter == 2) {
                            clickItSelf = true;
                        }

                        currentFilter = 2;
                        break;
                    case R.id.rb3:
                        if (currentFilter == 3) {
                            clickItSelf = true;
                        }

                        currentFilter = 3;
                        break;
                    case R.id.rb4:
                        if (currentFilter == 4) {
                            clickItSelf = true;
                        }

                        currentFilter = 4;
                        break;
                    case R.id.rb5:
                        if (currentFilter == 5) {
                            clickItSelf = true;
                        }

                        currentFilter = 5;
                        break;
                    default:
                        break;
                }
                if (!clickItSelf) {
                    tv_center.setText(filterString[currentFilter]);
                    currentPage = 1;
                    getActivityTasks();
                }
            }
        });
        // Checking the current filter on a fresh dialog fires the listener once. Since it matches
        // currentFilter, it only bolds that button and triggers no request.
        rg.check(radioButtons.get(currentFilter).getId());
        myDialog.showDialog();
    }
    //解析活动数据

    private void getActivityTasks() {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        // The "[url]" entry carries the endpoint. The remaining entries are the status filter, the
        // 1-based page, an empty title and the request for message statistics.
        paramMap.put("[url]", HelpTools.getUrl("api/v1/campaign_invites"));
        paramMap.put("status", filterStringArray[currentFilter]);
        paramMap.put("page", currentPage);
        paramMap.put("title", "");
        paramMap.put("with_message_stat", "y");
        pb.setVisibility(View.VISIBLE);
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                pb.setVisibility(View.GONE);

                bean = GsonTools.jsonToBean(responceBean.pair.second, CampaignListBean.class);
                // Only error 0 updates the screen. Any other value just hides the progress bar.
                if (bean.getError() == 0) {
                    if (prsv != null && prsv.isRefreshing()) {
                        prsv.onRefreshComplete();
                    }
                    //消息数量
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //线程阻塞
                            try {
                                Thread.sleep(800);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The screen may have closed within the wait.
                            if (activity == null) {
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bus.getDefault().post(bean.getMessage_stat());
                                }
                            });
                        }
                    }).start();
                    //活动数据

                    if (currentPage == 1) {
                        inviteEntityList = bean.getCampaign_invites();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //线程阻塞
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (activity == null) {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {

                                            adapter.setmDatas(inviteEntityList);
                                            CommonUtil.messureHeightForListview(list);
                                        } else {
                                            initList();
                                        }
                                    }
                                });
                            }
                        }).start();


                    } else {
                        inviteEntityList.addAll(bean.getCampaign_invites());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //线程阻塞
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {

                                            adapter.setmDatas(inviteEntityList);
                                            CommonUtil.messureHeightForListview(list);
                                        } else {
                                            initList();
                                        }
                                    }
                                });
                            }
                        }).start();

                    }
                    // This check runs straight away, before the delayed adapter update above. An
                    // empty result shows a toast and clears the list.
                    if (CommonUtil.getListSize(inviteEntityList) == 0) {
                        T.showShort(activity, "没有符合该条件的活动");
                        if (inviteEntityList != null) {
                            inviteEntityList.clear();
                        }
                        if (adapter != null) {

                            adapter.setmDatas(inviteEntityList);
                            CommonUtil.messureHeightForListview(list);
                        } else {
                            initList();
                        }
                    } else {
                        // Starts the per-minute countdown for the freshly loaded invites, in place of
                        // the one a previous load started.
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // A refused page is not kept: the next pull-up asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    if (prsv != null && prsv.isRefreshing()) {
                        prsv.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                pb.setVisibility(View.GONE);
                // A failed page is not kept: the next pull-up asks for it again.
                if (currentPage > 1) {
                    currentPage--;
                }
                if (prsv != null && prsv.isRefreshing()) {
                    prsv.onRefreshComplete();
                }
                // On 404 or 500 the current list is kept. Any other failure clears it.
                if (responceBean.errorCode == 404 | responceBean.errorCode == 500) {

                } else {
                    if (inviteEntityList != null) {
                        inviteEntityList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        CommonUtil.messureHeightForListview(list);
                    } else {
                        initList();
                    }
                }
            }
        });
    }

    @BusReceiver
    public void onTaskSatusUpdate(CampaignInviteBean baseBean) {
        // A task status change resets to the "all" filter on page 1 and reloads.
        currentPage = 1;
        currentFilter = 0;
        tv_center.setText(filterString[currentFilter]);
        getActivityTasks();
    }

    @Override
    @BusReceiver
    public void onPushReceiver(PushBean pushBean) {
        super.onPushReceiver(pushBean);

        switch (pushBean.getAction()) {
            case "income":
                // Needs a loaded bean (none before the first list has come in). Income pushes
                // copy the new income and unread count, then rebroadcast them.
                if (bean == null || bean.getMessage_stat() == null) {
                    break;
                }
                bean.getMessage_stat().setNew_income(pushBean.getNew_income());
                bean.getMessage_stat().setUnread_message_count(pushBean.getUnread_message_count());
                Bus.getDefault().post(bean.getMessage_stat());
                break;
            case "announcement":
                if (bean == null || bean.getMessage_stat() == null) {
                    break;
                }
                CharSequence msgCount = tv_count_msg.getText();
                // The announcement count comes from the displayed number plus one, an empty text
                // counting as 0.
                Integer count = StringUtils.isEmpty(msgCount) ? 0 : Integer.valueOf(msgCount.toString());
                bean.getMessage_stat().setUnread_message_count(String.valueOf(count + 1));
                Bus.getDefault().post(bean.getMessage_stat());
                break;
            case "campaign":
                // A campaign push reloads page 1 with the current filter.
                currentPage = 1;
                getActivityTasks();
                break;
        }

    }

    @BusReceiver
    public void onMsgCountUpdate(CampaignListBean.MsgStatusbean bean) {
        tv_count_msg.setText(bean.getUnread_message_count());
        tv_income.setText(bean.getNew_income());
        try {
            judgeMsgItemVisiable(bean);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 消息已读
     *
     * @param msgbean
     */
    @BusReceiver
    public void onMsgRead(MsgListBean.MsgBean msgbean) {
        // Lowers the unread count by one without going below zero, then rebroadcasts it so the
        // labels refresh. Nothing to lower before the first list has come in; an empty count
        // counts as 0.
        if (bean == null || bean.getMessage_stat() == null) {
            return;
        }
        String unread_message_count = bean.getMessage_stat().getUnread_message_count();
        Integer count = StringUtils.isEmpty(unread_message_count) ? 0 : Integer.valueOf(unread_message_count);
        if(count>0) {
            bean.getMessage_stat().setUnread_message_count(String.valueOf(count-1));
        }
        Bus.getDefault().post(bean.getMessage_stat());
    }
	@BusReceiver
	public void onHeadImageUpdate(LoginBean loginBean) {
		MyBitmapUtils.loadImage(activity,cir_head,loginBean.getKol().getAvatar_url());
	}
    @Override
    protected void onDestroy() {
        // Stops the per-minute countdown with the screen.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed. Only ACTION_DOWN acts, which closes an open menu first and
        // otherwise counts toward the double press.
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (menu.isMenuShowing()) {
                    menu.showContent();
                } else {
                    isDoubleClick();
                }

            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Uptime of the last two back presses, oldest first.
     */
    long[] mHits = new long[2];

    public void isDoubleClick() {
        //每点击一次，从下标为1的位置开始向前拷贝一位，最后一位补全
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //最后一位用系统当前自开机到现在所经历的时间补全
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Exits when the older press is within 1500 ms, e.g. presses at 10000 and 11000 exit
        // because 10000 > 11000 - 1500 = 9500. Otherwise a hint is shown.
        if (mHits[0] <= (SystemClock.uptimeMillis() - 1500)) {
            T.showShort(this, "再按一次 退出Robin8");
        } else {
            HelpTools.clearActivity();
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always reports the touch as handled, so touches not taken by child views stop here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        return true;
    }

}
