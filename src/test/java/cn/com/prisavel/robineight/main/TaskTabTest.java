package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;

public class TaskTabTest extends AppTest {

    /** Logs in, starts home and switches to the task tab once the first tab is up. */
    private HomePage2Activity openTaskTab(String mobile) throws Exception {
        loginAs(mobile);
        HomePage2Activity home = start(HomePage2Activity.class);
        waitFor("the first tab", () -> home.getHomePageManager().getCurrentFragment() == 0);
        click(home.findViewById(R.id.rb_task));
        return home;
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private HashSet<String> backendNames(String status) {
        HashSet<String> out = new HashSet<>();
        for (Store.Invite inv : backend.invites("13800000001")) {
            if (status == null || inv.status.equals(status)) {
                out.add(inv.campaign.name);
            }
        }
        return out;
    }

    private static void pull(View prsv, boolean up) {
        PullToRefreshBase<?> view = (PullToRefreshBase<?>) prsv;
        waitFor("the last refresh to end", () -> !view.isRefreshing());
        view.setmCurrentMode(up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        view.setRefreshing(true);
    }

    @Test
    public void listsFiltersAndPagesTheUsersInvites() throws Exception {
        HomePage2Activity home = openTaskTab("13800000001");
        View tab = home.findViewById(R.id.prsv);
        ListView list = home.findViewById(android.R.id.list);
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_msg).getVisibility());
        assertEquals(String.valueOf(backend.unreadCount("13800000001")),
                ((TextView) tab.findViewById(R.id.tv_count_msg)).getText().toString());
        assertEquals("12.50", ((TextView) tab.findViewById(R.id.tv_income)).getText().toString());
        // an approved invite shows what it will earn, a running one the remaining budget
        int approved = rows(list, R.id.tv_title).indexOf("智能手表新品体验官招募");
        assertEquals("即将赚", rows(list, R.id.tv_beforemoney).get(approved));
        assertEquals("24.0", rows(list, R.id.tv_earned).get(approved));
        int running = rows(list, R.id.tv_title).indexOf("春季新品发布会转发有奖");
        assertEquals("剩余", rows(list, R.id.tv_last).get(running));
        assertEquals("1800.0", rows(list, R.id.tv_remainder).get(running));
        assertEquals("点击", rows(list, R.id.tv_actiontype).get(running));

        pull(tab, true);
        waitFor("page 2", () -> list.getAdapter().getCount() == 15);
        assertEquals(backendNames(null), new HashSet<>(rows(list, R.id.tv_title)));
        pull(tab, true);
        waitFor("the end", () -> "已经到底了".equals(lastToast()));
        pull(tab, false);
        waitFor("page 1 again", () -> list.getAdapter().getCount() == 10);

        click(home.findViewById(R.id.rl_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb1));
        waitFor("the new invites", () -> list.getAdapter().getCount() == backendNames("running").size());
        assertEquals(backendNames("running"), new HashSet<>(rows(list, R.id.tv_title)));
        assertEquals("新任务", text(home, R.id.tv_center));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MarketingDetilActivity3.class.getName(), opened.getComponent().getClassName());
        CampaignListBean.CampaignInviteEntity bean = (CampaignListBean.CampaignInviteEntity) opened.getSerializableExtra("bean");
        assertEquals(rows(list, R.id.tv_title).get(1), bean.getCampaign().getName());

        click(tab.findViewById(R.id.ll_msg));
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("unread", 0));
    }

    @Test
    public void aFilterWithoutInvitesSaysSo() throws Exception {
        HomePage2Activity home = openTaskTab("13800000002");
        ListView list = home.findViewById(android.R.id.list);
        waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        click(home.findViewById(R.id.rl_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb2));
        waitFor("the empty answer", () -> "没有符合该条件的活动".equals(lastToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_nodata).getVisibility());
    }
}
