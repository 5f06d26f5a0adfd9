/*
 * Runs the article "discover" page inside the home-page activity: it shows a pull-to-refresh list
 * of articles filled from a local database cache and from a server endpoint. onCreate registers on
 * the event bus, stores the container view and activity, and calls init, which wires the views and
 * loads cached articles first. getLivedData reads the cache by the current title filter, and
 * getData fetches from the server, saves the results to the cache, and merges them into
 * articleListBean when unfiltered or into currentList when filtered. One CommonAdapter, built in
 * initListview, displays whichever list was last handed to it. Several short background threads
 * sleep and then post back to the UI thread for delayed visual changes.
 */
package cn.com.prisavel.robineight.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.activity.SearchActivity;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.database.ArticleDbUtil;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.KeyBoardUtils;
import cn.com.prisavel.robineight.util.LimitArrayList;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.bitmap.IImageLoadder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * onCreate must run before any other method here, because init and every view field depend on the
 * container and activity it stores.
 */
public class HomePageDiscover implements HomePage2Activity.IHomepageAction {

    private ListView lv_discover;
    /**
     * Full unfiltered article list; stays null until a non-empty cache read or the first
     * successful server response.
     */
    private ArticleListBean articleListBean;
    private PullToRefreshBase prsv;
    private HomePage2Activity activity;
    private CommonAdapter<ArticleListBean.ArticleEntity> adapter;
    /**
     * Makes switchFragment fetch from the server only the first time the page is shown.
     */
    private boolean firstIn = true;
    private ArticleDbUtil articleDbUtil = ArticleDbUtil.newInstance();
    /**
     * List handed to the adapter after server loads: filtered results when a title filter is set,
     * otherwise a clone of the full list.
     */
    private LimitArrayList<ArticleListBean.ArticleEntity> currentList;
    private TextView tv_cover, tv_etcancle;
    private View container;
    private LinearLayout ll_all, ll_search2, rootView;
    private Context context;
    private TextView tv_right2;
    /**
     * Title filter sent both to the cache query and as the "title" server parameter; when empty,
     * results merge into articleListBean instead of currentList.
     */
    private String currentFilterString;
    private EditText et_search2;

