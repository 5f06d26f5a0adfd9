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

public class DiscoverTest extends AppTest {

    private static final String MING = "13800000001";

    /** Pulls the list from the given end, as the app's own double tap does from the top, and waits for the answer. */
    private static void pull(HomePage2Activity home, PullToRefreshBase.Mode from) {
        PullToRefreshBase<?> view = home.findViewById(R.id.prsv1);
        pull(view, from);
        waitFor("the pull's answer", () -> !view.isRefreshing());
    }

    @Test
    public void articlesComeFromTheBackendAreShownFromTheCacheAtTheNextStartPageWithoutRepeatsAndAreMarkedRead()
            throws Exception {
        loginAs(MING);
        HomePage2Activity home = start(HomePage2Activity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_discover);
        waitFor("the first articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        waitFor("the banner", () -> text(home, R.id.tv_cover).endsWith("引擎有6条更新"));
        List<Store.Article> all = backend.articles();
        assertEquals(all.get(0).articleId, articleIds(list).get(0));

        pull(home, PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(all.get(6).articleId, articleIds(list).get(0));
        pull(home, PullToRefreshBase.Mode.PULL_FROM_END);
        pull(home, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(all.size(), new HashSet<>(articleIds(list)).size());
        assertEquals(all.size(), list.getAdapter().getCount());

        // The next start shows the cached articles before the backend has answered, and opens them.
        HomePage2Activity again = start(HomePage2Activity.class);
        ListView cached = (ListView) again.findViewById(R.id.lv_discover);
        assertEquals(all.size(), cached.getAdapter().getCount());
        String first = articleIds(cached).get(0);
        cached.performItemClick(null, 0, 0);
        Activity article = startNext(again);
        assertTrue(article instanceof NewsDetilActivity);
        waitFor("the look", () -> backend.articleActions(MING).stream().anyMatch(a -> a.articleId.equals(first) && a.look));
        waitFor("the read mark", () -> {
            advance(20); // lets the list lay out its rows
            return cached.getChildAt(0) != null && cached.getChildAt(0).findViewById(R.id.tv_title).isSelected();
        });
        assertTrue(ArticleDbUtil.newInstance().judgeArticleIsRead(first));

        pull(again, PullToRefreshBase.Mode.PULL_FROM_END);
        assertEquals(all.size(), new HashSet<>(articleIds(cached)).size());
        assertEquals(all.size(), cached.getAdapter().getCount());

        click(again.findViewById(R.id.et_search2));
        assertTrue(startNext(again) instanceof SearchActivity);
        click(again.findViewById(R.id.rl_right));
        assertTrue(startNext(again) instanceof SearchActivity);
    }
}
