/*
 * Lists the articles the user has collected and reloads that list on pull-down or when an
 * ArticleDetilBean is posted on the default event bus. init registers on the bus and starts
 * getData. Each successful response replaces articleListBean, toggles the no-data view and
 * rebuilds the adapter in initListview, whose click handler opens NewsDetilActivity for the tapped
 * article. onDestroy undoes the bus registration made in init.
 */
package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleCollectListBean;
import cn.com.prisavel.robineight.bean.ArticleDetilBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.database.ArticleDbUtil;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.util.LogUtils;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArticleCollectActivity extends BaseActivity{
    private ListView lv_discover;
    private PullToRefreshBase prsv;
    /**
     * Holds the last successful response. initListview and the item click handler both read its
     * article list, so a row position maps to the same list the adapter shows.
     */
    private ArticleCollectListBean articleListBean;
    private LinearLayout ll_nodata_collect;
    @Override
    protected Object getChildView() {
        return R.layout.activity_article_collect;
    }

    @Override
    public String getTitleString() {
        return "收藏";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Pairs with the unregister in onDestroy. onArticleUnCollect receives events only while
        // this registration holds.
        Bus.getDefault().register(this);
        lv_discover = (ListView) findViewById(R.id.lv_discover);
        ll_nodata_collect = (LinearLayout) findViewById(R.id.ll_nodata_collect);
        title_divider.setVisibility(View.VISIBLE);
        lv_discover.requestFocus();
        prsv = (PullToRefreshBase) findViewById(R.id.prsv1);
        // Only the pull-down handler does work. Pull-up is left empty, and the mode set below
        // allows pulling from the start only.
        PullToReflashUtils pullToReflashUtils = new PullToReflashUtils(activity, prsv, new PullToReflashUtils.PullTask() {
            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {
            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                getData(pullToRefreshListView, "");
            }
        });
        pullToReflashUtils.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Initial load with an empty title filter.
        getData(prsv, "");
    }

    /**
     * Fetches the collected articles of type discovery, sending filter as the title parameter. The
     * refresh indicator is stopped on both completion and failure. A response with a non-zero
     * error leaves the current list and no-data view unchanged.
     */
    public void getData(final PullToRefreshBase prsv,final String filter){
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<String, Object>();
        paramMap.put("[url]", HelpTools.getUrl("api/v2/article_actions/collect"));
        paramMap.put("title", filter);
        paramMap.put("type", "discovery");
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                // The passed view may be null, so the refresh is closed only when there is one.
                if (prsv != null) {
                    prsv.onRefreshComplete();
                }
                ArticleCollectListBean articleListBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleCollectListBean.class);
                if (articleListBean.getError() == 0) {
                    LogUtils.d("收藏的列表"+articleListBean.toString());
                    // Stored before initListview runs, because the adapter and the click listener
                    // read this field.
                    ArticleCollectActivity.this.articleListBean = articleListBean;
                    List<ArticleDetilBean.ArticleActionEntity> article_actions = articleListBean.getArticle_actions();
                    // An empty or null list empties the rows and shows the no-data view again.
                    if(article_actions!=null && article_actions.size()>0){
                        ll_nodata_collect.setVisibility(View.INVISIBLE);
                    }else {
                        LogUtils.d("默认的页面");
                        ll_nodata_collect.setVisibility(View.VISIBLE);
                    }
                    initListview();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                if (prsv != null) {
                    prsv.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Builds a new adapter over the current articleListBean on every call instead of updating the
     * old one. It then scrolls back to the first row.
     */
    public void initListview(){
        lv_discover.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.divider)));
        lv_discover.setDividerHeight(DensityUtils.dp2px(1));

        CommonAdapter<ArticleDetilBean.ArticleActionEntity> adapter = new CommonAdapter<ArticleDetilBean.ArticleActionEntity>(activity, articleListBean.getArticle_actions(), R.layout.item_homepage_discover) {
            @Override
            public void convert(ViewHolder helper, ArticleDetilBean.ArticleActionEntity item, int position) {
                LinearLayout ll_type1 = (LinearLayout) helper.getView(R.id.ll_type1);
                ViewGroup.LayoutParams layoutParams = ll_type1.getLayoutParams();
                // Each row is forced to 100 dp tall whatever height the item layout declares.
                layoutParams.height = DensityUtils.dp2px(100);
                ll_type1.setLayoutParams(layoutParams);
                TextView tv_title = (TextView) helper.getView(R.id.tv_title);
                TextView tv_auth = (TextView) helper.getView(R.id.tv_auth);
                ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
                // Titles over 20 characters are cut to their first 20 plus an ellipsis. A
                // 25-character title shows characters 0 to 19 followed by "...", while a title of
                // exactly 20 characters is shown whole.
                if (!StringUtils.isEmpty(item.getArticle_title()) && item.getArticle_title().length() > 20) {
                    tv_title.setText(item.getArticle_title().substring(0, 20) + "...");
                } else {
                    tv_title.setText(item.getArticle_title());
                }
                // The selected state marks titles that the local article database records as read,
                // so the layout can style read and unread titles differently.
                tv_title.setSelected(ArticleDbUtil.newInstance().judgeArticleIsRead(item.getArticle_id()));
                tv_auth.setText(item.getArticle_author());
                MyBitmapUtils.loadImage(activity, iv_image, item.getArticle_avatar_url(), R.drawable.head_default_normal);
            }
        };
        lv_discover.setAdapter(adapter);
        lv_discover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked entity is passed to NewsDetilActivity as a serializable extra under
                // the key "bean".
                ArticleDetilBean.ArticleActionEntity articleEntity = articleListBean.getArticle_actions().get(position);
                Intent intent = new Intent(activity, NewsDetilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", articleEntity);
                activity.startActivity(intent.putExtras(bundle));
            }
        });
        lv_discover.setSelection(0);
        CommonUtil.messureHeightForRegularListview(lv_discover);
    }

    @BusReceiver
    public void onArticleUnCollect(ArticleDetilBean bean) {
        getData(prsv,"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bus.getDefault().unregister(this);
    }
}
