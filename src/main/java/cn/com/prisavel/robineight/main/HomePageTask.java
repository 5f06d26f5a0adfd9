package cn.com.prisavel.robineight.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignInviteBean;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.MsgListBean;
import cn.com.prisavel.robineight.bean.PushBean;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;
import cn.com.prisavel.robineight.widget.LineSpaceTextView;
import cn.com.prisavel.robineight.widget.MyDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 做任务
 *         <p/>
 *         有任务列表的界面
 */
public class HomePageTask implements HomePage2Activity.IHomepageAction, View.OnClickListener {
    private HomePage2Activity activity;
    private View container;
    private PullToRefreshScrollView prsv;
    private View rootView;
    private ListView list;
    private LinearLayout ll_all;
    private LinearLayout ll_msg;
    private TextView tv_count_msg;
    private TextView tv_cover;
    private TextView tv_center;
    private ProgressBar pb;
    private TextView tv_right;
    private TextView tv_income;
    private ImageView iv_nodata;
    private MyDialog myDialog;
    private RadioButton rb;


    private int currentFilter = 0;
    /**
     * This array, filterString and rb0..rb5 are indexed by currentFilter and must keep the same
     * length and order. Index 0, "all", is the default that onTaskSatusUpdate returns to.
     */
    private String[] filterStringArray = {"all", "running", "approved", "verifying", "completed", "missed"};
    private String[] filterString = {"全部", "新任务", "进行中", "待审核", "已完成", "已错失"};
    private int currentPage = 1;
    private List<CampaignListBean.CampaignInviteEntity> inviteEntityList;//所有任务集合
    private boolean firstIn = true;//第一次进入
    private CampaignListBean bean;


    CommonAdapter<CampaignListBean.CampaignInviteEntity> adapter;

    public void init() {
        ll_all = (LinearLayout) container.findViewById(R.id.ll_all);
        prsv = (PullToRefreshScrollView) container.findViewById(R.id.prsv);
        prsv.setVisibility(View.GONE);
        rootView = prsv;
        tv_center = (TextView) container.findViewById(R.id.tv_center);
        ll_msg = (LinearLayout) container.findViewById(R.id.ll_msg);

        ll_msg.requestFocus();
        ll_msg.setOnClickListener(this);
        tv_count_msg = (TextView) container.findViewById(R.id.tv_count_msg);
        tv_income = (TextView) container.findViewById(R.id.tv_income);
        tv_cover = (TextView) container.findViewById(R.id.tv_cover);
        View ll_search = container.findViewById(R.id.ll_search);
        ll_search.setVisibility(View.GONE);
        pb = (ProgressBar) container.findViewById(R.id.pb);
        PullToReflashUtils pullToReflashUtils = new PullToReflashUtils(activity, prsv, new PullToReflashUtils.PullTask() {
            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {

                // Step forward, then step back if that passes the last page. With total_pages 3
                // and currentPage 3, the page becomes 4, which is over 3, so it returns to 3 and
                // no request is made. While bean is still null the request always goes out, and
                // until a first page has come in it asks for page 1.
                currentPage = inviteEntityList == null ? 1 : currentPage + 1;
                if (bean != null && bean.getTotal_pages() < currentPage) {
                    currentPage--;
                    T.showShort(activity, "已经到底了");
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    getActivityTasks(pullToRefreshListView);
                }
            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                // Pulling down resets to page 1, so the response replaces the list instead of
                // appending to it.
                currentPage = 1;
                getActivityTasks(pullToRefreshListView);
            }
        });
        pullToReflashUtils.setMode(PullToRefreshBase.Mode.BOTH);

        //初始化头部右边的图标
        initRightIcon();
    }

