/*
 * Shows a pickable grid of tags fetched from the server, lets the user toggle them, and sends the
 * picked tag names back as the user's profile tags. The list request's callback builds five
 * centred rows of image tiles, and each tile's check listener feeds the shared selectTags map.
 * Tiles whose label matches a tag already on the stored login bean start checked. The finish
 * button joins the map's values into one comma-separated string and PUTs it; on success the
 * returned login bean replaces the stored one and the screen closes. A pull-down reloads the list
 * and rebuilds the rows.
 */
package cn.com.prisavel.robineight.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.TagListBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BrandPreferenceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layout_content;
    private TagListBean tagListBean;
    /**
     * Picked tags keyed by label, with the tag name as value; being a LinkedHashMap, the submitted
     * string follows the order in which tiles were checked.
     */
    private HashMap<String,String> selectTags;

    /**
     * Only pull-down does work, passing its view so the reload can end the refresh spinner;
     * pull-up is left empty.
     */
    protected PullToReflashUtils.PullTask getPullTaks() {
        return new PullToReflashUtils.PullTask() {

            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView,
                               int reflashTime) {

            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView,
                                 int reflashTime) {
                getTagsData(pullToRefreshListView);
            }
        };
    }

    @Override
    protected Object getChildView() {
        return R.layout.activity_select_tags ;
    }

    @Override
    public String getTitleString() {
        return "";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The swipe-back gesture is turned off so swipes on the screen don't close the activity.
        getSwipeBackLayout().setEnableGesture(false);
        LinearLayout ll_window = (LinearLayout) findViewById(R.id.ll_window);
        PullToRefreshScrollView prsv = (PullToRefreshScrollView) findViewById(R.id.prsv);
        new PullToReflashUtils(activity, prsv, getPullTaks());
        // Sizes the outer layout to the screen height minus the status bar.
        ll_window.getLayoutParams().height = ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusHeight(activity);
        getTagsData(null);
        fl_title.setVisibility(View.GONE);
        selectTags = new LinkedHashMap<>();
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }



    /**
     * A null argument marks the first load, which has no refresh spinner to stop.
     */
    private void getTagsData(final PullToRefreshBase pullToRefreshListView) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/tags/list"));
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {

            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                tagListBean = GsonTools.jsonToBean(responceBean.pair.second,TagListBean.class);
                // A non-zero error code leaves the rows already shown as they are.
                if (tagListBean.getError() == 0) {
                    loadTagView(tagListBean.getTags());
                }
                // Called on success and in onFailure alike, so a pull-down refresh always ends.
                if(pullToRefreshListView !=null){
                    pullToRefreshListView.onRefreshComplete();
                }

            }
            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                if(pullToRefreshListView !=null){
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * An empty list leaves the old rows and the selection untouched.
     */
    private void loadTagView(List<TagListBean.TagsEntity> tagsEntitys){
        if(tagsEntitys.size() > 0){
            // On a refresh the old rows are removed first, so rows are not added twice, and
            // their selection goes with them; the new tiles select afresh.
            if(layout_content !=null){
                layout_content.removeAllViews();
                selectTags.clear();
            }
            layout_content = (LinearLayout) findViewById(R.id.layout_content);
            for (int i = 0; i < 5; i++) {
                List<TagListBean.TagsEntity> rowTags = new ArrayList<>();
                // Row starts are 0, 3, 5, 8 and 10, since even rows take three tags and odd rows
                // two, so only the first thirteen tags appear.
                int start = i*2+(i+1)/2;
                int end = start;
                // Stops at the list size, so short lists give short rows; with 4 tags row 1 covers
                // [3,4) and rows 2 to 4 are empty but still added at full height.
                for (int j = 0; j < (i%2==0?3:2); j++) {
                    if(tagsEntitys.size() <= end){
                        break;
                    }
                    end++;
                }
                for (int j = start; j < end; j++) {
                    rowTags.add(tagsEntitys.get(j));
                }
                LinearLayout lineView = creatLineView(rowTags);
                layout_content.addView(lineView);
            }
            layout_content.requestLayout();
        }
    }

    private LinearLayout creatLineView(List<TagListBean.TagsEntity> tagsEntitys) {
        LinearLayout line_layout = new LinearLayout(BrandPreferenceActivity.this);
        line_layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(70));
        // The row's tag holds how many tiles it has.
        line_layout.setTag(tagsEntitys.size());
        line_layout.setLayoutParams(lp);
        BitmapUtils bitmapUtils = new BitmapUtils(activity);
        for (int i = 0; i < tagsEntitys.size(); i++) {
            final View container = createSingleView(tagsEntitys.get(i));
            final CheckBox cb = (CheckBox) container.findViewById(R.id.cb);
            final ImageView iv = (ImageView) container.findViewById(R.id.iv);
            LinearLayout.LayoutParams lp_child = (LinearLayout.LayoutParams) container.getLayoutParams();
            // Two-tile rows get half a tile height on their outer side, which pushes them inward
            // between the three-tile rows. For example, a 240×150 px tile gives marg 75 and
            // leftRight 29 (24+5).
            int marg = lp_child.height/2;
            int leftRight = ((int)(lp_child.width*0.1))+5;
            int topBottom = ((int)(lp_child.height*0.1))+5;
            if(i==0 && tagsEntitys.size()==2){
                lp_child.setMargins(marg,topBottom,leftRight,topBottom);
            }else if((i==1) &&tagsEntitys.size()==2){
                lp_child.setMargins(leftRight,topBottom,marg,topBottom);
            }else {
                lp_child.setMargins(leftRight, topBottom, leftRight, topBottom);
            }
            container.setLayoutParams(lp_child);
            line_layout.addView(container);
            // Loads the tag's cover image into the checkbox itself, which is the visible tile.
            bitmapUtils.display(cb,tagsEntitys.get(i).getCover_url());
            // The listener is set before the pre-check below, so a tag the user already has goes
            // through actionSelect and lands in selectTags as if it had been tapped.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The entity comes from the checkbox tag set in createSingleView.
                    actionSelect(isChecked,(TagListBean.TagsEntity) cb.getTag());
                    Animation scaleAnimation;
                    if(isChecked){
                        iv.setVisibility(View.VISIBLE);
                        // Scales the tile to 1.2 about its centre; with setFillAfter it stays
                        // enlarged until it is unchecked and scaled back.
                        scaleAnimation =  new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    }else{
                        iv.setVisibility(View.GONE);
                        scaleAnimation =  new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    }
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setFillAfter(true);
                    container.startAnimation(scaleAnimation);
                }
            });
            // Any exception while walking the stored login bean's tag list is caught, so that tile
            // just stays unchecked.
            try {
                for(TagListBean.TagsEntity userTag : MyApp.getMg().getLoginBean().getKol().getTags()){
                    if(userTag.getLabel().equals(tagsEntitys.get(i).getLabel())){
                        cb.setChecked(true);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return line_layout;
    }

    private View createSingleView(TagListBean.TagsEntity tagsEntity){
        View view = View.inflate(activity, R.layout.sub_brandselect,null);
        CheckBox check_unit = (CheckBox) view.findViewById(R.id.cb);
        // A transparent button drawable hides the check glyph, so the whole tile acts as the
        // toggle.
        check_unit.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        check_unit.setTextColor(getResources().getColor(R.color.white));
        check_unit.setBackgroundColor(getResources().getColor(R.color.gray));
        check_unit.setTextSize(15);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        check_unit.setTypeface(font);
        check_unit.setTag(tagsEntity);
        check_unit.setGravity(Gravity.CENTER);
        // Tile width is a fixed share of screen width (width/4.5), so three tiles plus margins fit
        // in a row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(ScreenUtils.getScreenWidth(this)/4.5),
                DensityUtils.dp2px(50));
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * A null entity is ignored, and removing a label that isn't in the map changes nothing.
     */
    private void actionSelect(Boolean isSelected,TagListBean.TagsEntity tagsEntity){
        if(tagsEntity!=null) {
            if (isSelected) {
                //被选中
                selectTags.put(tagsEntity.getLabel(),tagsEntity.getName());
            } else {
                selectTags.remove(tagsEntity.getLabel());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_finish){
            if(selectTags.size()>0){
                //进行数据提交
                StringBuffer sb = new StringBuffer("");
                for(String key : selectTags.keySet()){
                    String value = selectTags.get(key);
                    sb.append(value).append(",");
                }
                if(sb.length()>0 && String.valueOf(sb.charAt(sb.length()-1)).equals(",")){
                    sb.deleteCharAt(sb.length()-1);
                }
                updateUserInfo(sb.toString());
            }else{
                T.showShort(activity,"请选择标签");
            }
        }
    }
    private void updateUserInfo(String tags){
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/update_profile"));
        requestMap.put("tags",tags);
        // The dialog is closed in both callbacks, so it never stays open after a reply.
        progress.createDialog(R.string.progress_postinfo);
        MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                progress.close();
                LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second,LoginBean.class);
                if(loginBean.getError() == 0){
                    // Storing the returned bean keeps its tags current, so the next pre-check
                    // matches the new choice.
                    MyApp.getMg().setLoginBean(loginBean);
                    finish();
                }else{
                    T.showShort(BrandPreferenceActivity.this,loginBean.getDetail());
                }

            }
            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                progress.close();
            }
        });
    }
}
