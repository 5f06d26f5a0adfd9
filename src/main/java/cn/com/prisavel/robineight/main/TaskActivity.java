/*
 * Lists the user's campaign invites filtered by one status taken from the launch bundle, with
 * verifying as the default. init reads the filter, sets the title for three known filters and
 * makes the first request; a pull-down repeats that request from page 1. Each successful answer
 * replaces bean and rebuilds the adapter through initList. For the settled filter it also fills an
 * income panel with the count and summed earnings. Tapping a row opens the detail screen with that
 * invite.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.T;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;

public class TaskActivity extends BaseActivity {

    private ListView lv;
    private int height;
    private ListView list;
    private CampaignListBean bean;
    private CommonAdapter adapter;

    /**
     * Pull-up is empty and pull-down resets the page to 1, so only the first page is ever
     * requested.
     */
    protected PullToReflashUtils.PullTask getPullTaks() {
        return new PullToReflashUtils.PullTask() {

            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int currentPage) {

            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int currentPage) {
                TaskActivity.this.currentPage = 1;
                getActivityTasks(pullToRefreshListView);

            }
        };

    }

    @Override
    protected Object getChildView() {
        return R.layout.activity_task;
    }

    @Override
    public String getTitleString() {
        return "";
    }
    private int currentPage = 1;
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        PullToRefreshListView prsv = (PullToRefreshListView) findViewById(R.id.prsv);
        ll_income = (LinearLayout) findViewById(R.id.ll_income);
        tv_income_count = (TextView) findViewById(R.id.tv_income_count);
        tv_income_sum = (TextView) findViewById(R.id.tv_income_sum);
        new PullToReflashUtils(activity,prsv,getPullTaks());
        // The filter is sent as the status parameter. A value with no case below, such as
        // "settled", leaves the title text as it was.
        filterString = rootBundle.getString("filter", "verifying");

        switch (filterString){
            case "completed":tv_center.setText("已完成任务");break;
            case "verifying":tv_center.setText("待审核任务");break;
            case "waiting_upload":tv_center.setText("待上传截图任务");break;
            default:break;
        }
        title_divider.setVisibility(View.VISIBLE);
        list = prsv.getRefreshableView();

        // null means there is no pull view to finish when the answer arrives.
        getActivityTasks(null);
    }


    /**
     * Rebuilt after every successful load. Item clicks read from bean, so bean and the
     * adapter list must be the same data.
     */
    public void initList(){
        // Each row is bound from one invite entity; the list handed in here is the same one the
        // click listener indexes.
        adapter = new CommonAdapter<CampaignListBean.CampaignInviteEntity>(activity,
                bean.getCampaign_invites(),R.layout.item_task) {

            @Override
            public void convert(ViewHolder helper, CampaignListBean.CampaignInviteEntity item,int position) {


                LinearLayout ll_right = (LinearLayout) helper.getView(R.id.ll_right);
                LinearLayout ll_money = (LinearLayout) helper.getView(R.id.ll_money);
                TextView titleTextView = (TextView) helper.getView(R.id.tv_title);
                TextView timeTextView = (TextView) helper.getView(R.id.tv_time);
                TextView numTextView = (TextView) helper.getView(R.id.tv_num);
                TextView tv_beforemoney = (TextView) helper.getView(R.id.tv_beforemoney);
                TextView tv_earned = (TextView) helper.getView(R.id.tv_earned);
                TextView tv_failed = (TextView) helper.getView(R.id.tv_failed);

                titleTextView.setText(item.getCampaign().getName());
                timeTextView.setText(CommonUtil.getFormatTimeString("yyyy-MM-dd'T'HH:mm:ssZ",CommonUtil.checkString(item.getApproved_at())));
                numTextView.setText("¥"+String.valueOf(item.getEarn_money()));

                // Every row first hides the right panel, the failure label and the money line,
                // because a reused row view would otherwise keep the previous row's visibility;
                // the switch then shows only what applies.
                ll_right.setVisibility(View.GONE);
                tv_failed.setVisibility(View.GONE);
                ll_money.setVisibility(View.GONE);
                tv_earned.setText(String.valueOf(item.getEarn_money()));

                // approved and finished show the money line with the same pending label, settled
                // shows it with the earned label, rejected shows the failure label, and any other
                // status shows none of them. ll_right stays hidden in every case.
                switch (item.getStatus()){
                    case "approved":
                        ll_money.setVisibility(View.VISIBLE);
                        tv_beforemoney.setText("即将赚");
                        break;
                    case "rejected":
                        ll_money.setVisibility(View.GONE);
                        tv_failed.setVisibility(View.VISIBLE);
                        break;
                    case "finished":
                        ll_money.setVisibility(View.VISIBLE);
                        tv_beforemoney.setText("即将赚");
                        break;
                    case "settled":
                        ll_money.setVisibility(View.VISIBLE);
                        tv_beforemoney.setText("已赚");
                        break;

                    default:break;
                }

            }
        };

        // A 1 dp light gray divider is set again on each rebuild.
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        list.setDividerHeight(DensityUtils.dp2px(1f));
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(activity,MarketingDetilActivity3.class);
                Bundle bundle = new Bundle();
                // positions are shifted by one by the pull-to-refresh header
                bundle.putSerializable("bean",bean.getCampaign_invites().get(position-1));
                activity.startActivity(intent.putExtras(bundle));
            }
        });
    }

    private TextView tv_income_count;
    private TextView tv_income_sum;
    private String filterString;
    private LinearLayout ll_income;


    private void getActivityTasks(final PullToRefreshBase pullToRefreshListView){


        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        paramMap.put("[url]", HelpTools.getUrl("api/v1/campaign_invites"));

        paramMap.put("status", filterString);
        paramMap.put("page", currentPage);
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {

                // An error answer keeps bean, the list the shown rows were built from.
                CampaignListBean bean = GsonTools.jsonToBean(responceBean.pair.second, CampaignListBean.class);

                if (bean.getError() == 0) {
                    TaskActivity.this.bean = bean;
                    // An empty result shows a toast and empties the list.
                    initList();
                    if (CommonUtil.getListSize(bean.getCampaign_invites()) == 0) {
                        T.showShort(activity, "没有符合该条件的活动");
                    }

                    // The income panel appears only for the settled filter, and its figures come
                    // from the returned page alone. Example: earnings of 12.5 and 7.5 give a count
                    // of 2 and a sum text of ¥20.0. With no rows the panel is still shown but
                    // keeps its earlier text.
                    if (filterString.equals("settled")) {
                        ll_income.setVisibility(View.VISIBLE);
                        if (CommonUtil.getListSize(bean.getCampaign_invites()) >0){
                            tv_income_count.setText(String.valueOf(bean.getCampaign_invites().size()));
                            float sum = 0f;
                            for(CampaignListBean.CampaignInviteEntity s:bean.getCampaign_invites()){
                                sum += s.getEarn_money();
                            }
                            tv_income_sum.setText("¥"+String.valueOf(sum));
                        }

                    }


                }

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
    /**
     * These hold the filter values that init gives titles to; Finished holds "completed", not
     * "finished".
     */
    public static final String Verifying ="verifying";
    public static final String Waiting_upload ="waiting_upload";
    public static final String Finished ="completed";

}
