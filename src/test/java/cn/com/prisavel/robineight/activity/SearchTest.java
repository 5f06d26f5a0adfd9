/*
 * Drives SearchActivity against the backend: paging through search results by simulated pull-up
 * drags, opening a result, and checking the search history stored across a reopen, including
 * deleting one entry and clearing all. The second test checks that a load the server refuses, and
 * one that fails for lack of a server, both end with the footer back at its pull-up label. The
 * screen is built directly rather than through start(), so the test can close and reopen it.
 */
package cn.com.prisavel.robineight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.customview.pullToRefresh.PullToRefreshListView;
import cn.com.prisavel.robineight.main.NewsDetilActivity;
import cn.com.prisavel.robineight.util2.SharedPreferencesUtils;

public class SearchTest extends AppTest {

    /**
     * Kept outside AppTest's controllers; closeSearch destroys whatever is still open after the
     * test.
     */
    private ActivityController<SearchActivity> screen;

    /** Opens the search screen, kept here so that it can be closed and opened again. */
    private SearchActivity open() {
        screen = Robolectric.buildActivity(SearchActivity.class).setup();
        return screen.get();
    }

    private void close() {
        screen.pause().stop().destroy();
        screen = null;
    }

    @After
    public void closeSearch() {
        if (screen != null) {
            close();
        }
    }

    /** The results are scrolled to their end, then a finger drags them up by 300 dp and lets go. */
    private static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Jumping to the last row puts the list at its end, where an upward drag loads more.
        list.setSelection(list.getCount() - 1);
        advance(20);
        long t = SystemClock.uptimeMillis();
        float x = 100;
        float y = 400;
        // 300 dp is split into 10 moves. At a density of 1 that is 30 px per move, taking the
        // finger from y 400 to y 100.
        float step = 300 * view.getResources().getDisplayMetrics().density / 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are 10 ms apart and the release comes at 120 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        idle();
    }

    private static List<String> history(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.search_history);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add((String) list.getAdapter().getItem(i));
        }
        return words;
    }

    @Test
    public void aSearchPagesThroughTheBackendsMatchesAndIsKeptInTheHistory() throws Exception {
        loginAs("13800000001");
        List<String> matching = new ArrayList<>();
        // The expected ids are the backend's own matches for the keyword, in its order. More than
        // 5 matches means at least one further page is needed.
        for (Store.Article a : backend.articles()) {
            if (a.title.contains("的") || a.author.contains("的")) {
                matching.add(a.articleId);
            }
        }
        assertTrue(matching.size() > 5);

        SearchActivity search = open();
        EditText field = (EditText) search.findViewById(R.id.et_search3);
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.lv_search);
        ListView rows = results.getRefreshableView();
        field.setText("的");
        click(search.findViewById(R.id.tv_ss));
        // The first page holds 5 rows.
        waitFor("the first page", () -> articleIds(rows).size() == 5);
        assertEquals(matching.subList(0, 5), articleIds(rows));
        while (articleIds(rows).size() < matching.size()) {
            int before = articleIds(rows).size();
            pullUp(results);
            // Each pull must add rows; a page that never arrives times out here.
            waitFor("the next page", () -> articleIds(rows).size() > before);
        }
        assertEquals(matching, articleIds(rows));
        // One pull past the last page must show the end-of-data text and add nothing.
        pullUp(results);
        waitFor("the end of the results", () -> texts(results).contains("没有更多数据了"));
        assertEquals(matching, articleIds(rows));

        rows.performItemClick(null, 0, 0);
        assertTrue(startNext(search) instanceof NewsDetilActivity);

        field.setText("不存在的词xyz");
        // The second search goes through the icon rather than the text button.
        click(search.findViewById(R.id.icon_search));
        waitFor("no rows", () -> articleIds(rows).isEmpty());

        // Emptying the field shows the history panel.
        field.setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_history).getVisibility());
        close();
        // Reopening reads the stored history, newest word first.
        search = open();
        List<String> words = new ArrayList<>();
        words.add("不存在的词xyz");
        words.add("的");
        assertEquals(words, history(search));

        ListView historyList = (ListView) search.findViewById(R.id.search_history);
        // The delete button of row 0 removes the newest word, leaving the first one searched.
        click(historyList.getAdapter().getView(0, null, historyList).findViewById(R.id.search_close));
        assertEquals(words.subList(1, 2), history(search));
        click(search.findViewById(R.id.clean_history));
        assertTrue(history(search).isEmpty());
        // Once the history is empty, the clear button is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.clean_history).getVisibility());
    }

    @Test
    public void aPullUpThatTheBackendRefusesOrThatFailsEndsItsLoading() throws Exception {
        SearchActivity search = open();
        PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.lv_search);
        // The backend refuses a blank keyword.
        ((EditText) search.findViewById(R.id.et_search3)).setText(" ");
        click(search.findViewById(R.id.tv_ss));
        // The refusal is detected through the value saved under the search path.
        waitFor("the refusal", () -> SharedPreferencesUtils.getString(search, "api/v2/articles/search", "").contains("请输入关键字"));
        pullUp(results);
        waitFor("the refused load to end", () -> texts(results).contains("上拉加载更多"));

        // With the server stopped, the next load fails, which brings the network toast and resets
        // the footer.
        backend.stop();
        pullUp(results);
        waitFor("the failure", () -> "请检查您当前的网络！".equals(lastToast()));
        assertTrue(texts(results).contains("上拉加载更多"));
    }
}
