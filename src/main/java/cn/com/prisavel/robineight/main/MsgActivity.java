/*
 * Shows the user's message list, fetched from the messages endpoint with a status filter taken
 * from the launch bundle, and lets the user open messages, mark one read or mark all read. getMsg
 * runs at init, on pull-down and from the view-all link, and each successful response replaces
 * msgListBean, after which initList builds a new adapter over its messages. Tapping an item calls
 * readMsg, which flips that message's is_read flag once the server confirms, and opens a detail
 * screen for every listed type except "common". The right title button is wired only after a
 * successful load; it asks for confirmation and then calls readAllMsg.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.MsgListBean;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.RefreshActivity;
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
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.MyDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

public class MsgActivity extends RefreshActivity{
	
	private ListView lvListView;
	private MsgListBean msgListBean;
	private TextView scanallmsgTextView;
	private CommonAdapter<MsgListBean.MsgBean> adapter;
	/**
	 * Query values for the status parameter, indexed by statusInt: 0 is all, 1 unread, 2 read.
	 */
	private String [] status=new String[]{"all","unread","read"};
	/**
	 * Index into status; read from the "unread" bundle extra (default 0) and reset to 0 by the
	 * view-all link.
	 */
	private int statusInt;
	
	@Override
	protected Object getContentView() {
		return R.layout.activity_msg;
	}

	@Override
	protected PullToReflashUtils.PullTask getPullTaks() {
		return new PullToReflashUtils.PullTask() {
			
			@Override
			public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {
			}
			
			@Override
			public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
				// Passing the refresh view lets getMsg end the spinner on both success and
				// failure.
				getMsg(pullToRefreshListView);
			}
		};
	}
	@Override
	public String getTitleString() {
		return "信息";
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		// The extra named "unread" carries the status index; only 0 and 1 set a header text here.
		statusInt = rootBundle.getInt("unread",0);
		if(statusInt==0){
			tv_center.setText("全部消息");
		}else if(statusInt==1){
			tv_center.setText("未读消息");
		}
		title_divider.setVisibility(View.VISIBLE);
		LinearLayout ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		
		// Reads the theme's action bar height so ll_msg can fill the screen below the status bar
		// and action bar, e.g. a 1920 px screen with a 72 px status bar and a 168 px action bar
		// gives a minimum height of 1680 px.
		TypedArray actionbarSizeTypedArray = activity.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		final int height = (int) (ScreenUtils.getScreenHeight(activity) -ScreenUtils.getStatusHeight(activity)-h);
		ll_msg.setMinimumHeight(height);
		ll_msg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		lvListView=(ListView) findViewById(R.id.lv);
		scanallmsgTextView=(TextView) findViewById(R.id.tv_scanallmsg);
		scanallmsgTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to all messages: resets the index, hides the link and reloads with no
				// refresh view to complete.
				lvListView.setMinimumHeight(height);
				statusInt = 0;
				tv_center.setText("全部消息");
				scanallmsgTextView.setVisibility(View.GONE);
				getMsg(null);
			}
		});
		
		// First load; null because no pull is in progress.
		getMsg(null);
	}
	
	
	/**
	 * Does nothing while msgListBean is null, so it is only called after a successful load has
	 * stored the list.
	 */
	private void initList(){
		if(msgListBean!=null){
			adapter=new CommonAdapter<MsgListBean.MsgBean>(activity, msgListBean.getMessages(), R.layout.item_msg) {
				
				@Override
				public void convert(ViewHolder helper, MsgListBean.MsgBean item, int position) {
					ImageView ivImage=helper.getView(R.id.iv_image);
					TextView tvText1=helper.getView(R.id.tv_text1);
					TextView tv_title=helper.getView(R.id.tv_title);
					TextView tv_title2=helper.getView(R.id.tv_title2);
					TextView tvText2=helper.getView(R.id.tv_text2);
					TextView tv_time=helper.getView(R.id.tv_time);
					ImageView iv_notread=helper.getView(R.id.iv_notread);

					MyBitmapUtils.loadImage(MsgActivity.this.activity, ivImage, item.getLogo_url());
					// No listed message type fills the second title and text, so both are hidden
					// on every row.
					tv_title2.setVisibility(View.GONE);
					tvText2.setVisibility(View.GONE);
					
					// "income" and "announcement" rows show only the name as title; the other
					// listed types prefix it with the sender. An unlisted type sets neither title
					// nor text.
					switch (item.getMessage_type()) {
					case "income":
						tvText1.setVisibility(View.VISIBLE);
						tv_title.setText(item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "announcement":
						tv_title.setText(item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "campaign":
						tv_title.setText(item.getSender()+" "+item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "screenshot_passed":
						tv_title.setText(item.getSender()+" "+item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "screenshot_rejected":
						tv_title.setText(item.getSender()+" "+item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "remind_upload":
						tv_title.setText(item.getSender()+" "+item.getName());
						tvText1.setText(item.getTitle());
						break;
					case "common":
						tv_title.setText(item.getSender()+" "+item.getName());
						tvText1.setText(item.getTitle());
						break;
					}
					
					// created_at is parsed with an ISO-8601-style pattern with a numeric zone
					// offset; an empty value leaves the time text as it was.
					if(!StringUtils.isEmpty(item.getCreated_at())){
						tv_time.setText(CommonUtil.getFormatTimeString("yyyy-MM-dd'T'HH:mm:ssZ", item.getCreated_at()));
					}
					
					// The unread dot shows only for unread messages whose type is not "common".
					if(!item.isIs_read()){
						if("common".equals(item.getMessage_type())){
							iv_notread.setVisibility(View.INVISIBLE);
						}else{
							iv_notread.setVisibility(View.VISIBLE);
						}
					}else{
						iv_notread.setVisibility(View.INVISIBLE);
					}
				}
			};

			lvListView.setAdapter(adapter);
			// When the measured height of all rows exceeds 500 dp, the list gets weight 1 so it
			// takes the remaining space in its LinearLayout and scrolls; shorter lists keep their
			// natural height.
			if(CommonUtil.messureHeightForListview(lvListView)> DensityUtils.dp2px(500)){
				((LinearLayout.LayoutParams)lvListView.getLayoutParams()).weight=1;
				fl_content.invalidate();
			}
			
			lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MsgListBean.MsgBean msgBean = msgListBean.getMessages().get(position);
					
					// readMsg is asynchronous, so the detail screen opens without waiting for the
					// read to be confirmed.
					readMsg(msgBean);
				
					Intent intent = new Intent(activity, MarketingDetilActivity3.class);
					
					// The extra key follows the type: an invite id for income and screenshot
					// results, an announcement id, or a campaign id for campaigns and upload
					// reminders; "common" adds none and is not opened below.
					switch (msgBean.getMessage_type()) {
					case "income":
						intent.putExtra("campaign_inviteId", msgBean.getItem_id());
						break;
					case "announcement":
						intent.putExtra("announcementId", msgBean.getItem_id());
						break;
					case "campaign":
						intent.putExtra("campaignId",  msgBean.getItem_id());
						break;
					case "screenshot_passed":
						intent.putExtra("campaign_inviteId", msgBean.getItem_id());
						break;
					case "screenshot_rejected":
						intent.putExtra("campaign_inviteId", msgBean.getItem_id());
						break;
					case "remind_upload":
						intent.putExtra("campaignId",  msgBean.getItem_id());
						break;
					case "common":
						break;
					}
					
					if(!"common".equals(msgBean.getMessage_type())){
						activity.startActivity(intent);
					}
				}
			});
			CommonUtil.messureHeightForListview(lvListView);
		}
	}
	
	/**
	 * PUTs to the message's read endpoint; only when the response's error is 0 does it post the
	 * parsed response on the bus, set the local item's is_read and redraw so its dot disappears.
	 */
	private void readMsg(final MsgListBean.MsgBean msgbean){
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("[url]", HelpTools.getUrl("api/v1/messages/"+msgbean.getId()+"/read"));
		MyHttp.getInstance(null).put(paramMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(IHttpCallBack.ResponceBean responceBean) {
				MsgListBean.MsgBean bean = GsonTools.jsonToBean(responceBean.pair.second, MsgListBean.MsgBean.class);
				if(bean.getError()==0){
					Bus.getDefault().post(bean);
					msgbean.setIs_read(true);
					if(adapter!=null){
						adapter.notifyDataSetInvalidated();
					}
				};
			}
		});
	};
	
	
	/**
	 * PUTs to the read-all endpoint; on success every message in the current msgListBean is marked
	 * read and that list is posted on the bus. Messages not loaded locally are not touched here.
	 */
	private void readAllMsg(){
		LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
		paramMap.put("[url]", HelpTools.getUrl("api/v2/messages/read_all"));
		MyHttp.getInstance(null).put(paramMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(IHttpCallBack.ResponceBean responceBean) {
				MsgListBean.MsgBean bean = GsonTools.jsonToBean(responceBean.pair.second, MsgListBean.MsgBean.class);
				if(bean.getError()==0){
					for (MsgListBean.MsgBean msgBean : msgListBean.getMessages()) {
						msgBean.setIs_read(true);
					}
					Bus.getDefault().post(msgListBean);
					if(adapter!=null){
						adapter.notifyDataSetInvalidated();
					}
				};
			}
		});
	}
	
	
	/**
	 * GETs the messages with status[statusInt] and with_message_stat=y; the argument is the
	 * refresh view to complete, or null.
	 */
	private void getMsg(final PullToRefreshBase pullToRefreshListView){
		LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
		requestMap.put("[url]", HelpTools.getUrl("api/v1/messages"));
		requestMap.put("status",status[statusInt]);
		requestMap.put("with_message_stat","y");
		
		MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
			@Override
			public void onComplate(IHttpCallBack.ResponceBean responceBean) {
				// msgListBean is replaced only on a successful load, which builds a fresh adapter
				// over the new list; an error keeps both.
				MsgListBean msgListBean = GsonTools.jsonToBean(responceBean.pair.second, MsgListBean.class);
				if(pullToRefreshListView!=null){pullToRefreshListView.onRefreshComplete();};
			
				if(msgListBean.getError()==0){
					MsgActivity.this.msgListBean = msgListBean;
					initList();
					// The mark-all button becomes visible and clickable only here, so readAllMsg
					// cannot run before msgListBean holds a list.
					tv_right.setVisibility(View.VISIBLE);
					Drawable drawable=MsgActivity.this.activity.getResources().getDrawable(R.drawable.icon_readallmsg);
					// setCompoundDrawables draws nothing without bounds, so the icon is sized
					// explicitly to 21 by 23 dp.
					drawable.setBounds(0, 0, DensityUtils.dp2px(21), DensityUtils.dp2px(23));
					tv_right.setCompoundDrawables(null, null, drawable, null);
					rl_right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showReadMsgDialog();
						}
					});
				}else{
					// On a server error the detail text is shown as a toast and the previous list
					// stays.
					T.showShort(MsgActivity.this.activity,msgListBean.getDetail());
				}
			};
			
			@Override
			public void onFailure(IHttpCallBack.ResponceBean responceBean) {
				super.onFailure(responceBean);
				// The base failure handling in super does not end the pull, so the refresh view is
				// completed here too.
				if(pullToRefreshListView!=null){pullToRefreshListView.onRefreshComplete();};
			}
		});
	}	
	
	private void showReadMsgDialog(){
		// Reuses the contact-upload dialog layout; its three texts are replaced with a mark-all
		// prompt and yes/no labels.
		final MyDialog myDialog = new MyDialog(activity, R.layout.dialog_uploadcontact);
		View view = myDialog.getView();
		TextView tv_notallow = (TextView)view.findViewById(R.id.tv_notallow);
		TextView tv_allow = (TextView)view.findViewById(R.id.tv_allow);		
		TextView tv_info = (TextView)view.findViewById(R.id.tv_info);	
		
		tv_info.setText("所有消息置为已读");
		tv_allow.setText("是");
		tv_notallow.setText("否");
	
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
				// The dialog is dismissed before the request and does not wait for its response.
				readAllMsg();
			}
		});
		myDialog.dg.getWindow().setLayout(DensityUtils.dp2px(270), DensityUtils.dp2px(150));
		myDialog.showDialog();
	}
}
