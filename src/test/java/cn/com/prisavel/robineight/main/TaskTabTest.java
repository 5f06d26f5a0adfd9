/*
 * Checks the home screen's task tab. It covers pages of ten invites loaded by pulling up and down,
 * the filter dialog that swaps the list to one status, clicks on a row and on the message strip,
 * and the fields each row shows. Expected numbers come from the backend's counts and invite names.
 * The failure test stops and restarts the backend between pulls, to show that a failed load resets
 * paging and always ends its refresh.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.util.HelpTools;

public class TaskTabTest extends AppTest {

    @Test
    public void listsFiltersAndPagesTheUsersInvites() throws Exception {
        HomePage2Activity home = openTaskTab("13800000001");
        View tab = home.findViewById(R.id.prsv);
        ListView list = home.findViewById(android.R.id.list);
        // Page 1 holds ten invites. This user has fifteen, so page 2 adds five.
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_msg).getVisibility());
        assertEquals(String.valueOf(backend.unreadCount("13800000001")), text(tab, R.id.tv_count_msg));
        assertEquals("12.50", text(tab, R.id.tv_income));
        // an approved invite shows what it will earn, a running one the remaining budget
        int approved = rows(list, R.id.tv_title).indexOf("智能手表新品体验官招募");
        // An approved invite shows the "about to earn" label and its reward. The running invite
        // below shows its remaining budget instead.
        assertEquals("即将赚", rows(list, R.id.tv_beforemoney).get(approved));
        assertEquals("24.0", rows(list, R.id.tv_earned).get(approved));
        assertEquals("效果", rows(list, R.id.tv_actiontype).get(approved));
        int running = rows(list, R.id.tv_title).indexOf("春季新品发布会转发有奖");
        assertEquals("剩余", rows(list, R.id.tv_last).get(running));
        assertEquals("1800.0", rows(list, R.id.tv_remainder).get(running));
        assertEquals("点击", rows(list, R.id.tv_actiontype).get(running));

        // PULL_FROM_END asks for the next page. A second such pull past the last page ends with
        // the end-of-list toast. PULL_FROM_START goes back to page 1 alone.
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("page 2", () -> list.getAdapter().getCount() == 15);
        assertEquals(inviteNames("13800000001", null), new HashSet<>(rows(list, R.id.tv_title)));
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("the end", () -> "已经到底了".equals(lastToast()));
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("page 1 again", () -> list.getAdapter().getCount() == 10);

        click(home.findViewById(R.id.rl_right));
        // rb1 picks the running filter. The list's rows and the screen title change together.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb1));
        waitFor("the new invites", () -> list.getAdapter().getCount() == inviteNames("13800000001", "running").size());
        assertEquals(inviteNames("13800000001", "running"), new HashSet<>(rows(list, R.id.tv_title)));
        assertEquals("新任务", text(home, R.id.tv_center));

        // Position 1 is the first invite under the header, so it must match the title at index 1
        // of rows.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MarketingDetilActivity3.class.getName(), opened.getComponent().getClassName());
        CampaignListBean.CampaignInviteEntity bean = (CampaignListBean.CampaignInviteEntity) opened.getSerializableExtra("bean");
        assertEquals(rows(list, R.id.tv_title).get(1), bean.getCampaign().getName());

        click(tab.findViewById(R.id.ll_msg));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
        // The strip hands its unread count to MsgActivity. The earlier check tied that badge to
        // the backend's count.
        assertEquals(1, opened.getIntExtra("unread", 0));
    }

    @Test
    public void aFilterWithoutInvitesSaysSo() throws Exception {
        HomePage2Activity home = openTaskTab("13800000002");
        ListView list = home.findViewById(android.R.id.list);
        // The second user has four invites, all on one page.
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        click(home.findViewById(R.id.rl_right));
        // rb2 picks a status for which this user has no invites.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb2));
        waitFor("the empty answer", () -> "没有符合该条件的活动".equals(lastToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_nodata).getVisibility());
        // a pull that finds none ends as well (after page 1 has ended its own refresh, 0.4 s on)
        Thread.sleep(500);
        PullToRefreshBase<?> tab = home.findViewById(R.id.prsv);
        // Without the sleep, the wait below could pass on page 1's own end of refresh instead of
        // this pull's.
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("the empty pull", () -> !tab.isRefreshing());
    }

    @Test
    public void aFailedOrRefusedLoadEndsItsRefreshAndLeavesNoPageOut() throws Exception {
        loginAs("13800000001");
        // The backend is stopped before start, so the tab's first load fails.
        backend.stop();
        long menuLoaded = System.currentTimeMillis() + 1500; // the menu asks for its counts again after a second
        HomePage2Activity home = start(HomePage2Activity.class);
        // The task tab is clicked only once the home screen has shown its first tab.
        waitFor("the first tab", () -> home.getHomePageManager().getCurrentFragment() == 0);
        click(home.findViewById(R.id.rb_task));
        PullToRefreshBase<?> tab = home.findViewById(R.id.prsv);
        ListView list = home.findViewById(android.R.id.list);
        // Even a failed load sets an adapter, and that is the sign that it is over.
        waitFor("the failed first load", () -> list.getAdapter() != null);
        restartBackend("13800000001");
        // nothing came in yet, so a pull-up brings page 1
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_END);
        // Nothing came in before, so the first pull-up asks for page 1: ten rows.
        waitFor("page 1", () -> list.getAdapter().getCount() == 10);
        // Waits until the menu's second request is done, so it is not sent to the backend that
        // stops next.
        waitFor("the menu's counts", () -> System.currentTimeMillis() > menuLoaded);
        backend.stop();
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_END);
        waitFor("the failed page 2", () -> !tab.isRefreshing());
        restartBackend("13800000001");
        // the failure emptied the list, so page 2 comes alone
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_END);
        // Five rows means page 2 replaced the emptied list instead of adding to it.
        waitFor("page 2", () -> list.getAdapter().getCount() == 5);
        // a row bound again for another invite shows that one's badge, or none
        View row = null;
        // The same row view is passed back as convertView for each invite. Its badge must follow
        // each invite's tag: hidden for an empty tag, shown otherwise. The tag is the failure
        // message.
        for (int i = 0; i < 5; i++) {
            row = list.getAdapter().getView(i, row, list);
            String tag = ((CampaignListBean.CampaignInviteEntity) list.getAdapter().getItem(i)).getTag();
            assertEquals(tag, tag.isEmpty() ? View.GONE : View.VISIBLE, row.findViewById(R.id.iv_invited).getVisibility());
        }

        // a refused pull ends too
        HelpTools.insertLoginInfo("token", "x");
        // The token is now "x", so the backend refuses this pull. The refresh must still end.
        pull(tab, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("the refused pull", () -> !tab.isRefreshing());
    }
}
