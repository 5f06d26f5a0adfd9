/*
 * Covers the article detail screen from two entry points. The first test opens the top discover
 * article, waits for the look action and for the row's read mark, then likes, collects and shares
 * the article through the platform dialog. It drives the activity lifecycle as the share leaves
 * and returns, and checks that all three icons come back selected. It then checks that the side
 * menu's collected list shows the article and empties after an un-collect. The second test starts
 * the detail with the backend stopped so the look fails, then shares anyway and expects the screen
 * to keep running.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleListBean;

public class ArticleTest extends AppTest {

    private static final String HONG = "13800000002";

    /**
     * Returns HONG's first backend action for the article id, or null when none exists yet. The
     * waits call it repeatedly, so null there means the request has not landed.
     */
    private Store.ArticleAction action(String articleId) {
        for (Store.ArticleAction a : backend.articleActions(HONG)) {
            if (a.articleId.equals(articleId)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void likeCollectAndShareReachTheBackendAndTheCollectedListFollowsTheCollectIcon() throws Exception {
        loginAs(HONG);
        HomePage2Activity home = start(HomePage2Activity.class);
        ListView articles = (ListView) home.findViewById(R.id.lv_discover);
        waitFor("the articles", () -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
        // The id and title of backend article 0 are taken before the click, because position 0 of
        // the discover list is expected to be that article.
        String id = backend.articles().get(0).articleId;
        String title = backend.articles().get(0).title;
        articles.performItemClick(null, 0, 0);

        // Kept here rather than through start(), so the share can leave the screen and come back.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup() runs create, start and resume, and keeping the controller lets the same instance
        // be paused, restarted and destroyed later.
        ActivityController<NewsDetilActivity> controller = Robolectric.buildActivity(NewsDetilActivity.class, intent).setup();
        NewsDetilActivity article = controller.get();
        waitFor("the look", () -> action(id) != null && action(id).look);
        // The look's answer marks the row read on the discover tab; likes wait for it.
        waitFor("the look's answer", () -> {
            advance(20); // lets the list lay out its rows
            return articles.getChildAt(0) != null && articles.getChildAt(0).findViewById(R.id.tv_title).isSelected();
        });
        // Checked before any click, so the like icon's later selected state can only come from the
        // like or the later reload.
        assertFalse(article.findViewById(R.id.iv_zan).isSelected());

        click(article.findViewById(R.id.iv_zan));
        waitFor("the like", () -> action(id).like);
        click(article.findViewById(R.id.iv_collect));
        waitFor("the collect", () -> action(id).collect);

        click(article.findViewById(R.id.iv_share));
        Dialog platforms = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) platforms.findViewById(R.id.gv);
        // Four platform entries are expected, and the first one is clicked.
        assertEquals(4, grid.getAdapter().getCount());
        click(grid.getAdapter().getView(0, null, grid));
        // The platform's app takes the screen over for the share, then gives it back.
        controller.pause().stop().restart().start().resume();
        waitFor("the forward", () -> action(id).forward);
        // The toast is read only after the forward has reached the backend, so it reflects the
        // finished share.
        assertEquals("分享成功", lastToast());
        // The forward's answer brings all three states from the backend.
        waitFor("the forward's answer", () -> article.findViewById(R.id.iv_share).isSelected());
        assertTrue(article.findViewById(R.id.iv_zan).isSelected());
        assertTrue(article.findViewById(R.id.iv_collect).isSelected());
        // Destroying the detail leaves the home activity in front for the side-menu steps.
        controller.pause().stop().destroy();

        click(home.findViewById(R.id.rl_left));
        // The side menu is looked up through its fragment tag after the left header area is
        // clicked.
        click(home.getSupportFragmentManager().findFragmentByTag("sliding").getView().findViewById(R.id.ll_collect));
        ArticleCollectActivity collected = (ArticleCollectActivity) startNext(home);
        ListView list = (ListView) collected.findViewById(R.id.lv_discover);
        // Exactly one row is expected, because only the article collected above is in the list.
        waitFor("the collected list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(title));

        list.performItemClick(null, 0, 0);
        NewsDetilActivity again = (NewsDetilActivity) startNext(collected);
        assertTrue(again.findViewById(R.id.iv_collect).isSelected());
        click(again.findViewById(R.id.iv_collect));
        waitFor("the un-collect", () -> !action(id).collect);
        // The un-collect must empty the open list; either a missing adapter or a zero count is
        // accepted.
        waitFor("the list without it", () -> list.getAdapter() == null || list.getAdapter().getCount() == 0);
        assertTrue(collected.findViewById(R.id.ll_nodata_collect).isShown());
    }

    @Test
    public void sharingBeforeTheLookAnswersDoesNotCrash() throws Exception {
        loginAs(HONG);
        Store.Article a = backend.articles().get(0);
        // Stopping the backend before the screen starts makes the look request fail, which the
        // toast wait confirms.
        backend.stop();
        NewsDetilActivity article = start(NewsDetilActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewsDetilActivity.class)
                .putExtra("bean", new ArticleListBean.ArticleEntity(a.articleId, a.title, a.url, a.img, a.author)));
        waitFor("the failed look", () -> "网络连接失败,请检查您的网络".equals(lastToast()));
        click(article.findViewById(R.id.iv_share));
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        click(grid.getAdapter().getView(0, null, grid));
        // The share was made without any answered look, so the only check is that the activity is
        // still running.
        assertFalse(article.isFinishing());
    }
}
