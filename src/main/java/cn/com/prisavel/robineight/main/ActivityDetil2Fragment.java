/*
 * Renders one campaign invitation: image, name, description, brand, time range, payment type and a
 * status area. Pulling down on the scroll view hands the refresh to the host activity's getDetil.
 * init reads child, so it can run only after onCreateView has inflated the layout; setBean swaps
 * the bean and runs init again to fill the views. judgeCampainStatus turns the invitation's status
 * string into a number. setUpCenterView uses that number to show either the pay description with a
 * deadline countdown, or the earned amount, click count and a status label.
 */
package cn.com.prisavel.robineight.main;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class ActivityDetil2Fragment extends Fragment {
	
	private View child;
	private CampaignListBean.CampaignInviteEntity bean;
	/**
	 * Used for image loading, the tv_tuiguangdetil click listener and pull-down refresh. Only the
	 * two-argument constructor sets it.
	 */
	private MarketingDetilActivity3 activity;

	public void setBean(CampaignListBean.CampaignInviteEntity bean){
		this.bean = bean;
		init();
	}
	public ActivityDetil2Fragment(){}
	
	public ActivityDetil2Fragment(MarketingDetilActivity3 activity,CampaignListBean.CampaignInviteEntity bean){
		this.activity = activity;
		this.bean = bean;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		child = inflater.inflate(R.layout.fragment_activity_detil2_v2, container,false);
		init();
		return child;
	}
	private void init() {
		final TextView tvinfo = (TextView) child.findViewById(R.id.tv_info);
		// Returning true consumes every touch event that reaches the description view.
		tvinfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		TextView tv_title = (TextView) child.findViewById(R.id.tv_title);
		TextView tv_left = (TextView) child.findViewById(R.id.tv_left);
		TextView tvtitlesecond = (TextView) child.findViewById(R.id.tv_titlesecond);
		RelativeLayout rl_left = (RelativeLayout) child.findViewById(R.id.rl_left);
		TextView tv_center = (TextView) child.findViewById(R.id.tv_center);
		TextView tv_time = (TextView) child.findViewById(R.id.tv_time);//推广时间
		
		PullToRefreshScrollView prsv = (PullToRefreshScrollView) child.findViewById(R.id.prsv);
		
		TextView tvclickpayfor = (TextView) child.findViewById(R.id.tv_clickpayfor);//回报钱数
		TextView tvclicktimes = (TextView) child.findViewById(R.id.tv_clicktimes);//点击次数
		TextView tvclickpay = (TextView) child.findViewById(R.id.tv_clickpay);
		TextView tvclicktitle = (TextView) child.findViewById(R.id.tv_clicktitle);
		TextView tv_info_brfore_money = (TextView) child.findViewById(R.id.tv_info_brfore_money);
		TextView tv_tuiguangdetil = (TextView) child.findViewById(R.id.tv_tuiguangdetil);
		TextView tv_pertype = (TextView) child.findViewById(R.id.tv_pertype);
		TextView tv_perfortype = (TextView) child.findViewById(R.id.tv_perfortype);
		
		//未开始显示剩余时间
		TextView tv_info_notstart = (TextView) child.findViewById(R.id.tv_info_notstart);
		TextView tv_countdowntime = (TextView) child.findViewById(R.id.tv_countdowntime);
		LinearLayout ll_info_started = (LinearLayout) child.findViewById(R.id.ll_info_started);
		
		ImageView iv = (ImageView) child.findViewById(R.id.iv);
		tvinfo.setTextIsSelectable(true);
		tvinfo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) { 
				// Puts the trimmed description on the clipboard. Returning false leaves the long
				// click unconsumed.
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(tvinfo.getText().toString().trim());
				cmb.getText();
				return false;
			}
		});
		tv_left.setBackgroundResource(R.drawable.arrow_left_white);
		tv_left.setVisibility(View.VISIBLE);
		rl_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) { 
				getActivity().onBackPressed();
			}
		});
		tv_center.setTextColor(getActivity().getResources().getColor(R.color.white));
		tv_center.setTextSize(16);
		
		// Without a bean, only the title bar is styled, and no content or refresh handler is set.
		if(bean != null){
			MyBitmapUtils.loadImage(activity,iv,bean.getCampaign().getImg_url());
			tv_title.setText(bean.getCampaign().getName());
			tvinfo.setText(bean.getCampaign().getDescription());
			tvtitlesecond.setText(bean.getCampaign().getBrand_name());
			tv_center.setText(bean.getCampaign().getBrand_name());
			// Start time and deadline are both parsed with a pattern ending in a numeric 'Z' zone
			// offset, the same pattern getCountDownTime uses.
			tv_time.setText(CommonUtil.formatTime("yyyy-MM-dd'T'HH:mm:ssZ",bean.getCampaign().getStart_time())+" - "+CommonUtil.formatTime("yyyy-MM-dd'T'HH:mm:ssZ",bean.getCampaign().getDeadline()));
			setUpCenterView(tvclickpayfor,tvclicktimes,tv_info_brfore_money,tv_pertype,tv_perfortype,tv_info_notstart,tv_countdowntime,ll_info_started);
			tv_tuiguangdetil.setOnClickListener(activity);
			
			// Both pull directions are allowed, but pullUp is empty and only pullDown does any
			// work.
			prsv.setMode(PullToRefreshBase.Mode.BOTH);
			new PullToReflashUtils(activity,prsv,new PullToReflashUtils.PullTask() {
				
				@Override
				public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {}
				
				@Override
				public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
					activity.getDetil(pullToRefreshListView);
				}
			});
			
		}
	}
	private void setUpCenterView(TextView tvclickpayfor,
			TextView tvclicktimes, TextView tv_info_brfore_money,TextView tv_pertype,TextView tv_perfortype, TextView tv_info_notstart, TextView tv_countdowntime, LinearLayout ll_info_started) {
		String type="";
		String info = "";
		// Budget types other than the three listed fall back to the click wording, the same as
		// "click".
		switch(bean.getCampaign().getPer_budget_type()){
		case "click":type = "点击";
			info = "分享后好友点击此文章 即获得报酬";
			break;
		case "post":type = "转发";
			info = "转发此文章 立即获得报酬";
			break;
		case "cpa":type = "效果";
			info = "分享后好友完成指定任务 即获得报酬";
			break;
		default:type = "点击";
			info = "分享后好友点击此文章 即获得报酬";
			break;
		}
		tv_pertype.setText(type);
		tv_perfortype.setText(" | ¥"+String.valueOf(bean.getCampaign().getPer_action_budget()));
		// Codes 0 and 1 (pending, running) show the pay description and the countdown, and 2 to 6
		// show earnings. The unknown code -2 matches neither branch, so both areas keep the
		// visibility the layout gave them.
		int i = judgeCampainStatus();
		if(i==0 || i==1){
			tv_info_notstart.setVisibility(View.VISIBLE);
			ll_info_started.setVisibility(View.GONE);
			tv_info_notstart.setText(info);
			tv_countdowntime.setText(getCountDownTime());
		}else if(i >= 2 && i <= 6){
			tv_info_notstart.setVisibility(View.GONE);
			ll_info_started.setVisibility(View.VISIBLE);
			// Approved (2) and finished (4) are displayed the same way. The label depends first on
			// img_status being "passed" and then on whether a screenshot exists. Example:
			// finished, img_status null and an empty screenshot show 进行中.
			if(i == 2){
				tvclickpayfor.setText(String.valueOf(bean.getEarn_money()));//获得回报
				tvclicktimes.setText(String.valueOf(bean.getAvail_click()));
				tv_info_brfore_money.setText("即将赚");
				String img_status = bean.getImg_status();
				if("passed".equals(img_status)){
					tv_countdowntime.setText("结算中");
				}else{
					if(StringUtils.isEmpty(bean.getScreenshot())){
						tv_countdowntime.setText("进行中");//推广状态
					}else{
						tv_countdowntime.setText("审核中");
					}
				}
			}else if(i == 3){
				tvclickpayfor.setText(String.valueOf(bean.getEarn_money()));//获得回报
				// A rejected invitation always shows a click count of "0.0", whatever avail_click
				// holds.
				tvclicktimes.setText("0.0");
				tv_info_brfore_money.setText("已赚");
				tv_countdowntime.setText("审核失败");//推广状态
			}else if(i == 4){
				tvclickpayfor.setText(String.valueOf(bean.getEarn_money()));//获得回报
				tvclicktimes.setText(String.valueOf(bean.getAvail_click()));
				tv_info_brfore_money.setText("即将赚");
				String img_status = bean.getImg_status();
				if("passed".equals(img_status)){
					tv_countdowntime.setText("结算中");
				}else{
					if(StringUtils.isEmpty(bean.getScreenshot())){
						tv_countdowntime.setText("进行中");//推广状态
					}else{
						tv_countdowntime.setText("审核中");
					}
				}
			}else if(i == 5){
				tvclickpayfor.setText(String.valueOf(bean.getEarn_money()));//获得回报
				tvclicktimes.setText(String.valueOf(bean.getAvail_click()));
				tv_info_brfore_money.setText("已赚");
				tv_countdowntime.setText("已完成");//推广状态
			}else if(i == 6){
				// A missed invitation always shows "0.0" earned but keeps the real click count.
				tvclickpayfor.setText("0.0");
				tvclicktimes.setText(String.valueOf(bean.getAvail_click()));
				tv_info_brfore_money.setText("已赚");
				tv_countdowntime.setText("已错失");
			}
		}
	}
	/**
	 * 将推广状态转换为数字
	 * return -2未知 0 pending 1 running 2 approved 3 rejected 4 finished 5 settled 6 missed
	 */
	public int judgeCampainStatus(){
		int s = -2;
		// Matching is exact and case-sensitive, so any other spelling keeps the default.
		switch(bean.getStatus()){
		case "pending":s = 0;
			break;
		case "running":s = 1;
			break;
		case "approved":s = 2;
			break;
		case "rejected":s = 3;
			break;
		case "finished":s = 4;
			break;
		case "settled":s = 5;
			break;
		case "missed":s = 6;
			break;
		}
		return s;
	}
	
	private String getCountDownTime() {
		// The bare prefix is returned when the deadline cannot be parsed, because nothing is
		// appended before the exception is caught.
		StringBuffer sb = new StringBuffer("距结束");
		String deadline = bean.getCampaign().getDeadline();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ"); //格式化  
		Date deadDate;
		try {
			deadDate = sdf.parse(deadline);
			  Date currentDate = new Date();  
			    long time1 = deadDate.getTime();
			    long time2 = currentDate.getTime();
			    // A deadline already passed yields a negative gap, shown as ended below.
			    long diff = time1 - time2;//得到两个时间的差值
			    // Example: a gap of 90,061,000 ms gives day 1, then hour 1 from the 3,661,000 ms
			    // left after whole days, then minute 1 from the remaining 61,000 ms. The result
			    // reads 距结束1天1小时1分钟.
			    long day = diff / 86400000;//转换成天  86400 000
			    long hour = diff % 86400000 / 3600000;//不足一天的，转换成小时
			    long minute = diff % 86400000 % 3600000 /60000;//不足一小时的，转换成分
			    
			    sb.append(day+"天");  
			    sb.append(hour+"小时");
			    sb.append(minute+"分钟");	
			    // "已结束" is returned when the gap is under one minute or the deadline has passed.
			    if(day<=0&&hour<=0&&minute<=0)return "已结束";
		} catch (ParseException e) {
			e.printStackTrace(); 
		}
		return sb.toString();
	}
}
