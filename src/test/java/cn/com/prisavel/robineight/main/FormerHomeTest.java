/*
 * Drives HomePageActivity_feiqi against the AppTest backend. The first test reads the invite list
 * from the network, switches the filter dialog between running invites and all invites, pages with
 * a pull from the end, and checks that the countdown falls by one minute per minute. The second
 * test stops and restarts the backend around each pull. It checks that every failed or refused
 * load ends its refresh, and that a failed page is not counted as loaded, so the next pull asks
 * for the same page again.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.util.HelpTools;

public class FormerHomeTest extends AppTest {
    /**
     * Mobile number both tests log in with; backend.unreadCount and inviteNames are looked up by
     * it.
     */
    private static final String ME = "13800000001";

    /**
     * Titles as a set, so row order is ignored and duplicate titles collapse into one.
     */
    private static Set<String> names(ListView list) {
        return new HashSet<>(rows(list, R.id.tv_title));
    }

    /** Minutes left of the first listed campaign, as the screen counts them. */
    private static int minutesLeft(ListView list) {
        List<Integer> left = ((CampaignListBean.CampaignInviteEntity) list.getAdapter().getItem(0)).getCampaign().getInterval_time();
        // interval_time is read as days, hours and minutes: [1, 2, 3] gives (1 * 24 + 2) * 60 + 3
        // = 1563. The list must have a first item whose interval has at least three entries.
        return (left.get(0) * 24 + left.get(1)) * 60 + left.get(2);
    }

    @Test
    public void listsFiltersPagesAndCountsDown() throws Exception {
        loginAs(ME);
        HomePageActivity_feiqi home = start(HomePageActivity_feiqi.class);
        ListView list = home.findViewById(android.R.id.list);
        // The first page holds exactly 10 rows. The adapter can be null until the first answer
        // arrives.
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        View content = home.findViewById(R.id.prsv);
        waitFor("the unread bar", () -> content.findViewById(R.id.ll_msg).getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(backend.unreadCount(ME)), text(content, R.id.tv_count_msg));

        click(home.findViewById(R.id.tv_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb1));
        // rb1 narrows the list to the invites the backend has as "running". The set comparison
        // waits until no rows from the unfiltered list are left.
        waitFor("the new invites", () -> names(list).equals(inviteNames(ME, "running")));
        assertEquals("新任务", text(home, R.id.tv_center));

        click(home.findViewById(R.id.tv_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb0));
        // Going back to all invites starts over at the first page of 10, not at the 15 rows seen
        // so far.
        waitFor("all invites", () -> list.getAdapter().getCount() == 10);
        pull(content, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("page 2", () -> list.getAdapter().getCount() == 15);
        // The second page adds 5 rows, and together the two pages hold every invite, since a null
        // status means no filter.
        assertEquals(inviteNames(ME, null), names(list));
        // rows returns the list in adapter order for both ids, so the title's index picks the
        // action type of the same row.
        assertEquals("效果", rows(list, R.id.tv_actiontype).get(rows(list, R.id.tv_title).indexOf("智能手表新品体验官招募")));

        // each minute takes one minute off, however often the list was loaded
        int before = minutesLeft(list);
        // 61 s instead of 60 keeps one second of margin past the minute.
        advance(61 * 1000);
        assertEquals(before - 1, minutesLeft(list));
    }

    @Test
    public void aFailedOrRefusedLoadEndsItsRefreshAndLeavesNoPageOut() throws Exception {
        loginAs(ME);
        // The backend is stopped before the screen starts, so its first load fails.
        backend.stop();
        long menuLoaded = System.currentTimeMillis() + 1500; // the menu asks for its counts again after a second
        HomePageActivity_feiqi home = start(HomePageActivity_feiqi.class);
        PullToRefreshBase<?> content = home.findViewById(R.id.prsv);
        ListView list = home.findViewById(android.R.id.list);
        // An adapter appears even after the failed load; the test relies on this before it
        // restarts the backend.
        waitFor("the failed first load", () -> list.getAdapter() != null);
        restartBackend(ME);
        // nothing came in yet, so a pull-up brings page 1
        pull(content, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("page 1", () -> list.getAdapter().getCount() == 10);
        // Stopping the backend only after this deadline keeps the menu's repeated count request on
        // the running backend.
        waitFor("the menu's counts", () -> System.currentTimeMillis() > menuLoaded);
        backend.stop();
        pull(content, PullToRefreshBase.Mode.PULL_FROM_END);
        // The refresh ending is the only sign that the failed page 2 was handled.
        waitFor("the failed page 2", () -> !content.isRefreshing());
        restartBackend(ME);
        // the failure emptied the list, so page 2 comes alone
        pull(content, PullToRefreshBase.Mode.PULL_FROM_END);
        // Only 5 rows means the failed pull still asked for page 2 and not page 3.
        waitFor("page 2", () -> list.getAdapter().getCount() == 5);

        Thread.sleep(1000); // the page's unread count goes out 0.8 s after it came in
        // A bogus token makes the backend refuse the request; even a refused pull from the start
        // must end its refresh.
        HelpTools.insertLoginInfo("token", "x");
        pull(content, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("the refused pull", () -> !content.isRefreshing());
    }
}