    /**
     * Needs container and activity set, so it is only called from onCreate; it ends with a cache
     * load so the list can show before any server call.
     */
    public void init() {
        ll_all = (LinearLayout) container.findViewById(R.id.ll_all);
        ll_search2 = (LinearLayout) container.findViewById(R.id.ll_search2);
        lv_discover = (ListView) container.findViewById(R.id.lv_discover);
        lv_discover.requestFocus();
        prsv = (PullToRefreshBase) container.findViewById(R.id.prsv1);
        tv_cover = (TextView) container.findViewById(R.id.tv_cover);
        tv_etcancle = (TextView) container.findViewById(R.id.tv_etcancle);
        tv_etcancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and moving focus back to the list is all the cancel button
                // does.
                et_search2.setText("");
                focusOnListview();
            }
        });
        prsv.setVisibility(View.GONE);
        // getRootView hands this pull-to-refresh container to the host.
        rootView = prsv;
        et_search2 = (EditText) container.findViewById(R.id.et_search2);
        // Not focusable, so a tap fires the click listener and opens SearchActivity instead of
        // raising the keyboard.
        et_search2.setFocusable(false);
        et_search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApp.getMg(), SearchActivity.class);
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApp.getMg().startActivity(intent);
            }
        });
        // Pull-up loads older items from the cache first, and getLivedData falls back to the
        // server when the cache has nothing; pull-down always asks the server and prepends.
        PullToReflashUtils pullToReflashUtils = new PullToReflashUtils(activity, prsv, new PullToReflashUtils.PullTask() {
            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                getLivedData();
            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                getData(pullToRefreshListView, PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
        pullToReflashUtils.setMode(PullToRefreshBase.Mode.BOTH);
        initRightIcon();
        // Initial fill from the local cache, before the server is asked in switchFragment.
        getLivedData();
    }

    /**
     * Reads cached articles matching currentFilterString and either builds the list, appends to
     * it, or falls back to a server fetch.
     */
    public void getLivedData() {
        LimitArrayList<ArticleListBean.ArticleEntity> livedArticle = articleDbUtil.getArticle(currentFilterString);
        // On the first load the list is built only from a non-empty cache; otherwise it stays
        // unset until server data arrives. A pull-up that finds no list yet just ends.
        if (articleListBean == null) {
            if (CommonUtil.getListSize(livedArticle) != 0) {
                articleListBean = new ArticleListBean();
                articleListBean.setArticles(livedArticle);
                articleListBean.setArticles_count(livedArticle.size());
                initListview(articleListBean.getArticles());
            }
            // The refresh indicator is ended here even when the cache was empty, so a pull never
            // stays spinning.
            prsv.onRefreshComplete();
        } else {
            if (CommonUtil.getListSize(livedArticle) != 0) {
                // Unfiltered: append to the full list and point the adapter at it directly.
                if (StringUtils.isEmpty(currentFilterString)) {
                    articleListBean.getArticles().addAll(livedArticle);
                    adapter.setmDatas(articleListBean.getArticles());
                } else {
                    // Filtered: cached matches extend currentList, or become it when none exists
                    // yet.
                    if (currentList != null) {
                        currentList.addAll(livedArticle);
                    } else {
                        currentList = livedArticle;
                    }
                    adapter.setmDatas(currentList);
                }
                CommonUtil.messureHeightForRegularListview(lv_discover);
                if (prsv != null) {
                    prsv.onRefreshComplete();
                }
            } else {
                // Empty cache while a list already exists: ask the server for more, appended at
                // the end; getData ends the refresh in its callback.
                getData(prsv, PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    private void initRightIcon() {
        tv_right2 = (TextView) container.findViewById(R.id.tv_right2);
        // Kept invisible until switchFragment shows it.
        tv_right2.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_search);
        // setCompoundDrawables uses the drawable's bounds as they are, so the 21dp square bounds
        // must be set before the call.
        drawable.setBounds(0, 0, DensityUtils.dp2px(21), DensityUtils.dp2px(21));
        tv_right2.setCompoundDrawables(null, null, drawable, null);
    }

    private void initListview(List<ArticleListBean.ArticleEntity> articles) {
        initListview(articles, false);
    }

    /**
     * Creates a new adapter on every call, replacing any earlier one; showEdittext true skips
     * revealing the search bar.
     */
    private void initListview(List<ArticleListBean.ArticleEntity> articles, final boolean showEdittext) {
        KeyBoardUtils.closeKeybord(et_search2, activity);
        lv_discover.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.divider)));
        lv_discover.setDividerHeight(DensityUtils.dp2px(1));
        adapter = new CommonAdapter<ArticleListBean.ArticleEntity>(activity, articles, R.layout.item_homepage_discover) {
            // Shared blank placeholder, put on a recycled image view before its new avatar loads.
            BitmapDrawable nullDrawable = new BitmapDrawable();

            @Override
            public void convert(ViewHolder helper, final ArticleListBean.ArticleEntity item, int position) {
                LinearLayout ll_type1 = (LinearLayout) helper.getView(R.id.ll_type1);
                ViewGroup.LayoutParams layoutParams = ll_type1.getLayoutParams();
                // Each row's container gets a fixed 100dp height regardless of layout.
                layoutParams.height = DensityUtils.dp2px(100);
                ll_type1.setLayoutParams(layoutParams);
                TextView tv_title = helper.getView(R.id.tv_title);
                TextView tv_auth = helper.getView(R.id.tv_auth);
                final ImageView iv_image = helper.getView(R.id.iv_image);
                // The article id is the title's tag so onArticleRead can find this view with
                // findViewWithTag.
                tv_title.setTag(item.getArticle_id());
                tv_title.setText(item.getArticle_title());
                // Selected state marks articles already read (isRead equal to 1).
                tv_title.setSelected(item.getIsRead() == 1);
                tv_auth.setText(item.getArticle_author());
                // Only reload the avatar when the view does not already show this url
                if (!item.getArticle_avatar_url().equals(iv_image.getTag())) {
                    iv_image.setImageDrawable(nullDrawable);
                    MyBitmapUtils.loadImage(activity, iv_image, item.getArticle_avatar_url(), new IImageLoadder.LoadImageListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, Object failReason) {
                            // Reset on failure so the next bind of this row tries again.
                            iv_image.setTag("");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            iv_image.setTag(item.getArticle_avatar_url());
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }
        };
        lv_discover.setAdapter(adapter);
        lv_discover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked entity goes to NewsDetilActivity as a Serializable extra under the
                // key "bean".
                ArticleListBean.ArticleEntity articleEntity = (ArticleListBean.ArticleEntity) parent.getItemAtPosition(position);
                Intent intent = new Intent(activity, NewsDetilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", articleEntity);
                activity.startActivity(intent.putExtras(bundle));
            }
        });
        // After a 500ms delay, back on the UI thread, the search bar is revealed and focus moved
        // to the list; views are only touched inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!showEdittext) {
                                ll_search2.setVisibility(View.VISIBLE);
                                focusOnListview();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        CommonUtil.messureHeightForRegularListview(lv_discover);
    }

    /**
     * Takes focus away from the search bar and box and gives it to the list, also making the list
     * focusable in touch mode.
     */
    private void focusOnListview() {
        ll_search2.clearFocus();
        et_search2.clearFocus();
        lv_discover.requestFocus();
        lv_discover.setFocusableInTouchMode(true);
        lv_discover.setFocusable(true);
    }

    /**
     * Called by the event bus, registered in onCreate, when an article has been read.
     */
    @BusReceiver
    public void onArticleRead(ArticleListBean.ArticleEntity articleEntity) {
        // Only rows currently on screen have a view; off-screen rows rely on the loop below.
        View view = lv_discover.findViewWithTag(articleEntity.getArticle_id());
        if (view != null) {
            view.setSelected(true);
        }
        // The listed entry too, so a row bound again stays read.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (articleEntity.getArticle_id().equals(adapter.getItem(i).getArticle_id())) {
                adapter.getItem(i).setIsRead(1);
            }
        }
    }

    /**
     * A null prsv means a load not started by a gesture (from switchFragment); pulling is then
     * disabled on the page's own widget until the response or failure sets it back to BOTH.
     */
    public void getData(final PullToRefreshBase prsv, final PullToRefreshBase.Mode mode) {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        // The "[url]" key carries the endpoint alongside the query parameters; LinkedHashMap keeps
        // insertion order.
        paramMap.put("[url]", HelpTools.getUrl("api/v2/articles"));
        paramMap.put("title", currentFilterString);
        paramMap.put("type", "discovery");
        if (prsv == null) {
            this.prsv.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        MyHttp.getInstance(null).get(paramMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                final ArticleListBean articleListBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleListBean.class);
                // Error code 0 is treated as success; results are saved to the cache before being
                // merged.
                if (articleListBean.getError() == 0) {
                    articleDbUtil.save(articleListBean.getArticles());
                    if (StringUtils.isEmpty(currentFilterString)) {
                        if (HomePageDiscover.this.articleListBean == null) {
                            HomePageDiscover.this.articleListBean = articleListBean;
                        } else {
                            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                                // Pull-down prepends: with 10 listed articles and 5 returned, the
                                // new ones take positions 0 to 4 and the old ones 5 to 14; the
                                // view is then scrolled 60dp down.
                                HomePageDiscover.this.articleListBean.getArticles().addAll(0, articleListBean.getArticles());
                                HomePageDiscover.this.prsv.getRefreshableView().scrollTo(0, DensityUtils.dp2px(60));
                            } else {
                                HomePageDiscover.this.articleListBean.getArticles().addAll(articleListBean.getArticles());
                            }
                        }
                        // Whatever the mode, currentList is replaced by a clone of the full list,
                        // and that clone is what the adapter receives below.
                        currentList = (LimitArrayList) HomePageDiscover.this.articleListBean.getArticles().clone();
                    } else {
                        // Filtered: the first response becomes currentList, later ones are
                        // prepended or appended by mode.
                        if (currentList == null) {
                            currentList = articleListBean.getArticles();
                        } else {
                            if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                                currentList.addAll(0, articleListBean.getArticles());
                            } else {
                                currentList.addAll(articleListBean.getArticles());
                            }
                        }
                    }
                    // With an adapter already built, only its data is swapped; otherwise the list
                    // view is built only when the full list has items.
                    if (adapter != null) {
                        adapter.setmDatas(currentList);
                        CommonUtil.messureHeightForRegularListview(lv_discover);
                    } else if (CommonUtil.getListSize(HomePageDiscover.this.articleListBean.getArticles()) > 0) {
                        initListview(currentList);
                    }
                    // After 400ms the update banner shows this response's article count, then the
                    // refresh ends or pulling is turned back on.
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
                                    showCover(articleListBean.getArticles_count());
                                    if (prsv != null) {
                                        prsv.onRefreshComplete();
                                    } else {
                                        HomePageDiscover.this.prsv.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                }
                            });
                        }
                    }).start();
                } else if (prsv != null) {
                    prsv.onRefreshComplete();
                } else {
                    HomePageDiscover.this.prsv.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                // Same restore as for an error code, so a failed request never leaves pulling
                // disabled.
                if (prsv != null) {
                    prsv.onRefreshComplete();
                } else {
                    HomePageDiscover.this.prsv.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
    }

    @Override
    public void tvRightOnclick(View view) {
        // Same search launch as tapping the search box.
        Intent intent = new Intent(MyApp.getMg(), SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getMg().startActivity(intent);
    }

    @Override
    public void onCreate(View container, Activity activity) {
        // Registered before init so onArticleRead can receive events; unregistered in onDestroy.
        Bus.getDefault().register(this);
        this.container = container;
        // Throws ClassCastException unless the host activity is a HomePage2Activity.
        this.activity = (HomePage2Activity) activity;
        this.init();
    }

    @Override
    public void onDestroy() {
        Bus.getDefault().unregister(this);
    }


    @Override
    public void switchFragment() {
        lv_discover.requestFocus();
        ll_all.setBackgroundColor(activity.getResources().getColor(R.color.white));
        activity.showHaveData(true);
        tv_right2.setVisibility(View.VISIBLE);
        if (firstIn) {
            this.getData(null, PullToRefreshBase.Mode.PULL_FROM_START);
            firstIn = false;
        }
    }

    /**
     * Shows the update banner only when it is hidden and the host's current page index is 0, then
     * hides it again after 1600ms.
     */
    private void showCover(int articles_count) {
        if (tv_cover.getVisibility() == View.GONE) {
            synchronized (this) {
                // Visibility is checked again inside the lock so two calls cannot both start a
                // banner.
                if (tv_cover.getVisibility() == View.GONE && activity.getHomePageManager().getCurrentFragment() == 0) {
                    tv_cover.setVisibility(View.VISIBLE);
                    // The banner text embeds the article count passed in from the server response.
                    tv_cover.setText("Robin8引擎有" + articles_count + "条更新");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1600);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_cover.setVisibility(View.GONE);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void doubleClick() {
        if (!prsv.isRefreshing()) {
            prsv.getRefreshableView().scrollTo(0, 0);
            prsv.setmCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            prsv.setRefreshing(true);
        }
    }
}
