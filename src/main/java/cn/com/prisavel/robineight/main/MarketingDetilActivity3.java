/*
 * Shows one campaign invite. It fetches the invite from the backend, puts two detail fragments on
 * screen, and sets a main button and an optional second button whose text and click action follow
 * the invite status and the screenshot review status. The field bean is the shared state:
 * getDetil, showShare, shareSuccess and the upload each replace or change it, and init then
 * rebuilds the buttons from it. Sharing runs through showShare, popSharedialog, MySharedListener
 * and shareSuccess in turn, while uploading runs through showSelectImageDialog, a gallery pick,
 * onActivityResult and uploadTurnImage. While the upload window has not opened, a handler message
 * ticks once a second, counts down the remaining time held in bean, and reloads the invite when it
 * reaches zero.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignInviteBean;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.UploadSnapBean;
import cn.com.prisavel.robineight.common.MyActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.FileSizeUtil;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.com.prisavel.robineight.widget.MyProgress;
import cn.com.prisavel.robineight.widget.SwipeBackDialog;
import cn.com.prisavel.robineight.widget.WebViewPage;
import cn.com.prisavel.robineight.widget.doublescroll.SlideDetailsLayout;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity itself is the click listener for the view handled in onClick; the two action
 * buttons get their own anonymous listeners from setTurnButtonStatus.
 */
