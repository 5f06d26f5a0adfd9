package cn.com.prisavel.robineight.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.adapter.ArticleAdapter;
import cn.com.prisavel.robineight.adapter.MyQueueAdapter;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.SwipeBackActivity;
import cn.com.prisavel.robineight.customview.pullToRefresh.PullToRefreshBase;
import cn.com.prisavel.robineight.customview.pullToRefresh.PullToRefreshListView;
import cn.com.prisavel.robineight.main.NewsDetilActivity;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.KeyBoardUtils;
import cn.com.prisavel.robineight.util.MyToast;
import cn.com.prisavel.robineight.util2.SharedPreferencesUtils;
import cn.com.prisavel.robineight.widget.ClearEditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SearchActivity extends SwipeBackActivity {

    @ViewInject(R.id.et_search3)
    ClearEditText et_search3;
    @ViewInject(R.id.tv_ss)
    TextView tv_ss;
    @ViewInject(R.id.clean_history)
    ImageButton clean_history;
    @ViewInject(R.id.lv_search)
    PullToRefreshListView lv_search;
    @ViewInject(R.id.search_history)
    ListView search_history;
    @ViewInject(R.id.ll_lv_search)
    LinearLayout ll_lv_search;
    @ViewInject(R.id.ll_search_history)
    LinearLayout ll_search_history;
    /**
     * Static, so the page counter is shared by every instance of this screen. A new search resets
     * it to 1, and each successful response moves it on by one, so the next pull-up asks for the
     * following page.
     */
    private static int currentPage = 1;
    private ArticleAdapter articleAdapter;
    private ArrayList<ArticleListBean.ArticleEntity> mlist = new ArrayList<>();
    private LinkedList<String> queue;
    private SearchHistoryAdapter searchHistoryAdapter;
    private ArrayList<ArticleListBean.ArticleEntity> list;
    /** The keyword of the last search, which the following pages are asked for. */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        ViewUtils.inject(this);
        initView();

    }

    /**
     * When ifAdd is false the search starts again from page 1 and the results replace the current
     * list. When it is true, the next page is appended.
     */
    public void getData(boolean ifAdd) {
        //看下有没有缓存
        if (!ifAdd) {
            currentPage = 1;
            keyword = et_search3.getText().toString();
        }
        String result = SharedPreferencesUtils.getString(this, "api/v2/articles/search", "");
        if (TextUtils.isEmpty(result)) {
        } else {
        }
        getDataFromNet(currentPage, ifAdd);


    }

    private void processData(String result, boolean ifAdd) {
        ArticleListBean articleListBean = GsonTools.jsonToBean(result, ArticleListBean.class);

        if (articleListBean != null && articleListBean.getError() == 0) {
            // A count of zero turns pull-up loading off, so paging stops.
            if (articleListBean.getArticles_count() == 0) {
                lv_search.setHasMoreData(false);
            } else {
                lv_search.setHasMoreData(true);
            }
            list = new ArrayList<>();
            list = articleListBean.getArticles();
            LogUtils.d("成功");
            if (ifAdd) {
                mlist.addAll(list);
            } else {
                mlist.clear();
                mlist.addAll(list);
            }
            // The adapter is created on the first successful response and holds mlist itself.
            // Later responses only change mlist and refresh the adapter.
            if (articleAdapter == null) {
                articleAdapter = new ArticleAdapter(mlist, this);
                lv_search.getRefreshableView().setAdapter(articleAdapter);
            } else {
                articleAdapter.notifyDataSetChanged();
            }
            currentPage++;
        }
        // Both loading indicators are reset for every response, whether or not it parses with error 0.
        lv_search.onPullDownRefreshComplete();
        lv_search.onPullUpRefreshComplete();
    }

    private void getDataFromNet(int pageIndex, final boolean ifAdd) {
        LinkedHashMap<String, Object> paramMap = new LinkedHashMap<>();
        // The "[url]" entry carries the endpoint. The other entries are the query parameters, and
        // the keyword is the one read from the field when page 1 was asked for.
        paramMap.put("[url]", HelpTools.getUrl("api/v2/articles/search"));
        paramMap.put("title", keyword);
        paramMap.put("page", pageIndex);
        MyHttp.getInstance(null).get(paramMap, new IHttpCallBack(null) {
            @Override
            public void onLoading(ResponceBean responceBean) {
                LogUtils.d("onLoading");
            }

            @Override
            public void onComplate(ResponceBean responceBean) {

                // The page counter counts up in processData, only on success, so after a failed
                // pull-up the same page is requested again.
                // The raw body is stored under the endpoint path before it is parsed, so the cache
                // holds the last response even if parsing finds an error.
                SharedPreferencesUtils.saveString(SearchActivity.this, "api/v2/articles/search", responceBean.pair.second);
                processData(responceBean.pair.second, ifAdd);
            }

            @Override
            public void onFailure(ResponceBean responceBean) {
                LogUtils.d("onFailure");
                MyToast.showToast(SearchActivity.this, "请检查您当前的网络！");
                lv_search.onPullUpRefreshComplete();

            }
        });
    }

    private void initView() {
        KeyBoardUtils.openKeybord(et_search3, this);
        et_search3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field switches back to the history view. Typing does not start a
                // search.
                if (s.length() == 0) {
                    tv_ss.setTextColor(Color.GRAY);
                    resetSearch();
                } else {
                    tv_ss.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        });
        // Only pull-up loading is enabled, and it pages through the results.
        lv_search.setScrollLoadEnabled(false);
        lv_search.setPullRefreshEnabled(false);
        lv_search.setPullLoadEnabled(true);
        lv_search.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private ArticleListBean.ArticleEntity itemAtPosition;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemAtPosition = (ArticleListBean.ArticleEntity) lv_search.getRefreshableView().getItemAtPosition(position);
                if (!itemAtPosition.haveRead) {
                    itemAtPosition.haveRead = true;
                }
                LogUtils.d("跳转到详情页面");
                // Redraws the list so the entry shows as read before the detail screen opens.
                articleAdapter.notifyDataSetChanged();
                Intent intent = new Intent(SearchActivity.this, NewsDetilActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", itemAtPosition);
                startActivity(intent.putExtras(bundle));
            }
        });
        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.d("下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.d("上拉加载");
                getData(true);
            }
        });

        ////////////搜索记录的
        queue = new LinkedList<String>();
        // Loads the history written in onDestroy. When that fails, for example because the file
        // does not exist yet, the queue stays empty.
        try(ObjectInputStream ois=new ObjectInputStream(openFileInput("queue"))){
            LinkedList<String> saved=(LinkedList<String>) ois.readObject();
            System.out.println("对象反序列化成功！");
            queue.clear();
            queue.addAll(saved);
        }catch (IOException e){
            e.printStackTrace();
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        // The adapter is given the queue itself, so changes to the queue show up after
        // notifyDataSetChanged.
        searchHistoryAdapter = new SearchHistoryAdapter(queue, this);
        search_history.setAdapter(searchHistoryAdapter);
        checkQueue();
        search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("点击了条目");
                et_search3.setText(queue.get(position));
            }
        });


    }

    @OnClick(R.id.clean_history)
    private void clean_historyClick(View view) {
         queue.clear();
        searchHistoryAdapter.notifyDataSetChanged();
        checkQueue();

    }

    /**
     * Both search buttons add the keyword to the history, show the results area and load page 1.
     * The tv_ss button also closes the keyboard.
     */
    @OnClick(R.id.icon_search)
    private void icon_searchClick(View view) {
        String s = et_search3.getText().toString();
        if (s == null || s.length() == 0) {
            MyToast.showToast(SearchActivity.this, "请输入关键字");
        } else {
            operateQueue(queue, s);
            searchHistoryAdapter.notifyDataSetChanged();
            checkQueue();
            LogUtils.d("请求接口");
            showSearchResult();
            getData(false);

        }

    }
    @OnClick(R.id.tv_ss)
    private void tv_ssClick(View view) {
        KeyBoardUtils.closeKeybord(et_search3,this);
        String s = et_search3.getText().toString();
        if (s == null || s.length() == 0) {
            MyToast.showToast(SearchActivity.this, "请输入关键字");
        } else {
            operateQueue(queue, s);
            searchHistoryAdapter.notifyDataSetChanged();
            checkQueue();
            LogUtils.d("请求接口");
            showSearchResult();
            getData(false);

        }

    }

    private void showSearchResult() {
        ll_lv_search.setVisibility(View.VISIBLE);
        ll_search_history.setVisibility(View.GONE);
    }

    private void resetSearch() {
        ll_lv_search.setVisibility(View.GONE);
        ll_search_history.setVisibility(View.VISIBLE);

    }


    /**
     * Keeps at most five keywords, newest first. A keyword already present is left where it is,
     * not moved to the front. For example, [a,b,c,d,e] plus f gives [f,a,b,c,d], and plus c leaves
     * it unchanged.
     */
    private void operateQueue(LinkedList<String> queue, String keyword) {
        if (queue.size() < 5) {
            if (!queue.contains(keyword)) {
                queue.offerFirst(keyword);
            }
        } else {
            // Once the list is full, the oldest entry is dropped only when a new keyword is
            // actually added.
            if (!queue.contains(keyword)) {
                queue.offerFirst(keyword);
                queue.pollLast();
            }

        }
    }

    @Override
    protected void onPause() {
        KeyBoardUtils.closeKeybord(et_search3,MyApp.getMg());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Writes the history to the private "queue" file that initView reads. Errors are only
            // printed, and the history from this session is then lost.
            FileOutputStream fs = openFileOutput("queue", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fs);
            os.writeObject(queue);
            os.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class SearchHistoryAdapter extends MyQueueAdapter {

        public SearchHistoryAdapter(LinkedList mQ, Context mContext) {
            super(mQ, mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored.
            View view = View.inflate(SearchActivity.this, R.layout.adapter_search_history, null);
            TextView tv_search_history = (TextView) view.findViewById(R.id.tv_search_history);
            tv_search_history.setText((String) mQ.get(position));
            ImageView search_close = (ImageView) view.findViewById(R.id.search_close);
            search_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(position + "");
                    // Removes by the position this row was bound with. Rows are rebuilt after each
                    // change, so the positions stay current.
                    queue.remove(position);
                    searchHistoryAdapter.notifyDataSetChanged();
                    checkQueue();
                }
            });
            return view;
        }
    }

    /**
     * Called after every change to the queue, so the clear button is shown only when there is
     * history to clear.
     */
    private void checkQueue() {
        if (queue.size() == 0) {
            clean_history.setVisibility(View.GONE);
        } else {
            clean_history.setVisibility(View.VISIBLE);
        }
    }
}
