/*
 * Shows the user's wallet screen. A background task calls getUserAccount, which fetches the
 * account over HTTP, fills the balance labels, draws a line chart of per-date stats and enables
 * the withdraw button once the available amount is over 100. The withdraw dialog checks the name,
 * amount and Alipay account, then posts a request and reloads the account on success. Pulling the
 * scroll view down runs the same load again. The alive flag, cleared in onDestroy, stops a late
 * response from building the chart.
 */
package cn.com.prisavel.robineight.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.UserAccountBean;
import cn.com.prisavel.robineight.bean.WithDrawBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyRegExpUtil;
import cn.com.prisavel.robineight.util.MyToast;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.com.prisavel.robineight.widget.SwipeBackDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class InComeActivity extends BaseActivity {

    private TextView tv_canuse;
    private TextView tv_daishenhe;
    private TextView aleardypayTextView;
    private TextView paysoonTextView;
    private TextView turnTextView;
    private TextView tv_income_sum;
    private TextView tv_income_count;
    private FrameLayout fl_chartview;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private ProgressBar in_come_progressbar;
    /**
     * Only hides the progress bar. The HTTP failure path shows the bar and posts a message delayed
     * by 5000 ms, so after a failure the bar stays visible for about five seconds and is then
     * removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            in_come_progressbar.setVisibility(View.GONE);
        }
    };
    /**
     * Set true in init and false in onDestroy. createChartView2 checks it so a response arriving
     * after destruction does not add views.
     */
    private boolean alive;
    /**
     * Holds the first load started in init. Refreshes use their own task instances.
     */
    private ProgressBarAsyncTask asyncTask;
    private TextView tv_today_income;

    /**
     * Pulling up does nothing. Pulling down creates a new ProgressBarAsyncTask each time, because
     * an AsyncTask instance may be executed only once.
     */
    protected PullToReflashUtils.PullTask getPullTaks() {
        return new PullToReflashUtils.PullTask() {
            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {

            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                ProgressBarAsyncTask refreshTask = new ProgressBarAsyncTask();
                refreshTask.execute();
            }
        };
    }

    @Override
    protected Object getChildView() {
        return R.layout.activity_in_come;
    }

    @Override
    public String getTitleString() {
        return "我的钱包";
    }

    /**
     * Every view the account callbacks write to must be looked up before the task is executed at
     * the end, or a fast response would hit null fields.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        alive = true;
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.prsv);
        PullToReflashUtils pullToReflashUtils = new PullToReflashUtils(activity, pullToRefreshScrollView, getPullTaks());
        CircleImageView civ_imagehead = (CircleImageView) findViewById(R.id.civ_imagehead);
        civ_imagehead.setVisibility(View.VISIBLE);
        aleardypayTextView = (TextView) findViewById(R.id.tv_aleardypay);
        paysoonTextView = (TextView) findViewById(R.id.tv_paysoon);
        turnTextView = (TextView) findViewById(R.id.tv_turn);
        tv_canuse = (TextView) findViewById(R.id.tv_canuse);
        LinearLayout ll_soon_income = (LinearLayout) findViewById(R.id.ll_soon_income);
        tv_income_sum = (TextView) findViewById(R.id.tv_income_sum);
        tv_income_count = (TextView) findViewById(R.id.tv_income_count);
        // The withdraw label gets its text here but no click listener. Clicks are wired only after
        // a successful account response with enough balance.
        turnTextView.setText("提现");
        tv_today_income = (TextView) findViewById(R.id.tv_today_income);
        fl_chartview = (FrameLayout) findViewById(R.id.fl_chartview);
        in_come_progressbar = (ProgressBar) findViewById(R.id.in_come_progressbar);
        in_come_progressbar.setVisibility(View.VISIBLE);
        ll_soon_income.requestFocus();
        ll_soon_income.setOnClickListener(this);
        tv_today_income.setOnClickListener(this);
        asyncTask = new ProgressBarAsyncTask();
        asyncTask.execute();
    }

    /**
     * Reuses the dialog_changename layout. It hides the all_input block, shows the ll_more4 block
     * that holds the withdraw fields, and sizes the window to the full screen width and the screen
     * height minus the status bar.
     */
    private void showWithDrawDialog() {
        final MyDialog dialog = new SwipeBackDialog(activity, R.layout.dialog_changename);
        View view = dialog.getView();
        LinearLayout all_input = (LinearLayout) view.findViewById(R.id.all_input);
        view.findViewById(R.id.title_divider).setVisibility(View.VISIBLE);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        LinearLayout ll_more4 = (LinearLayout) view.findViewById(R.id.ll_more4);
        final EditText et_num = (EditText) view.findViewById(R.id.et_num);
        final EditText et_account = (EditText) view.findViewById(R.id.et_account);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText et_withdrawname = (EditText) view.findViewById(R.id.et_withdrawname);
        RelativeLayout rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_title.setText("提现");
        all_input.setVisibility(View.GONE);
        ll_more4.setVisibility(View.VISIBLE);
        dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusHeight(this));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: name, then amount, then account. The first failure shows a
                // toast and returns, so the dialog stays open for correction.
                String num = et_num.getText().toString();
                String account = et_account.getText().toString();
                String name = et_withdrawname.getText().toString();
                if (!MyRegExpUtil.checkChinese(name)) {
                    T.showShort(activity, "请输入正确姓名");
                    return;
                }
                // Only digit strings pass, so "100.5" and "-5" are rejected while "0100" passes as
                // 100. Float.valueOf accepts any digit string, so very long input does not throw.
                if (!num.matches("^\\d+$")) {
                    T.showShort(activity, "请输入正确金额");
                    return;
                } else {
                    Float amount = Float.valueOf(num);
                    // With input "99", the amount is 99 < 100, so a toast shows and the field is
                    // replaced with the available amount shown in paysoonTextView.
                    if (amount < 100) {
                        T.showShort(activity, "最低提现100");

                        et_num.setText(paysoonTextView.getText().toString());
                        return;

                    }
                }
                // The account is accepted if it matches either the mobile pattern or the email
                // pattern.
                if (!MyRegExpUtil.checkMobile(account)) {
                    if (!MyRegExpUtil.checkEmail(account)) {
                        T.showShort(activity, "请输入正确的支付宝账户");
                        return;
                    }
                }

                sendToWithDraw(dialog, num, account, name);

            }
        });
        dialog.showDialog();
    }

    /**
     * The "[url]" entry carries the endpoint alongside the form fields. The amount is sent as the
     * raw digit string. On error 0 the account is reloaded and the dialog dismissed. Any other
     * error shows the server's detail text and leaves the dialog open for another try.
     */
    private void sendToWithDraw(final MyDialog dialog, String num, String account, String name) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/withdraws/apply"));
        requestMap.put("credits", num);
        requestMap.put("real_name", name);
        requestMap.put("alipay_no", account);
        requestMap.put("remark", "");
        MyHttp.getInstance(null).post(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                WithDrawBean withDrawBean = GsonTools.jsonToBean(responceBean.pair.second, WithDrawBean.class);
                if (withDrawBean.getError() == 0) {
                    T.showShort(activity, "申请提现成功");
                    InComeActivity.this.getUserAccount();

                    dialog.dismiss();
                } else {
                    T.showShort(activity, withDrawBean.getDetail());
                }


            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
            }
        });
    }

    /**
     * Parses the response into UserAccountBean and acts only when error is 0. The chart is built
     * first, then the labels. tv_today_income receives the verifying income, tv_canuse the frozen
     * amount and paysoonTextView the available amount.
     */
    private void getUserAccount() {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/account"));
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {

                UserAccountBean userAccountBean = GsonTools.jsonToBean(responceBean.pair.second, UserAccountBean.class);
                List<UserAccountBean.StatsEntity> list_stats = userAccountBean.getStats();
                if (userAccountBean.getError() == 0) {

                    createChartView2(list_stats);
                }


                if (userAccountBean.getError() == 0) {

                    tv_today_income.setText(userAccountBean.getKol().getVerifying_income());
                    aleardypayTextView.setText(userAccountBean.getKol().getTotal_withdraw());
                    tv_canuse.setText(userAccountBean.getKol().getFrozen_amount());
                    paysoonTextView.setText(userAccountBean.getKol().getAvail_amount());
                    // The comparison is strict, so an available amount of exactly 100 keeps the
                    // button disabled with the threshold message. Float.valueOf needs the amount
                    // string to be numeric.
                    if (Float.valueOf(userAccountBean.getKol().getAvail_amount()) > 100) {
                        turnTextView.setEnabled(true);
                        turnTextView.setText("提现");
                        // Each successful load sets a fresh listener, which replaces the previous
                        // one. The disabled branch leaves any earlier listener in place, but
                        // setEnabled(false) stops it from receiving clicks.
                        turnTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWithDrawDialog();
                            }
                        });
                    } else {

                        turnTextView.setEnabled(false);
                        turnTextView.setText("满100元即可提现");
                    }
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                // Shows a network toast, makes the bar visible, and schedules mHandler to hide it
                // 5 seconds later.
                MyToast.showLongToast(InComeActivity.this, "请检查您的网络状况");
                in_come_progressbar.setVisibility(View.VISIBLE);
                super.onFailure(responceBean);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(), 5000);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alive = false;

    }

    /**
     * Does nothing when the activity is gone or stats is null or empty. Otherwise the previous
     * chart is removed and a new one is built on each call. The point x values are the list
     * indexes 0..n-1, which the touch listener relies on.
     */
    private void createChartView2(final List<UserAccountBean.StatsEntity> stats) {
        if (alive && CommonUtil.getListSize(stats) > 0) {
            fl_chartview.removeAllViews();
            LineChartView mLineChartView = new LineChartView(activity);

            List<PointValue> mPointValues = new ArrayList<>();
            List<AxisValue> mAxisValues = new ArrayList<>();
            int sum = 0;
            for (int i = 0; i < stats.size(); i++) {


                float totAmt = stats.get(i).getTotal_amount();
                // The compound assignment truncates to int after each addition. For amounts 0.6,
                // 0.7 and 0.9, sum goes 0 → 0 → 0 → 0, so fractional amounts under 1 can leave sum
                // at 0.
                sum += totAmt;
                mPointValues.add(new PointValue(i, stats.get(i).getTotal_amount()));
                // Each x label is the stat's yyyy-MM-dd date reformatted as MM/dd.
                mAxisValues.add(new AxisValue(i).setLabel(CommonUtil.formatTime("yyyy-MM-dd", stats.get(i).getDate(), "MM/dd")));
            }
            int color = activity.getResources().getColor(R.color.red);
            List<Line> lines = new ArrayList<>();
            Line line = new Line(mPointValues).setColor(color).setCubic(false);
            // Overrides the red colour set on the previous line with a fixed yellow.
            line.setColor(Color.parseColor("#EDB001"));
            line.setPointHilightColor(Color.BLACK);
            lines.add(line);
            LineChartData data = new LineChartData();
            data.setLines(lines);
            Axis axisX = new Axis();
            axisX.setValues(mAxisValues);
            axisX.setTypeface(Typeface.DEFAULT);
            axisX.setDrawVirtualLine(true);
            axisX.setHasSeparationLine(true);
            axisX.setTextSize(12);
            data.setAxisXBottom(axisX);
            Axis axisY = new Axis();
            axisY.setAutoGenerated(true);
            axisY.setHasLines(true);
            axisY.setDrawVirtualLine(true);
            axisY.setHasTiltedLabels(false);
            axisY.setHasSeparationLine(false);
            data.setAxisYLeft(axisY);
            // When the truncated sum is below 5, a second line is added to lines with y equal to
            // its index. Its line and point colours use alpha 00, so it is transparent. data2 and
            // its axes are built here, but only data is passed to the view below.
            if (sum < 5) {
                List<PointValue> mPointValues2 = new ArrayList<>();
                List<AxisValue> mAxisValues2 = new ArrayList<>();
                for (int i = 0; i < stats.size(); i++) {
                    mPointValues2.add(new PointValue(i, i));
                    mAxisValues2.add(new AxisValue(i));
                }
                Line line2 = new Line(mPointValues2).setColor(color).setCubic(false);
                line2.setColor(Color.parseColor("#00ffffff"));
                line2.setPointColor(Color.parseColor("#00ffffff"));
                lines.add(line2);
                LineChartData data2 = new LineChartData();
                data2.setLines(lines);
                Axis axisX2 = new Axis();
                axisX2.setValues(mAxisValues2);
                axisX2.setTypeface(Typeface.DEFAULT);
                axisX2.setDrawVirtualLine(true);
                axisX2.setLineColor(Color.BLACK);
                axisX2.setHasTiltedLabels(false);
                data2.setAxisXBottom(axisX2);
                Axis axisY2 = new Axis();
                axisY2.setAutoGenerated(true);
                axisY2.setHasLines(true);
                axisY2.setDrawVirtualLine(true);
                axisY2.setHasTiltedLabels(false);
                axisY2.setHasSeparationLine(true);
                data2.setAxisYLeft(axisY2);
            }

            // Touch selection works, but zoom, chart scrolling and horizontal container scrolling
            // are off, so the chart stays fixed inside the pull-to-refresh scroll view.
            mLineChartView.setInteractive(true);
            mLineChartView.setZoomEnabled(false);
            mLineChartView.setScrollEnabled(false);
            mLineChartView.setContainerScrollEnabled(false, ContainerScrollType.HORIZONTAL);
            mLineChartView.setLineChartData(data);
            mLineChartView.setVisibility(View.VISIBLE);
            mLineChartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {

                // The point highlighted last, kept so that only one point is in mode 1 at a time.
                PointValue lastSelect;

                @Override
                public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                    // pointIndex is used directly as the stats index, which holds because point x
                    // values equal list indexes. lineIndex is ignored, so touching point i on
                    // either line shows the stats for entry i.
                    final UserAccountBean.StatsEntity statsEntity = stats.get(pointIndex);
                    tv_income_count.setText(String.valueOf(statsEntity.getCount()));
                    tv_income_sum.setText(String.valueOf(statsEntity.getTotal_amount()));
                    if (lastSelect != null)
                        lastSelect.setMode(0);
                    value.setMode(1);
                    lastSelect = value;
                }

                @Override
                public void onValueDeselected() {
                }
            });
            // Sets the chart to 220 dp tall and full width. It is inserted at index 0, so any
            // other children of the frame draw over it.
            fl_chartview.addView(mLineChartView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(220)));
        }
    }

    /**
     * Both the income label and the search id open the same explanatory dialog. Other ids are left
     * to the base class.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_today_income:
                show();
                break;
            case R.id.ib_search:
                show();
                break;
        }
    }

    /**
     * Opens a small 270x150 dp dialog explaining that expected income becomes withdrawable once
     * the activity ends and its screenshot passes review. The confirm button only dismisses it.
     */
    private void show() {
        final MyDialog myDialog = new MyDialog(this, R.layout.dialog_uploadsceenshotinfo);
        View view = myDialog.getView();
        TextView tv_know = (TextView) view.findViewById(R.id.tv_know);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_know.setText("确定");
        tv_info.setText("活动结束并且截图审核通过后\n预计收入将变成可提现收入");
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(270F), DensityUtils.dp2px(150F));
        myDialog.showDialog();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which calls
     * getUserAccount on a worker thread. The views are filled by the HTTP callbacks, not by this
     * task.
     */
    private class ProgressBarAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getUserAccount();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            LogUtils.d("onPostExecute");
            // Runs as soon as getUserAccount returns. INVISIBLE keeps the bar's layout space,
            // unlike the GONE used by mHandler.
            in_come_progressbar.setVisibility(View.INVISIBLE);
            // Ends the pull-to-refresh animation, which is needed after a pull-down refresh and
            // harmless after the first load.
            if (pullToRefreshScrollView != null) {
                pullToRefreshScrollView.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            LogUtils.d("onPreExecute");
            in_come_progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