public class MarketingDetilActivity3 extends MyActivity implements OnClickListener {
    /**
     * Request code for the gallery pick started from showSelectImageDialog; onActivityResult
     * matches it to start compression and upload.
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    private SlideDetailsLayout sdl;
    private TextView tvturn;
    private LinearLayout ll_turn;//按钮
    private TextView tv_other;//其他也按钮
    /**
     * Second action button, shown together with the divider only in the states that offer two
     * actions.
     */
    private LinearLayout ll_other;
    private boolean sharedByWechat;
    private boolean shareCancle;
    /**
     * Guards the countdown so only one chain of tick messages runs: setTurnButtonStatus starts a
     * chain only while this is false and then sets it, and the chain stops once it is false again.
     * Without it, every init after a reload would start another chain and the time would drop
     * several seconds per real second.
     */
    private boolean on;//计时器是否在执行.
    private String campaignId;
    private String campaign_inviteId;
    /**
     * Current invite. It is null when no "bean" extra was given, until the first successful
     * getDetil response. Each successful response from getDetil, the receive call or the share
     * call replaces it whole.
     */
    private CampaignListBean.CampaignInviteEntity bean;
    /**
     * Both fragments are created together on the first init, so a non-null fragment2 means
     * fragment1 exists too; later init calls only hand them the new bean.
     */
    private ActivityDetilFragment fragment2;
    private ActivityDetil2Fragment fragment1;
    private View divider;
    /**
     * Built with the no-argument constructor while the activity is created on the UI thread, so
     * ticks are handled on the main looper and may touch views. Message 1 is the one-second
     * countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //倒计时
                    boolean isNeedCountTime = false;//是否需要执行计时器
                    // Holds four values in the order days, hours, minutes, seconds. Indices 0 to 3
                    // are read directly, so the code expects exactly four entries whenever the
                    // list is non-empty.
                    List<Integer> interval_time = bean.getUpload_interval_time();
                    if (CommonUtil.getListSize(interval_time) > 0) {
                        // The list is turned into whole seconds and one second is taken off.
                        // Example: [0, 1, 2, 5] gives 3600 + 120 = 3720, then 3720 + 5 - 1 = 3724
                        // seconds.
                        int baseSeconds = (interval_time.get(0) * 24 * 60 * 60)
                                + (interval_time.get(1) * 60 * 60)
                                + (interval_time.get(2) * 60);
                        long time = baseSeconds + interval_time.get(3) - 1;//总时间
                        if (time >= 1) {
                            isNeedCountTime = true;
                            List<Integer> integers = new ArrayList<>();
                            // The total is split back into the same four fields. Tracing 3724:
                            // 3724 / 86400 = 0 days, 3724 / 3600 = 1 hour, the remaining 124 / 60
                            // = 2 minutes, and 3724 % 60 = 4 seconds, so [0, 1, 2, 4] is stored.
                            integers.add((int) (time / (60 * 60 * 24)));//天
                            integers.add((int) (time % (60 * 60 * 24) / (60 * 60)));//小时
                            integers.add((int) (time % (60 * 60 * 24) % (60 * 60) / (60)));//分
                            integers.add((int) (time % (60 * 60 * 24) % (60 * 60) % (60)));//秒
                            // The shrunken value is written back into bean, so when a reload
                            // replaces bean, the running chain counts down from the new invite's
                            // time.
                            bean.setUpload_interval_time(integers);
                            setTimeLast();
                        } else {
                            // Reached when one second or less was left: [0, 0, 0, 1] gives 0 and
                            // [0, 0, 0, 0] gives -1. In both cases zeros are stored instead of a
                            // split of a non-positive value.
                            List<Integer> integers = new ArrayList<>();
                            integers.add(0);
                            integers.add(0);
                            integers.add(0);//分
                            integers.add(0);//秒
                            bean.setUpload_interval_time(integers);
                            // This chain ends here, so the reload may start a new one if the
                            // backend still says wait.
                            on = false;
                            //重新判定状态
                            getDetil(null);
                        }

                    }
                    // A new tick is queued only while counting down and while on is set. onDestroy
                    // clears on and removes the tick already queued, which stops the chain.
                    if (isNeedCountTime && on) {//是否在执行计时
                        // Each tick queues the next one only after it has been handled, so at most
                        // one tick is pending and the countdown moves one second per message.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide activity manager; onDestroy removes it again.
        MyApp.getMg().addActivity(this);
        setContentView(R.layout.content_main2);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The invite may arrive whole as an extra. When it does not, the invite id or campaign
            // id extras let getDetil locate it.
            bean = (CampaignListBean.CampaignInviteEntity) extras.get("bean");
            campaign_inviteId = extras.getString("campaign_inviteId");
            campaignId = extras.getString("campaignId");
        }

        // The invite is always reloaded, even when one was passed in, so the buttons catch up with
        // the backend state. init runs at once only with a passed-in invite; otherwise it waits
        // for the response.
        getDetil(null);
        if (bean != null) {
            init();
        }
    }


    /**
     * Builds or refreshes the screen from bean and may run many times: from onCreate, after each
     * successful getDetil, and after a reported share. It expects bean to be non-null, and it
     * looks up the views again on every call.
     */
    private void init() {
        tvturn = (TextView) findViewById(R.id.tv_turn);
        sdl = (SlideDetailsLayout) findViewById(R.id.sdl);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        tv_other = (TextView) findViewById(R.id.tv_other);
        divider = findViewById(R.id.divider);
        ll_turn = (LinearLayout) findViewById(R.id.ll_turn);
        TextView tv_turn2 = (TextView) findViewById(R.id.tv_turn2);
        setTurnButtonStatus(ll_turn, tv_turn2);

        // Fragments are added only on the first call, so reloads keep the same fragment instances
        // and just pass them the new invite.
        if (fragment2 == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            fragment1 = new ActivityDetil2Fragment(this, bean);
            supportFragmentManager.beginTransaction().replace(R.id.fl_fragment1, fragment1).commitAllowingStateLoss();
            //添加详情
            fragment2 = new ActivityDetilFragment(bean.getCampaign().getUrl(), "", bean, sdl);
            supportFragmentManager.beginTransaction().replace(R.id.fl_fragment2, fragment2).commit();
            sdl.setmTarget(sdl.getmBehindView());
        } else {
            fragment1.setBean(bean);
            fragment2.setBean(bean);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Fetches the invite and, on success, replaces bean and reruns init. The caller may pass a
     * pull-to-refresh view that must be told when the request ends, or null, as onCreate and the
     * countdown do.
     */
    public void getDetil(final PullToRefreshBase pullToRefreshListView) {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        String url = "";
        // Picks the request by what is known: an existing invite's campaign id first, then the
        // invite id, then the campaign id. With none of them the URL stays empty.
        if (bean != null) {
            url = HelpTools.getUrl("api/v1/campaigns/" + bean.getCampaign().getId());
        } else if (!StringUtils.isEmpty(campaign_inviteId)) {
            url = HelpTools.getUrl("api/v1/campaign_invites/" + campaign_inviteId);
        } else if (!StringUtils.isEmpty(campaignId)) {
            url = HelpTools.getUrl("api/v1/campaigns/" + campaignId);
        }
        paramMap.put("[url]", url);
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                // The response body is the second item of the pair. An error code other than 0
                // leaves bean and the screen as they were.
                CampaignInviteBean campaignInviteBean = GsonTools.jsonToBean(responceBean.pair.second, CampaignInviteBean.class);
                if (campaignInviteBean.getError() == 0) {
                    bean = campaignInviteBean.getCampaign_invite();
                    // init runs back on the UI thread after about 300 ms, unless the screen has
                    // been destroyed by then. The waiting happens on a worker thread so the UI
                    // thread is never put to sleep.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (alived)
                                        init();
                                }
                            });
                        }
                    }).start();
                }

                // Runs whether or not the error code was 0, so the refresh indicator stops on
                // every completed reply, just as it does on failure.
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * 判断按钮显示什么
     */
    private void setTurnButtonStatus(LinearLayout ll_turn, TextView tv_turn2) {
        // An empty status leaves the buttons as they are. Otherwise both buttons are first reset
        // (second button and divider hidden, both enabled), and then one case per invite status
        // sets the text, the enabled state and the click action. A listener from an earlier call
        // stays attached where a case does not replace it, but a disabled button delivers no
        // clicks.
        if (!StringUtils.isEmpty(bean.getStatus())) {
            ll_other.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            ll_other.setEnabled(true);
            ll_turn.setEnabled(true);
            switch (bean.getStatus()) {
                // Pending, rejected and settled invites only show a label, with the main button
                // disabled.
                case "pending":
                    tvturn.setText("活动未开始");
                    ll_turn.setEnabled(false);
                    break;
                // A running invite offers only sharing; a completed share is reported through
                // shareSuccess, which reloads the buttons.
                case "running":
                    tvturn.setText("立即分享");
                    //设置点击事件
                    ll_turn.setEnabled(true);
                    ll_turn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare();
                        }
                    });
                    break;
                // For an approved invite with a screenshot on file, the main button opens the
                // screenshot. Without a screenshot, the buttons either offer an upload or count
                // down the wait until one is allowed.
                case "approved":
                    if (!StringUtils.isEmpty(bean.getScreenshot())) {
                        // The screenshot's review state picks the second action: re-upload while
                        // the review is pending or after rejection, share again once it has
                        // passed.
                        switch (judgeUploadSnapStatus()) {
                            case 0://审核中
                                tvturn.setText("审核中,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("重新上传");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSelectImageDialog();
                                    }
                                });
                                break;
                            case 1://审核通过

                                tvturn.setText("审核通过,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("再次分享");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showShare();
                                    }
                                });
                                break;
                            case 2://审核拒绝
                                tvturn.setText("审核拒绝,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("重新上传");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSelectImageDialog();
                                    }
                                });
                                break;
                            default://不在这个枚举类里面
                                tvturn.setText("正在审核中..");
                                ll_turn.setClickable(false);
                                break;
                        }
                    } else {
                        //还没上传截图
                        if (bean.isCan_upload_screenshot()) {
                            //可以上传截图
                            ll_turn.setEnabled(true);
                            // Upload window open and no screenshot yet: the main button picks an
                            // image and the second button shares again.
                            tvturn.setText("上传截图");
                            ll_turn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //dialog
                                    showSelectImageDialog();
                                }
                            });
                            ll_other.setVisibility(View.VISIBLE);
                            ll_other.setEnabled(true);
                            tv_other.setText("再次分享");
                            divider.setVisibility(View.VISIBLE);
                            ll_other.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //再次分享
                                    showShare();
                                }
                            });
                        } else {
                            ll_turn.setEnabled(false);
                            //设置上传截图时间剩余
                            setTimeLast();
                            // setTimeLast has just shown the full remaining time. The first tick
                            // is sent with no delay, so one second comes off right away. The check
                            // keeps a reload during a running countdown from starting a second
                            // chain.
                            if (!on) {//判断当前计时线程是是否开启,没开启则开启
                                on = true;
                                handler.sendEmptyMessage(1);//开始倒计时
                            }
                            ll_other.setEnabled(true);
                            ll_other.setVisibility(View.VISIBLE);
                            ll_other.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //再次分享
                                    showShare();
                                }
                            });
                            tv_other.setText("再次分享");
                        }

                    }
                    break;
                case "rejected":
                    tvturn.setText("活动审核失败");
                    ll_turn.setEnabled(false);
                    ll_other.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    break;
                // A finished campaign follows the approved flow with one more flag:
                // isStart_upload_screenshot says whether the upload window has opened. Opened and
                // allowed offers the upload, opened but not allowed says the window has passed,
                // and not yet opened counts down.
                case "finished":
                    //判断是否上传截图
                    if (!StringUtils.isEmpty(bean.getScreenshot())) {//已上传过截图
                        switch (judgeUploadSnapStatus()) {
                            case 0://审核中
                                tvturn.setText("审核中,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("重新上传");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSelectImageDialog();
                                    }
                                });
                                break;
                            case 1://审核通过
                                tvturn.setText("审核通过,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("再次分享");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showShare();
                                    }
                                });
                                break;
                            case 2://审核拒绝
                                tvturn.setText("审核拒绝,查看截图");
                                ll_turn.setEnabled(true);
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSnapDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                                tv_other.setText("重新上传");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSelectImageDialog();
                                    }
                                });
                                break;
                            default://不在这个枚举类里面
                                tvturn.setText("正在审核中..");
                                ll_turn.setClickable(false);
                                break;
                        }
                    } else {
                        //还没上传截图
                        if (bean.isStart_upload_screenshot()) {//开启上传截图
                            if (bean.isCan_upload_screenshot()) {//能上传截图
                                ll_turn.setEnabled(true);
                                tvturn.setText("上传截图");
                                ll_turn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //dialog
                                        showSelectImageDialog();
                                    }
                                });
                                ll_other.setVisibility(View.VISIBLE);
                                tv_other.setText("再次分享");
                                divider.setVisibility(View.VISIBLE);
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //再次分享
                                        showShare();
                                    }
                                });
                            } else {
                                // The window has opened but upload is no longer allowed, so only
                                // sharing again stays available.
                                ll_turn.setEnabled(false);
                                tvturn.setText("上传截图时间已过");
                                ll_other.setVisibility(View.VISIBLE);
                                tv_other.setText("再次分享");
                                ll_other.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //再次分享
                                        showShare();
                                    }
                                });
                            }
                        } else {
                            ll_turn.setEnabled(false);
                            //设置上传截图时间剩余
                            setTimeLast();
                            // Same guarded countdown start as in the approved case.
                            if (!on) {//判断当前计时线程是是否开启,没开启则开启
                                on = true;
                                handler.sendEmptyMessage(1);//开始倒计时
                            }
                            ll_other.setVisibility(View.VISIBLE);
                            tv_other.setText("再次分享");
                            ll_other.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //再次分享
                                    showShare();
                                }
                            });
                        }

                    }
                    break;
                case "settled":
                    tvturn.setText("活动已完成");
                    ll_turn.setEnabled(false);
                    ll_other.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    break;
                // A missed invite can still be shared. showShare then skips the receive call, and
                // popSharedialog links to the campaign page instead of an invite link.
                case "missed":
                    tvturn.setText("无偿转发");
                    ll_turn.setEnabled(true);
                    ll_other.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    ll_turn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes the remaining wait into the main button label. The day, hour and minute parts appear
     * only when above zero; seconds always appear. For example, [0, 1, 0, 5] gives "1小时5秒 后上传截图".
     * The list must hold four entries.
     */
    private void setTimeLast() {
        List<Integer> interval_time = bean.getUpload_interval_time();
        StringBuffer sb = new StringBuffer("");
        if (interval_time.get(0) > 0) {
            sb.append(interval_time.get(0) + "天");
        }
        if (interval_time.get(1) > 0) {
            sb.append(interval_time.get(1) + "小时");
        }
        if (interval_time.get(2) > 0) {
            sb.append(interval_time.get(2) + "分");
        }
        sb.append(interval_time.get(3) + "秒");
        tvturn.setText(sb.append(" 后上传截图"));
    }


    /**
     * 判断上传截图状态
     */
    public int judgeUploadSnapStatus() {
        // Starting at 0 means an empty or null image status maps to 0, the same as pending or any
        // unknown value. Only passed gives 1 and rejected gives 2, and callers treat 0 as under
        // review.
        int snapStatus = 0;
        String status = bean.getImg_status();
        if (!StringUtils.isEmpty(status)) {
            switch (status) {
                case "pending":
                    //等待中
                    snapStatus = 0;
                    break;
                case "passed":
                    //审核通过
                    snapStatus = 1;
                    break;
                case "rejected":
                    //审核拒绝
                    snapStatus = 2;
                    break;
                default:
                    snapStatus = 0;
                    break;
            }
        }
        return snapStatus;
    }


    /**
     * 显示审核截图diglog
     */
    private void showSnapDialog() {
        // Shows the uploaded screenshot full screen. It reuses the help layout with the image
        // visible and the web page hidden, and loads the screenshot URL from bean into the image.
        SwipeBackDialog dialog = new SwipeBackDialog(this, R.layout.dialog_help);
        View view = dialog.getView();
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_image.setVisibility(View.VISIBLE);
        WebViewPage webViewPage = (WebViewPage) view.findViewById(R.id.webViewPage);
        webViewPage.setVisibility(View.GONE);
        final MyProgress myProgress = new MyProgress(this);
        final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };

        // Sized to the full screen width and to the screen height minus the status bar.
        dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
        dialog.showDialog();


        //显示图片
        MyBitmapUtils.loadImage(this, iv_image, bean.getScreenshot(), new IImageLoadder.LoadImageListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                //开启进度
                MarketingDetilActivity3.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgress.createDialog("正在加载图片..");
                    }
                });
            }

            @Override
            public void onLoadingFailed(String s, View view, Object o) {
                //关闭进度
                MarketingDetilActivity3.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgress.close();
                        T.showShort(MarketingDetilActivity3.this, "图片加载失败");
                    }
                });
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                //关闭进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgress.close();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                //关闭进度
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgress.close();
                    }
                });
            }
        });
    }

    /**
     * 上传截图
     */
    private void showSelectImageDialog() {
        // Builds a bottom picker in code: two rows of 300 by 50 dp, for the album and for help,
        // split by a 1 dp gray line inside a white vertical layout.
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(300), DensityUtils.dp2px(50));
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("打开相册");
        textView.setTag(1);
        TextView textView1 = new TextView(this);
        textView1.setGravity(Gravity.CENTER);
        textView1.setText("帮助");
        textView1.setTag(2);
        linearLayout.addView(textView, layoutParams);
        View view = new View(this);
        view.setBackgroundColor(getResources().getColor(R.color.gray));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1));
        linearLayout.addView(view, layoutParams1);
        linearLayout.addView(textView1, layoutParams);
        final MyDialog myDialog = new MyDialog(this, linearLayout);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for images in external storage; the chosen item comes
                // back in onActivityResult under IMAGE_REQUEST_CODE. The picker sheet closes right
                // after the launch.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST_CODE);
                myDialog.dismiss();
            }
        });
        textView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog opens over this sheet, which stays open.
                showHelpDialog();
            }
        });
        // Tapping outside closes the sheet; it sits at the bottom of the window and uses the given
        // animation style.
        myDialog.dg.setCanceledOnTouchOutside(true);
        myDialog.dg.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.dg.getWindow().setWindowAnimations(R.style.umeng_socialize_dialog_animations);
        myDialog.showDialog();
    }

    /**
     * 显示帮助的Dialog
     */
    private void showHelpDialog() {
        // Opens a full-screen help dialog that loads the sample page into the web view and sets
        // the help picture as the image background.
        SwipeBackDialog dialog = new SwipeBackDialog(this, R.layout.dialog_help);
        View view = dialog.getView();
        WebViewPage webViewPage = (WebViewPage) view.findViewById(R.id.webViewPage);
        webViewPage.startLoadView("http://campaign-app.example/screenshot_sample", true, "");
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        iv_image.setBackgroundResource(R.drawable.uploadsnap_help);
        final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        };
        // Same full-screen sizing as the screenshot viewer.
        dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
        dialog.showDialog();
    }


    /**
     * 活动分享
     */
    private void showShare() {
        // Sharing needs an invite link. When the invite has no uuid yet and is not missed, a
        // receive request creates the invite first, and the returned invite replaces bean before
        // the share sheet opens. Otherwise the sheet opens at once.
        final MyProgress myProgress = new MyProgress(this);
        if (StringUtils.isEmpty(bean.getUuid()) && !bean.getStatus().equals("missed")) {
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("[url]", HelpTools.getUrl("api/v1/campaigns/" + bean.getCampaign().getId() + "/receive"));
            myProgress.createDialog("正在创建链接");
            MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
                @Override
                public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                    myProgress.close();
                    CampaignInviteBean baseBean = GsonTools.jsonToBean(responceBean.pair.second, CampaignInviteBean.class);
                    // On a non-zero error code the progress closes and nothing else happens; the
                    // share sheet is not shown.
                    if (baseBean.getError() == 0) {
                        bean = baseBean.getCampaign_invite();
                        popSharedialog();
                    }
                }

                @Override
                public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                    super.onFailure(responceBean);
                    myProgress.close();
                }
            });
        } else {
            popSharedialog();
        }
    }


    private void popSharedialog() {
        // Initialises the share SDK on every call, then fills a one-key share aimed straight at
        // the WechatMoments platform. The result comes back through MySharedListener.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform("WechatMoments");
        oks.setCallback(new MySharedListener());
        sharedByWechat = true;
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享标题
        oks.setTitle(bean.getCampaign().getName());
        // 标题链接
        oks.setTitleUrl(bean.getShare_url());
        // 分享文本
        oks.setText(bean.getCampaign().getDescription());
        // 分享图片地址
        oks.setImageUrl(bean.getCampaign().getImg_url());
        // 分享链接,无偿转发时使用活动原链接
        if (bean.getStatus().equals("missed")) {
            oks.setUrl(bean.getCampaign().getUrl());
        } else {
            oks.setUrl(bean.getShare_url());
        }

        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://campaign-app.example/");
        // 启动分享GUI
        oks.show(this);

    }

    /**
     * Receives the share outcome. Only a completed share reaches shareSuccess; error and cancel
     * show a toast and set shareCancle.
     */
    public class MySharedListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            T.showShort(MarketingDetilActivity3.this, "分享成功");
            shareSuccess();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            T.showShort(MarketingDetilActivity3.this, "分享失败");
            shareCancle = true;
        }

        @Override
        public void onCancel(Platform platform, int i) {
            T.showShort(MarketingDetilActivity3.this, "取消分享");
            shareCancle = true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity from onCreate.
        MyApp.getMg().removeActivity(this);
        on = false;
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View v) {
        // The one handled id opens the lower detail page of the sliding layout with animation. sdl
        // stays null until init runs, hence the check.
        switch (v.getId()) {

            case R.id.tv_tuiguangdetil:
                if (sdl != null) {
                    sdl.smoothOpen(true);
                }
                break;
        }
    }


    /**
     * 上传转发截图
     */
    public void uploadTurnImage(File file) {
        // Prints the formatted file size to standard output before the upload.
        System.out.println(FileSizeUtil.getAutoFormatFileOrFilesSize(file.getPath()));
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        // The upload is addressed by the invite's own id, so bean must already hold a received
        // invite.
        requestMap.put("[url]", HelpTools.getUrl("api/v1/campaign_invites/" + bean.getId() + "/upload_screenshot"));
        // The file travels in the same map as the URL, under the field name screenshot with a JPEG
        // type prefix.
        requestMap.put("[file/image/jpeg]screenshot", file);
        final MyProgress myProgress = new MyProgress(this);
        myProgress.createDialog(R.string.progress_postinfo);
        MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                myProgress.close();
                UploadSnapBean baseBean = GsonTools.jsonToBean(responceBean.pair.second, UploadSnapBean.class);
                // On success, only the screenshot URL in bean changes, and the buttons are set by
                // hand to the under-review layout that setTurnButtonStatus uses for review status
                // 0, without a reload. On an error code, the server's detail text is shown.
                if (baseBean.getError() == 0) {
                    bean.setScreenshot(baseBean.getScreenshot_url());
                    tvturn.setText("审核中,查看截图");
                    ll_turn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSnapDialog();
                        }
                    });
                    ll_other.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    tv_other.setText("重新上传");
                    ll_other.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSelectImageDialog();
                        }
                    });
                    T.showShort(MarketingDetilActivity3.this, "上传截图成功");
                } else {
                    T.showShort(MarketingDetilActivity3.this, baseBean.getDetail());
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                myProgress.close();
                T.showShort(MarketingDetilActivity3.this, "上传截图失败,请重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancelled is handled, and data is expected to carry the picked
        // image URI.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    Uri selectedImage = data.getData();
                    // The picked content URI is turned into a file path, which the compression
                    // step below reads.
                    final String finalPicturePath = CommonUtil.getAbsoluteImagePath(this, selectedImage);
                    // Compression runs on a worker thread. Opening the progress, closing it and
                    // starting the upload are posted to the UI thread in that order, so the dialog
                    // always opens before it closes. A null compressed path stops the upload with
                    // a toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final MyProgress myProgress = new MyProgress(MarketingDetilActivity3.this);
                            MarketingDetilActivity3.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myProgress.createDialog("正在压缩图片,请稍后");
                                }
                            });
                            final String uploadPicturePath = MyBitmapUtils.getCompressImagePath(finalPicturePath);
                            MarketingDetilActivity3.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myProgress.close();
                                    if (uploadPicturePath == null) {
                                        T.showShort(MarketingDetilActivity3.this, "图片不存在,请检查本地路径");
                                    } else {
                                        uploadTurnImage(new File(uploadPicturePath));
                                    }
                                }
                            });
                        }
                    }).start();
                    break;
            }
        }
    }


    /**
     * 分享成功后上传
     */
    private void shareSuccess() {
        // Reports the share to the backend only while the invite is running, so shares made in
        // other states, such as missed or the share-again buttons, are not reported. On success
        // the new invite replaces bean and is posted on the default bus for the fragments; init
        // then rebuilds the buttons and the upload hint appears.
        if (bean.getStatus().equals("running")) {//处于进行中
            HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("[url]", HelpTools.getUrl("api/v1/campaign_invites/" + bean.getId() + "/share"));
            MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
                @Override
                public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                    CampaignInviteBean baseBean = GsonTools.jsonToBean(responceBean.pair.second, CampaignInviteBean.class);
                    if (baseBean.getError() == 0) {
                        bean = baseBean.getCampaign_invite();
                        //刷新fragment显示
                        Bus.getDefault().post(baseBean);
                        init();
                        show();
                    }
                }
            });
        }
    }

    /**
     * 分享成功后弹出dialog
     */
    private void show() {
        // Small 270 by 150 dp dialog shown after a reported share. Its button opens the
        // full-screen screenshot help and closes this dialog.
        final MyDialog myDialog = new MyDialog(this, R.layout.dialog_uploadsceenshotinfo);
        TextView tv_know = (TextView) myDialog.getView().findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示详细的dialog
                showHelpInfoDialog();
                myDialog.dismiss();
            }
        });
        myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(270), DensityUtils.dp2px(150));
        myDialog.showDialog();
    }

    /**
     * 显示转发截图的帮助dialog
     */
    private void showHelpInfoDialog() {
        // Full-screen help about the share screenshot, closed by its own button.
        SwipeBackDialog myDialog = new SwipeBackDialog(this, R.layout.dialog_upload_screenshot_help);
        TextView tv_know = (TextView) myDialog.getView().findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
        myDialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen as usual; the countdown is stopped later in onDestroy.
        super.onBackPressed();//直接退出
    }


}
