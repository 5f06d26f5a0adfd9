/*
 * Checks how the discover list pages between the backend and the local article cache. The main
 * test adds 22 articles and loads pages of six by pulling down, and pulls up once those pulls have
 * filled the cache. It then starts home again to see cached articles shown before the backend
 * answers, a read mark after opening one, and further pull-ups draining the cache and then the
 * backend. No article may ever be listed twice. It ends by checking both search entry points. The
 * second test uses a bad token so that loads are refused, and requires that every pull still
 * finishes refreshing.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.activity.SearchActivity;
import cn.com.prisavel.robineight.database.ArticleDbUtil;
import cn.com.prisavel.robineight.util.HelpTools;

public class DiscoverTest extends AppTest {

    private static final String MING = "13800000001";

    /** Pulls the list from the given end, as the app's own double tap does from the top, and waits for the answer. */
    private static void pull(HomePage2Activity home, PullToRefreshBase.Mode from) {
        // Waiting until the view stops refreshing makes each pull complete before the next
        // assertion or pull.
        PullToRefreshBase<?> view = home.findViewById(R.id.prsv1);
        pull(view, from);
        waitFor("the pull's answer", () -> !view.isRefreshing());
    }

    /** Asserts that no article stands twice on the list. */
    private static void assertNoRepeats(ListView list) {
        List<String> ids = articleIds(list);
        // The id list is the failure message, so a failure shows which ids repeat. Equal sizes of
        // the list and its set mean no duplicates.
        assertEquals(ids.toString(), ids.size(), new HashSet<>(ids).size());
    }

    @Test
    public void articlesComeFromTheBackendAreShownFromTheCacheAtTheNextStartPageWithoutRepeatsAndAreMarkedRead()
            throws Exception {
        // 22 more articles than the seed's 20, so that the pulls fill the cache past a page of 20.
        synchronized (backend.store) {
            for (int i = 1; i <= 22; i++) {
                Store.Article a = new Store.Article();
                // This gives ids b2001 to b2022, each with a matching page url.
                a.articleId = "b" + (2000 + i);
                a.title = "更多文章" + i;
                a.author = "编辑部";
                a.img = "article_1.png";
                a.url = "pages/articles/" + a.articleId;
                backend.store.articles.add(a);
            }
        }
        loginAs(MING);
        HomePage2Activity home = start(HomePage2Activity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_discover);
        // The first load shows six rows, matching the banner's count of six updates.
        waitFor("the first articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        waitFor("the banner", () -> text(home, R.id.tv_cover).endsWith("引擎有6条更新"));
        List<Store.Article> all = backend.articles();
        assertEquals(all.get(0).articleId, articleIds(list).get(0));

        pull(home, PullToRefreshBase.Mode.PULL_FROM_START);
        // Each pull-down adds six newer articles on top: 6 rows become 12, and backend article 6
        // now leads.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(all.get(6).articleId, articleIds(list).get(0));
        pull(home, PullToRefreshBase.Mode.PULL_FROM_START);
        pull(home, PullToRefreshBase.Mode.PULL_FROM_START);
        // Every row the pulls brought is in the cache already, so the pull-up asks the backend.
        pull(home, PullToRefreshBase.Mode.PULL_FROM_END);
        // Four loads of six make 24 rows, and the pull-up adds six more for 30.
        assertEquals(30, list.getAdapter().getCount());
        assertNoRepeats(list);

        // The next start shows the newest cached articles before the backend has answered, and opens them.
        HomePage2Activity again = start(HomePage2Activity.class);
        ListView cached = (ListView) again.findViewById(R.id.lv_discover);
        // Twenty rows come straight from the cache before the backend answers, and the backend's
        // next six bring the count to 26.
        assertEquals(20, cached.getAdapter().getCount());
        waitFor("the new articles", () -> cached.getAdapter().getCount() == 26);
        String first = articleIds(cached).get(0);
        cached.performItemClick(null, 0, 0);
        Activity article = startNext(again);
        assertTrue(article instanceof NewsDetilActivity);
        waitFor("the look", () -> backend.articleActions(MING).stream().anyMatch(a -> a.articleId.equals(first) && a.look));
        waitFor("the read mark", () -> {
            advance(20); // lets the list lay out its rows
            return cached.getChildAt(0) != null && cached.getChildAt(0).findViewById(R.id.tv_title).isSelected();
        });
        // The read mark is also stored in the local article database.
        assertTrue(ArticleDbUtil.newInstance().judgeArticleIsRead(first));

        // The rest of the cache, then the backend's last articles.
        pull(again, PullToRefreshBase.Mode.PULL_FROM_END);
        // The next pull-up takes 26 rows to 36, the rest of the cache.
        assertEquals(36, cached.getAdapter().getCount());
        assertNoRepeats(cached);
        pull(again, PullToRefreshBase.Mode.PULL_FROM_END);
        // The last pull-up reaches every backend article, which is the seed's 20 plus the 22
        // added.
        assertEquals(all.size(), cached.getAdapter().getCount());
        assertNoRepeats(cached);

        click(again.findViewById(R.id.et_search2));
        assertTrue(startNext(again) instanceof SearchActivity);
        // Both the search box and the right header area must open search.
        click(again.findViewById(R.id.rl_right));
        assertTrue(startNext(again) instanceof SearchActivity);
    }

    @Test
    public void refusedLoadsAndAPullUpBeforeAnyArticleEndTheirRefresh() throws Exception {
        loginAs(MING);
        // An unknown token makes the backend refuse both loads.
        HelpTools.insertLoginInfo("token", "x");
        HomePage2Activity home = start(HomePage2Activity.class);
        pull(home, PullToRefreshBase.Mode.PULL_FROM_START);
        // The pull-up comes before any article has loaded, and the helper's wait passes only once
        // the refresh state is cleared.
        pull(home, PullToRefreshBase.Mode.PULL_FROM_END);
    }
}
