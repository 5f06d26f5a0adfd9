/*
 * Checks the task lists that the home menu opens, one for each invite status, against the names of
 * the backend's campaigns. The helper open clicks a menu row, checks the title, waits for rows and
 * compares the row titles with the expected set. A clicked row hands its invite bean to the detail
 * screen, which then reloads it. The second test opens the settled filter directly, checks its
 * income summary, and shows that a reload refused over a bad token keeps the old rows clickable.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.HelpTools;

public class TaskListTest extends AppTest {
    private static final String ME = "13800000001";

    /**
     * Turns campaign ids into names, so the expected sets follow the fixture's names rather than
     * hard-coded text.
     */
    private Set<String> names(int... campaignIds) {
        Set<String> out = new HashSet<>();
        for (int id : campaignIds) {
            out.add(backend.campaign(id).name);
        }
        return out;
    }

    /** The rows' texts of one view, the pull-to-refresh header left out. */
    private static Set<String> shown(ListView list, int id) {
        // Row 0 is the header. subList(1, …) throws on an empty list, which is why open waits for
        // more than one row first.
        List<String> rows = rows(list, id);
        return new HashSet<>(rows.subList(1, rows.size()));
    }

    private TaskActivity open(HomePage2Activity home, int menuRow, String title, Set<String> expected) throws Exception {
        click(home.findViewById(menuRow));
        TaskActivity tasks = (TaskActivity) startNext(home);
        assertEquals(title, text(tasks, R.id.tv_center));
        ListView list = tasks.findViewById(android.R.id.list);
        // The count must be above 1 because the header counts as a row.
        waitFor(title, () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(expected, shown(list, R.id.tv_title));
        return tasks;
    }

    @Test
    public void eachMenuListShowsTheInvitesInItsStatusAndOpensThem() throws Exception {
        loginAs(ME);
        HomePage2Activity home = start(HomePage2Activity.class);
        // shared, no screenshot yet (or a rejected one) and still in time: 3, 4, 6, 10
        TaskActivity upload = open(home, R.id.ll_waitforupload, "待上传截图任务", names(3, 4, 6, 10));
        ListView list = upload.findViewById(android.R.id.list);
        // Position 2 is the second invite below the header. getView builds the row that the click
        // then passes.
        View row = list.getAdapter().getView(2, null, list);
        String name = text(row, R.id.tv_title);
        list.performItemClick(row, 2, 0);
        Intent intent = shadowOf(upload).peekNextStartedActivity();
        CampaignListBean.CampaignInviteEntity bean = (CampaignListBean.CampaignInviteEntity) intent.getSerializableExtra("bean");
        assertEquals(name, bean.getCampaign().getName());
        // the screen shows the row at once, then what the backend holds now
        backend.invite(bean.getId()).availClick = 99;
        // The click count was changed after the bean was captured. A "99" on the detail screen can
        // therefore only come from the screen's own reload.
        Activity detail = startNext(upload);
        View top = detail.findViewById(R.id.fl_fragment1);
        waitFor("the reload", () -> "99".equals(text(top, R.id.tv_clicktimes)));
        assertEquals(name, text(top, R.id.tv_title));

        TaskActivity verifying = open(home, R.id.ll_notcomplate, "待审核任务", names(5, 11));
        TaskActivity done = open(home, R.id.ll_complate, "已完成任务", names(12));
        ListView doneList = done.findViewById(android.R.id.list);
        // The completed list has one invite, so each label is a single-element set.
        assertEquals(Set.of("已赚"), shown(doneList, R.id.tv_beforemoney));
        assertEquals(Set.of("¥25.5"), shown(doneList, R.id.tv_num));

        // once both screenshots are reviewed, pulling down leaves nothing to verify
        backend.reviewScreenshot(backend.invite(ME, 5).id, true);
        backend.reviewScreenshot(backend.invite(ME, 11).id, false);
        ((PullToRefreshBase<?>) verifying.findViewById(R.id.prsv)).setRefreshing(true);
        // A refresh with scrolling. It should end with the toast for an empty filter.
        waitFor("the reload", () -> "没有符合该条件的活动".equals(lastToast()));
        // A count of 1 means only the header is left: the empty answer cleared the old rows.
        assertEquals(1, ((ListView) verifying.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void theSettledListSumsItsIncomeAndARefusedReloadKeepsItsRowsOpenable() throws Exception {
        loginAs(ME);
        // The "filter" extra picks the settled list directly, without going through the menu.
        TaskActivity settled = start(TaskActivity.class,
                new Intent(MyApp.getMg(), TaskActivity.class).putExtra("filter", "settled"));
        waitFor("the income", () -> settled.findViewById(R.id.ll_income).getVisibility() == View.VISIBLE);
        assertEquals("1", text(settled, R.id.tv_income_count));
        assertEquals("¥25.5", text(settled, R.id.tv_income_sum));

        // A bad token makes the backend refuse the reload that follows.
        HelpTools.insertLoginInfo("token", "x");
        PullToRefreshBase<?> prsv = settled.findViewById(R.id.prsv);
        pull(prsv, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("the refused reload", () -> !prsv.isRefreshing());
        ((ListView) settled.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        CampaignListBean.CampaignInviteEntity bean = (CampaignListBean.CampaignInviteEntity)
                shadowOf(settled).getNextStartedActivity().getSerializableExtra("bean");
        // The click passes a null view at position 1, and the started intent still carries the
        // settled invite. This shows the rows outlived the refused reload.
        assertEquals(names(12), Set.of(bean.getCampaign().getName()));
    }
}
