/*
 * Tests the message list opened from the task tab's unread bar. Reading one campaign message marks
 * that row read, lowers the unread count in both the tab and the menu, and opens the campaign.
 * Marking all read brings both counts to 0 and hides the bar. The second test checks that after a
 * refused pull-to-refresh the rows already shown still open their campaigns with the right id.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.MsgListBean;
import cn.com.prisavel.robineight.util.HelpTools;

public class MsgTest extends AppTest {
    /**
     * Seeded user with three unread messages, one of them the campaign opened below.
     */
    private static final String ME = "13800000001";

    /** Each row's unread mark. */
    private static List<String> marks(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View mark = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_notread);
            out.add(mark.getVisibility() == View.VISIBLE ? "unread" : "read");
        }
        return out;
    }

    @Test
    public void readOneThenAllFromTheUnreadBar() throws Exception {
        HomePage2Activity home = openTaskTab(ME);
        View tab = home.findViewById(R.id.prsv);
        TextView count = tab.findViewById(R.id.tv_count_msg);
        waitFor("the unread bar", () -> tab.findViewById(R.id.ll_msg).getVisibility() == View.VISIBLE);
        // All three of the seeded user's messages start unread.
        assertEquals("3", count.getText().toString());
        TextView menuCount = home.getSupportFragmentManager().findFragmentByTag("sliding").getView()
                .findViewById(R.id.tv_count_msg);

        click(tab.findViewById(R.id.ll_msg));
        Activity msgs = startNext(home);
        assertEquals("未读消息", text(msgs, R.id.tv_center));
        ListView list = msgs.findViewById(R.id.lv);
        waitFor("the unread messages", () -> list.getAdapter() != null);
        Set<String> unread = new HashSet<>();
        // Row titles read sender, a space, then name; the test builds the same strings from the
        // backend's unread messages and compares them as sets.
        for (Store.Message message : backend.messages(ME)) {
            if (!message.read) {
                unread.add(message.sender + " " + message.name);
            }
        }
        List<String> titles = rows(list, R.id.tv_title);
        assertEquals(unread, new HashSet<>(titles));
        assertEquals(List.of("unread", "unread", "unread"), marks(list));

        // Found by title because the row order is not fixed.
        int campaign = titles.indexOf("城市跑团 城市马拉松报名");
        // A null view and id 0 are enough, since the tap is handled by position.
        list.performItemClick(null, campaign, 0);
        waitFor("the read", () -> backend.unreadCount(ME) == 2 && "read".equals(marks(list).get(campaign)));
        // Both count views must fall from 3 to 2 together: the tab's bar and the menu.
        waitFor("the counts", () -> "2".equals(count.getText().toString()) && "2".equals(menuCount.getText().toString()));
        Activity detail = startNext(msgs);
        // The detail screen fills its fragment asynchronously, so the test waits until the title
        // view exists.
        waitFor("the campaign", () -> detail.findViewById(R.id.fl_fragment1).findViewById(R.id.tv_title) != null);
        assertEquals("城市马拉松报名", text(detail.findViewById(R.id.fl_fragment1), R.id.tv_title));

        // The right button asks for confirmation before marking everything read.
        click(msgs.findViewById(R.id.rl_right));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("所有消息置为已读", ((TextView) ask.findViewById(R.id.tv_info)).getText().toString());
        click(ask.findViewById(R.id.tv_allow));
        waitFor("all read", () -> backend.unreadCount(ME) == 0 && !marks(list).contains("unread"));
        // At 0 the unread bar disappears instead of showing a zero.
        waitFor("the counts", () -> "0".equals(count.getText().toString()) && "0".equals(menuCount.getText().toString())
                && tab.findViewById(R.id.ll_msg).getVisibility() == View.GONE);
    }

    @Test
    public void aRefusedReloadKeepsTheShownMessagesOpenable() throws Exception {
        loginAs(ME);
        MsgActivity msgs = start(MsgActivity.class);
        ListView list = msgs.findViewById(R.id.lv);
        waitFor("the messages", () -> list.getAdapter() != null);
        // A bogus token makes the backend turn the reload down, with a toast asking the user to
        // log in.
        HelpTools.insertLoginInfo("token", "x");
        // Walks up the parents from the list to the pull-to-refresh view that wraps it.
        View prsv = list;
        while (!(prsv instanceof PullToRefreshBase)) {
            prsv = (View) prsv.getParent();
        }
        pull(prsv, PullToRefreshBase.Mode.PULL_FROM_START);
        waitFor("the refusal", () -> "请先登录".equals(lastToast()));
        int campaign = rows(list, R.id.tv_title).indexOf("城市跑团 城市马拉松报名");
        list.performItemClick(null, campaign, 0);
        // The tapped row's item_id goes to the next screen as campaignId, even after the refused
        // reload.
        assertEquals(((MsgListBean.MsgBean) list.getAdapter().getItem(campaign)).getItem_id(),
                shadowOf(msgs).getNextStartedActivity().getStringExtra("campaignId"));
    }
}
