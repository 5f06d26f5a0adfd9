/*
 * Shows articles in a two-row grid where tapping one sends a collect action, then moves on to
 * HomePage2Activity. init hides the title bar, shapes the refresh button, loads the article list
 * and, independently, sends every tag name from the tag list to the profile update endpoint. A
 * successful article load stores articleListBean and, when there are more than six entries,
 * rebuilds the grid from its first six. The refresh button reloads the articles and the finish
 * button leaves the screen.
 */
package cn.com.prisavel.robineight.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleDetilBean;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.TagListBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.widget.ArticleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ArticlePreferenceActivity extends BaseActivity {
    private ImageView refreshImageButton;
    /**
     * Reset to an empty map on every successful article load.
     */
    private HashMap<String, String> selectArticle = new HashMap<>();
    private ArticleListBean articleListBean;
    private List<ArticleItem> allItem = new ArrayList<>();
    private LinearLayout contentLinearLayout;

    @Override
    protected Object getChildView() {
        return R.layout.activity_article_preference;
    }

    @Override
    public String getTitleString() {
        return "";
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The shared title bar is hidden, so this screen shows only its own layout.
        fl_title.setVisibility(View.GONE);
        contentLinearLayout = (LinearLayout) findViewById(R.id.layout_content);
        initRefreshButton();
        Button finishButton = (Button) findViewById(R.id.btn_finish);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        finishButton.setOnClickListener(this);
        refreshImageButton.setOnClickListener(this);
        // The two requests run independently, and neither waits for the other.
        getArticlesData();
        getTags2();
    }
    /**
     * Joins the names of all tags into one comma-separated string and saves it as the user's tags.
     * With tags A and B the loop builds "A,B,", and the trailing comma is dropped to give "A,B".
     * An empty tag list leaves the buffer empty, so no update is sent. A non-zero error or a
     * failed request changes nothing.
     */
    private void getTags2() {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/tags/list"));
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {

            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                TagListBean tagListBean = GsonTools.jsonToBean(responceBean.pair.second, TagListBean.class);
                if (tagListBean.getError() == 0) {
                    StringBuffer sb = new StringBuffer("");
                    for (int i = 0; i < tagListBean.getTags().size(); i++) {
                        sb.append(tagListBean.getTags().get(i).getName()).append(",");
                    }
                    if (sb.length() > 1   && String.valueOf(sb.charAt(sb.length() - 1)).equals(",")) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    if (sb.length() > 0) {
                        // Only the eighth argument, tags, carries a value. The other nine are
                        // null.
                        updateUserInfo(null, null, null, null, null, null, null,
                                sb.toString(), null, null);
                    }
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
            }
        });
    }
    /**
     * Takes its values by position: index 0 is email, followed by name, birthday, country,
     * province, city, desc, tags and alipay_account, with gender at index 9. Callers must pass all
     * ten. On success the returned LoginBean replaces the one held by MyApp.getMg().
     */
    private void updateUserInfo(String... p) {
        List<String> objects = Arrays.asList(p);
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/update_profile"));
        requestMap.put("email", objects.get(0));
        requestMap.put("name", objects.get(1));
        requestMap.put("date_of_birthday", objects.get(2));
        requestMap.put("country", objects.get(3));
        requestMap.put("province", objects.get(4));
        requestMap.put("city", objects.get(5));
        requestMap.put("desc", objects.get(6));
        requestMap.put("tags", objects.get(7));
        requestMap.put("alipay_account", objects.get(8));
        requestMap.put("gender", objects.get(9));
        MyHttp.getInstance(null).put(requestMap,new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
                if (loginBean.getError() == 0){
                    MyApp.getMg().setLoginBean(loginBean);
                }
            }
        });
    }

    /**
     * Gives the refresh button a rounded-rectangle outline whose corner radius is half its height,
     * which shapes any elevation shadow. ViewOutlineProvider exists only from Lollipop, hence the
     * version check.
     */
    private void initRefreshButton(){
        refreshImageButton = (ImageView) findViewById(R.id.ib_refresh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refreshImageButton.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // For example, a 48 by 48 px button gets radius 24, which makes the
                        // outline a circle.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight()/2);
                    }
                }
            });

        }
    }

    /**
     * Requests the selectable articles (type select, empty title) and spins the refresh button
     * while the request runs. The spin is cancelled on completion and on failure.
     */
    private void getArticlesData() {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v2/articles"));
        requestMap.put("title", "");
        requestMap.put("type", "select");
        // Pivots at 0.5 of the view's own width and height, so the button turns about its centre.
        final RotateAnimation rotateAnimation = new RotateAnimation(0, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        refreshImageButton.startAnimation(rotateAnimation);
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                rotateAnimation.cancel();
                ArticleListBean articleListBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleListBean.class);
                if (articleListBean.getError() == 0) {
                    // Stored before initArticle runs, because getArticleItem reads the article
                    // list from this field.
                    ArticlePreferenceActivity.this.articleListBean = articleListBean;
                    selectArticle = new HashMap<>();
                    // The grid is built only while the inherited alived flag is set.
                    if (alived)
                        initArticle(articleListBean.getArticles());
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                rotateAnimation.cancel();
            }
        });
    }
    /**
     * Does nothing for six or fewer articles, which leaves the current grid in place. With more
     * than six, the old views are removed and rows 0 and 1 are added, so only the first six
     * articles appear.
     */
    private void initArticle(List<ArticleListBean.ArticleEntity> list) {
       if (CommonUtil.getListSize(list) > 6 ) {
           // The 23 dp bottom margin separates the two rows.
           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
           layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(23));
           contentLinearLayout.removeAllViews();
           contentLinearLayout.setOrientation(LinearLayout.VERTICAL);
           contentLinearLayout.addView(createLine(0), layoutParams);
           contentLinearLayout.addView(createLine(1));
       }
    }

    /**
     * Builds one row of three items. Row 0 takes articles 0, 1 and 2 with direct 1, and row 1
     * takes articles 3, 4 and 5 with direct -1. Each item is 95 by 155 dp with 7 dp on its left
     * and right.
     */
    private LinearLayout createLine(int lineNum) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The three items of the row share this one params object.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(95), DensityUtils.dp2px(155));
        layoutParams.setMargins(DensityUtils.dp2px(7), 0, DensityUtils.dp2px(7), 0);
        int direct = lineNum == 0 ? 1 : -1;
        linearLayout.addView(getArticleItem(direct, lineNum * 3), layoutParams);
        linearLayout.addView(getArticleItem(direct, lineNum * 3 + 1), layoutParams);
        linearLayout.addView(getArticleItem(direct, lineNum * 3 + 2), layoutParams);
        return linearLayout;
    }

    private View getArticleItem(int direct, int position) {
        View view = View.inflate(activity, R.layout.item_article, null);
        ArticleItem articleItem = (ArticleItem) view.findViewById(R.id.article_item);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        TextView tv_conver = (TextView) view.findViewById(R.id.tv_conver);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        // position indexes articleListBean, and initArticle gets here only with more than six
        // entries, so positions 0 to 5 exist.
        final ArticleListBean.ArticleEntity articleEntity = articleListBean.getArticles().get(position);
        tv_text.setText(articleEntity.getArticle_title());
        MyBitmapUtils.loadImage(activity, iv, articleEntity.getArticle_avatar_url());
        tv_conver.setText(articleEntity.getArticle_title());
        // Tapping an item sends the collect request for this article at once.
        articleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArticle(articleEntity);
            }
        });
        articleItem.setDirect(direct);
        return view;
    }

    /**
     * Sends a PUT to the article action endpoint with action collect and the article's id, title,
     * url, avatar url and author.
     */
    private void selectArticle(final ArticleListBean.ArticleEntity article) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v2/articles/action"));
        requestMap.put("action", "collect");
        requestMap.put("article_id", article.getArticle_id());
        requestMap.put("article_title", article.getArticle_title());
        requestMap.put("article_url", article.getArticle_url());
        requestMap.put("article_avatar_url", article.getArticle_avatar_url());
        requestMap.put("article_author", article.getArticle_author());
        MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack("") {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                ArticleDetilBean articleDetilBean = GsonTools.jsonToBean(responceBean.pair.second, ArticleDetilBean.class);
                if (articleDetilBean.getError() == 0) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first, and the switch then adds this screen's
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_finish:
                // Opens HomePage2Activity with notDirectLogin set to true, then finishes this
                // screen so that back does not return here.
                Intent intent = new Intent(this, HomePage2Activity.class);
                intent.putExtra("notDirectLogin", true);
                startActivity(intent);
                finish();
                break;
            case R.id.ib_refresh:
                getArticlesData();
                break;
            default:
                break;
        }
    }

    private void updateUserInfo(String tags) {
        Intent intent = new Intent(this, HomePageActivity_feiqi.class);
        intent.putExtra("notDirectLogin", true);
        startActivity(intent);
        finish();
    }

}