    /**
     * 初始化头部右边的图标
     */
    private void initRightIcon() {
        tv_right = (TextView) container.findViewById(R.id.tv_right);
        // The icon stays invisible until switchFragment shows it.
        tv_right.setVisibility(View.INVISIBLE);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_task);
        // setCompoundDrawables draws with the bounds already set on the drawable, so the icon is
        // given a 21dp square first.
        drawable.setBounds(0, 0, DensityUtils.dp2px(21), DensityUtils.dp2px(21));
        tv_right.setCompoundDrawables(null, null, drawable, null);
    }

    @BusReceiver
    public void onTaskSatusUpdate(CampaignInviteBean baseBean) {
        // A task status change reloads page 1 with filter 0, which is "all".
        currentPage = 1;
        currentFilter = 0;
        tv_center.setText(filterString[currentFilter]);

        getActivityTasks(prsv);
    }

    //显示消息未读条目数量
    @BusReceiver
    public void onMsgCountUpdate(CampaignListBean.MsgStatusbean bean) {
        tv_count_msg.setText(bean.getUnread_message_count());
        // A count string that is not a number throws NumberFormatException inside
        // judgeMsgItemVisiable. It is caught, so the text still updates while the bar keeps its
        // current visibility.
        try {
            judgeMsgItemVisiable(bean);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @BusReceiver
    public void onMsgRead(MsgListBean.MsgBean msgbean) {
        // Nothing to lower before the first list has come in.
        if (bean == null || bean.getMessage_stat() == null) {
            return;
        }
        //计算应该是多少条未读消息
        String unread = bean.getMessage_stat().getUnread_message_count();
        int count = StringUtils.isEmpty(unread) ? 0 : Integer.valueOf(unread);
        if (count > 0) {
            bean.getMessage_stat().setUnread_message_count(String.valueOf(count - 1));
        }
        onMsgCountUpdate(bean.getMessage_stat());
    }

    @BusReceiver
    public void onMsgAllRead(MsgListBean msgListBean) {
        // Posting the zeroed stats through the bus lets onMsgCountUpdate, and any other receiver,
        // refresh the display.
        if (bean == null || bean.getMessage_stat() == null) {
            return;
        }
        bean.getMessage_stat().setUnread_message_count(String.valueOf(0));
        Bus.getDefault().post(bean.getMessage_stat());
    }

    /**
     * An empty or zero count hides the message bar, and a positive count shows it.
     */
    private void judgeMsgItemVisiable(CampaignListBean.MsgStatusbean bean) {
        //显示消息提示条
        if (StringUtils.isEmpty(bean.getUnread_message_count())) {
            ll_msg.setVisibility(View.GONE);
        } else if (Integer.valueOf(bean.getUnread_message_count()) > 0) {
            ll_msg.setVisibility(View.VISIBLE);
        } else {
            ll_msg.setVisibility(View.GONE);
        }
    }

    //右边的按钮点击事件
    @Override
    public void tvRightOnclick(View view) {
        showDialog();
    }

    @Override
    public void onCreate(View container, Activity activity) {
        this.container = container;
        this.activity = (HomePage2Activity) activity;
        // Registering here is paired with unregistering in onDestroy, so bus events stop once the
        // page is destroyed.
        Bus.getDefault().register(this);
        init();
    }

    @Override
    public void onDestroy() {
        Bus.getDefault().unregister(this);
    }

    @Override
    public void switchFragment() {
        tv_cover.setVisibility(View.GONE);
        ll_all.setBackgroundResource(R.drawable.shape_login);
        if (tv_right != null)
            tv_right.setVisibility(View.VISIBLE);

        // Only the first visible switch loads data. Later switches rebuild the empty or has-data
        // state from the cached list.
        if (firstIn) {
            getActivityTasks(prsv);
            firstIn = false;
        } else {
            if (CommonUtil.getListSize(inviteEntityList) > 0) {
                activity.showHaveData(true);
            } else {
                activity.showHaveData(false);
            }
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * 刷新数据
     */
    @Override
    public void doubleClick() {
        // Page 1, so the answer replaces the list instead of adding a shown page again.
        currentPage = 1;
        getActivityTasks(prsv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_msg:
                Intent intent = new Intent(activity, MsgActivity.class);
                // The extra "unread" is set to 1 for MsgActivity.
                intent.putExtra("unread", 1);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出筛选任务状态的框
     */
    private void showDialog() {
        myDialog = new MyDialog(activity, R.layout.dialog_filter);
        // The dialog is 300dp wide and as tall as its content.
        myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = myDialog.getView();
        final RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
        List<RadioButton> radioButtons = new ArrayList<>();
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

        //点击关闭的效果
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        };
        // Every button closes the dialog on click. Tapping the button that is already checked does
        // not change the check, so the dialog closes without a checked-change event.
        rb0.setOnClickListener(clickListener);
        rb1.setOnClickListener(clickListener);
        rb2.setOnClickListener(clickListener);
        rb3.setOnClickListener(clickListener);
        rb4.setOnClickListener(clickListener);
        rb5.setOnClickListener(clickListener);


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                boolean clickItSelf = false;

                if (rb != null) {
                    rb = (RadioButton) rg.findViewById(checkedId);
                    TextPaint tp = rb.getPaint();
                    tp.setFakeBoldText(false);
                }

                rb = (RadioButton) rg.findViewById(checkedId);
                TextPaint tp = rb.getPaint();
                tp.setFakeBoldText(true);
                // clickItSelf is true when the checked id maps to the filter already in use, so
                // only a real change of filter resets to page 1 and reloads.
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

                }
                //非点同一个按钮
                if (!clickItSelf) {
                    tv_center.setText(filterString[currentFilter]);
                    currentPage = 1;
                    getActivityTasks(prsv);
                }
            }
        });
        //默认选中效果
        rg.check(radioButtons.get(currentFilter).getId());

        myDialog.showDialog();
    }


    public void initList() {
        list = (ListView) container.findViewById(android.R.id.list);
        //隐藏提示消息的item
        ll_msg.setVisibility(View.INVISIBLE);
        //先隐藏list
        list.setVisibility(View.INVISIBLE);
        //清除分割线
        list.setDivider(new BitmapDrawable());
        //设置分割线高度
        list.setDividerHeight(DensityUtils.dp2px(10));
        // The adapter is built once. Later responses pass new data through setmDatas.
        adapter = new CommonAdapter<CampaignListBean.CampaignInviteEntity>(activity, inviteEntityList, R.layout.item_homepage) {

            // This empty drawable clears a recycled row's old image while the new one loads.
            private BitmapDrawable nullDrawable = new BitmapDrawable();


            private Drawable[] drawables;

            {
                Resources resources = activity.getResources();
                // Index order is 0 red, 1 invite, 2 new1, 3 sprint, 4 click, 5 post, 6 cpa. The
                // tag switch in convert relies on these indexes.
                drawables = new Drawable[]{resources.getDrawable(R.drawable.red), resources.getDrawable(R.drawable.invite), resources.getDrawable(R.drawable.new1), resources.getDrawable(R.drawable.sprint), resources.getDrawable(R.drawable.click), resources.getDrawable(R.drawable.post), resources.getDrawable(R.drawable.cpa)};
            }


            /**
             * 判断活动的状态
             * 进行中还是已经结束
             */
            private int judgeActivityStatues(CampaignListBean.CampaignInviteEntity item) {
                // Returns 2 only for "executed" and "settled". A null status or any other value
                // gives 1.
                int status = 1;//活动正在进行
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
                        case "executed":
                            status = 2;
                            break;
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

            /**
             * 返回1，可以进入活动 //0不可以进入活动
             */
            private int judgeEnterActivity(CampaignListBean.CampaignInviteEntity item) {
                // Returns 1 only for "approved", "rejected", "finished" and "settled". Every other
                // status gives 0.
                int status;
                switch (CommonUtil.checkString(item.getStatus())) {
                    case "pending":
                        status = 0;
                        break;
                    case "running":
                        status = 0;
                        break;
                    case "approved":
                        status = 1;
                        break;
                    case "rejected":
                        status = 1;
                        break;
                    case "finished":
                        status = 1;
                        break;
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
            public void convert(ViewHolder helper, CampaignListBean.CampaignInviteEntity item, int position) {
                ImageView ivImageView = (ImageView) helper.getView(R.id.iv);
                ImageView invitedImageView = (ImageView) helper.getView(R.id.iv_invited);
                TextView titleTextView = (TextView) helper.getView(R.id.tv_title);
                LineSpaceTextView aliasTextView = (LineSpaceTextView) helper.getView(R.id.tv_alias);
                TextView bugetTextView = (TextView) helper.getView(R.id.tv_buget);
                //剩余的
                TextView remainderTextView = (TextView) helper.getView(R.id.tv_remainder);
                LinearLayout payinfoLinearLayout = (LinearLayout) helper.getView(R.id.ll_payinfo);
                //花了多少钱
                TextView payforonceTextView = (TextView) helper.getView(R.id.tv_payforonce);
                TextView earnedTextView = (TextView) helper.getView(R.id.tv_earned);
                LinearLayout earnLinearLayout = (LinearLayout) helper.getView(R.id.ll_earn);
                TextView tv_actiontype = (TextView) helper.getView(R.id.tv_actiontype);
                TextView tv_actiontype2 = (TextView) helper.getView(R.id.tv_actiontype2);
                TextView tv_over = (TextView) helper.getView(R.id.tv_over);
                //赚了多少钱
                TextView tv_beforemoney = (TextView) helper.getView(R.id.tv_beforemoney);
                TextView tv_last = (TextView) helper.getView(R.id.tv_last);
                //遮罩
                ImageView iv_cover = (ImageView) helper.getView(R.id.iv_cover);
                //第二个遮罩
                ImageView iv_cover2 = (ImageView) helper.getView(R.id.iv_cover2);


                // A switch on a String throws NullPointerException when the value is null, so
                // per_budget_type must be non-null. Unknown types are shown as a click.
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

                // Names longer than 20 characters are cut to their first 20 followed by "...". A
                // 25-character name shows 20 characters plus the dots.
                if (item.getCampaign().getName().length() > 20) {
                    titleTextView.setText(item.getCampaign().getName().substring(0, 20) + "...");
                } else {
                    titleTextView.setText(item.getCampaign().getName());
                }


                aliasTextView.setText(item.getCampaign().getBrand_name());
                aliasTextView.setVisibility(View.VISIBLE);

                // Rows are recycled, so these defaults are set on every bind before the
                // status-specific changes below.
                tv_over.setVisibility(View.INVISIBLE);
                tv_actiontype.setTextColor(Color.parseColor("#fab719"));
                //图片tag 设置图片的url防止图片错乱
                if (!item.getCampaign().getImg_url().equals(ivImageView.getTag())) {
                    //防止图片错乱，还原初始值
                    ivImageView.setImageDrawable(nullDrawable);
                    MyBitmapUtils.loadImage(activity, ivImageView, item.getCampaign().getImg_url(), new IImageLoadder.LoadImageListener() {
                        @Override
                        public void onLoadingStarted(String uri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String uri, View view, Object failReason) {
                            ivImageView.setTag("");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            ivImageView.setTag(item.getCampaign().getImg_url());
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {

                        }
                    });
                }
                //是否邀请item
                if (!StringUtils.isEmpty(item.getTag())) {
                    invitedImageView.setVisibility(View.VISIBLE);
                    switch (item.getTag()) {
                        case "red":
                            invitedImageView.setBackgroundDrawable(drawables[0]);
                            break;
                        case "invite":
                            invitedImageView.setBackgroundDrawable(drawables[1]);
                            break;
                        case "sprint":
                            invitedImageView.setBackgroundDrawable(drawables[3]);
                            break;
                        case "post":
                            invitedImageView.setBackgroundDrawable(drawables[5]);
                            break;
                        case "click":
                            invitedImageView.setBackgroundDrawable(drawables[4]);
                            break;
                        case "cpa":
                            invitedImageView.setBackgroundDrawable(drawables[6]);
                            break;
                        default:
                            invitedImageView.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    invitedImageView.setVisibility(View.GONE);
                }

                // Status 1 shows the remaining budget. Status 2 darkens the cover, shows the taken
                // budget and marks the campaign as finished.
                int activitStatus = judgeActivityStatues(item);
                if (activitStatus == 1) {
                    tv_actiontype.setTextColor(Color.parseColor("#fab719"));
                    tv_last.setText("剩余");
                    iv_cover.setBackgroundColor(activity.getResources().getColor(R.color.cover_transparent));

                    //这里做抢剩余预算的切换
                    bugetTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    remainderTextView.setText(String.valueOf(item.getCampaign().getRemain_budget()));


                } else if (activitStatus == 2) {
                    iv_cover.setBackgroundColor(activity.getResources().getColor(R.color.cover_transparent_deep));
                    aliasTextView.setVisibility(View.VISIBLE);
                    tv_actiontype.setTextColor(Color.WHITE);
                    tv_last.setText("已抢完");
                    tv_over.setVisibility(View.VISIBLE);
                    earnLinearLayout.setVisibility(View.GONE);
                    payinfoLinearLayout.setVisibility(View.VISIBLE);

                    bugetTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    //预算准备给take_budget,
                    remainderTextView.setText(String.valueOf(item.getCampaign().getTake_budget()));
                }
                //当返回1 可以进入活动
                if (judgeEnterActivity(item) == 1) {
                    iv_cover2.setVisibility(View.GONE);
                    earnLinearLayout.setVisibility(View.VISIBLE);
                    payinfoLinearLayout.setVisibility(View.GONE);
                    payforonceTextView.setText(String.valueOf(item.getCampaign().getPer_action_budget()));
                    earnedTextView.setText(String.valueOf(item.getEarn_money()));

                    // The cases listed here are the statuses for which judgeEnterActivity returns
                    // 1.
                    switch (item.getStatus()) {
                        case "approved":
                            tv_beforemoney.setText("即将赚");
                            break;
                        case "rejected":
                            tv_beforemoney.setText("已赚");
                            //赚的钱是0
                            earnedTextView.setText("0.0");
                            break;
                        case "finished":
                            tv_beforemoney.setText("即将赚");
                            break;
                        case "settled":
                            tv_beforemoney.setText("已赚");
                            break;

                    }
                } else {
                    iv_cover2.setVisibility(View.VISIBLE);
                    payinfoLinearLayout.setVisibility(View.VISIBLE);
                    earnLinearLayout.setVisibility(View.GONE);
                }

            }
        };
        //设置适配器
        list.setAdapter(adapter);

        //单击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, MarketingDetilActivity3.class);

                Bundle bundle = new Bundle();
                // position indexes inviteEntityList directly, because the list has no header rows.
                // The entity is passed through the Bundle as a Serializable.
                bundle.putSerializable("bean", inviteEntityList.get(position));
                activity.startActivity(intent.putExtras(bundle));
            }
        });

        //添加以下代码避免自动聚焦
        if (list != null) {
            list.clearFocus();
            list.setFocusable(false);
            list.setFocusableInTouchMode(false);
        }

        //显示消息提示条 (none yet when the first request failed)
        if (bean != null && bean.getMessage_stat() != null) {
            judgeMsgItemVisiable(bean.getMessage_stat());
        }

        //显示列表
        list.setVisibility(View.VISIBLE);
        // The ListView sits inside the pull-to-refresh scroll view, so its height is measured to
        // fit all rows. The same measurement is repeated after each later data change.
        prsv.getRefreshableView().scrollTo(0, 0);
        CommonUtil.messureHeightForRegularListview(list);
    }


    private void getActivityTasks(final PullToRefreshBase prsv) {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the "[url]" entry comes before the query
        // parameters.
        paramMap.put("[url]", HelpTools.getUrl("api/v1/campaign_invites"));
        // status comes from filterStringArray at currentFilter, and page is 1-based.
        paramMap.put("status", filterStringArray[currentFilter]);
        paramMap.put("page", currentPage);
        paramMap.put("title", "");
        paramMap.put("with_message_stat", "y");

        pb.setVisibility(View.VISIBLE);
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {

                pb.setVisibility(View.GONE);
                // bean is replaced by every response. onMsgRead, onMsgAllRead and onPushReceiver
                // all read message_stat from the most recent one.
                bean = GsonTools.jsonToBean(responceBean.pair.second, CampaignListBean.class);


                //正常的返回数据
                if (bean.getError() == 0) {
                    // Posting message_stat on the bus reaches onMsgCountUpdate, which updates the
                    // unread badge and the visibility of the message bar.
                    Bus.getDefault().post(bean.getMessage_stat());

                    //总的新收入改变了这个
                    tv_income.setText(bean.getMessage_stat().getNew_income());
                    // Page 1 replaces the list and later pages append to it, so appending relies
                    // on an earlier page 1 response having set inviteEntityList.
                    if (currentPage == 1) {
                        inviteEntityList = bean.getCampaign_invites();
                    } else {
                        inviteEntityList.addAll(bean.getCampaign_invites());
                    }
                    // An empty result clears the list and hands it to the adapter. If no adapter
                    // exists yet, the list is built empty instead.
                    if (CommonUtil.getListSize(inviteEntityList) == 0) {
                        T.showShort(activity, "没有符合该条件的活动");
                        activity.showHaveData(false);
                        if (prsv != null) {
                            prsv.onRefreshComplete();
                        }
                        if (inviteEntityList != null) {
                            inviteEntityList.clear();
                        }
                        if (adapter != null) {
                            adapter.setmDatas(inviteEntityList);
                        } else {
                            initList();
                        }

                    } else {
                        if (adapter != null) {
                            adapter.setmDatas(inviteEntityList);
                            CommonUtil.messureHeightForRegularListview(list);
                        } else {
                            initList();
                        }
                        // Refresh completion is delayed by 400 ms on a background thread and then
                        // posted back to the UI thread, because views may only be touched there.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (prsv != null) {
                                            prsv.onRefreshComplete();
                                        }

                                    }
                                });


                            }
                        }).start();

                        activity.showHaveData(true);

                    }
                } else {
                    // A refused page is not kept: the next pull-up asks for it again.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    if (prsv != null) {
                        prsv.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                pb.setVisibility(View.GONE);
                activity.showHaveData(false);
                // A failed page is not kept: the next pull-up asks for it again.
                if (currentPage > 1) {
                    currentPage--;
                }
                if (prsv != null) {
                    if (prsv.isRefreshing()) {
                        prsv.onRefreshComplete();
                    }
                }

                //接口规范
                if (responceBean.errorCode == 404 || responceBean.errorCode == 500) {

                } else {
                    if (inviteEntityList != null) {
                        inviteEntityList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        initList();
                    }

                }
            }
        });
    }

    //新的推送
    @BusReceiver
    public void onPushReceiver(PushBean pushBean) {
        // "income" copies the income and unread count from the push, "campaign" reloads the list
        // from page 1, and any other action adds one unread message. Before the first list has
        // come in there is no count to change.
        switch (pushBean.getAction()) {
            case "income":
                if (bean == null || bean.getMessage_stat() == null) {
                    break;
                }
                bean.getMessage_stat().setNew_income(pushBean.getNew_income());
                bean.getMessage_stat().setUnread_message_count(pushBean.getUnread_message_count());
                Bus.getDefault().post(bean.getMessage_stat());
                break;
            case "campaign":
                currentPage = 1;
                getActivityTasks(prsv);
                break;
            default:
                if (bean == null || bean.getMessage_stat() == null) {
                    break;
                }
                // The count is read back from the badge text, an empty one counting as 0. A
                // badge of "4" becomes "5" and is posted through the bus.
                String countStr = tv_count_msg.getText().toString();
                int count = StringUtils.isEmpty(countStr) ? 0 : Integer.valueOf(countStr);
                bean.getMessage_stat().setUnread_message_count(String.valueOf(count + 1));
                Bus.getDefault().post(bean.getMessage_stat());
                break;
        }
    }

}
