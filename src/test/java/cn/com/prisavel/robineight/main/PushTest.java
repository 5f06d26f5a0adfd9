/*
 * Checks how push payloads reach the home screen. Each test logs a user in and opens
 * HomePage2Activity. It waits until both the task tab and the sliding menu have finished loading,
 * then hands a JSON payload to the app's receiver through push. It then checks the unread badges
 * on both views, the income label and whether the message strip is visible. The backend fixture is
 * changed before each push, so the pushed numbers match what a reload would return. The other
 * tests check that the stored "xiaoxitixing" value decides whether push is on, and that the
 * new-message dialog binds to the activity that asks for it.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.widget.DialogNewMsg;

public class PushTest extends AppTest {

    /**
     * Mobile of the seeded user. Every badge and count in these tests is compared with this user's
     * data in the backend.
     */
    private static final String MING = "13800000001";

    /** Delivers a push message's payload as the push service does: a broadcast to the app's receiver. */
    private static void push(String json) {
        // setPackage makes the broadcast explicit to this app. The action string must match the
        // app receiver's filter, or nothing hears the message.
        Intent message = new Intent("com.igexin.sdk.action.robineight").setPackage(MyApp.getMg().getPackageName());
        // The payload travels as UTF-8 bytes under "payload", so the receiver reads a byte array,
        // not a string extra.
        message.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
        MyApp.getMg().sendBroadcast(message);
        // idle runs the queued broadcast on the main looper. Because of that, assertions made
        // right after push already see what the receiver changed.
        idle();
    }

    @Test
    public void pushMessagesUpdateTheTaskTabsAndTheMenusBadges() throws Exception {
        loginAs(MING);
        HomePage2Activity home = start(HomePage2Activity.class);
        // The deadline is taken before any click. The later wait uses it to skip the menu's first
        // load and wait for the second, so a late reload cannot overwrite the pushed values after
        // they are checked.
        long menuLoaded = System.currentTimeMillis() + 1500; // the menu loads its counts once more after a second
        click(home.findViewById(R.id.rb_task));
        ListView tasks = (ListView) home.findViewById(android.R.id.list);
        waitFor("the task tab", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
        View taskTab = home.findViewById(R.id.prsv);
        click(home.findViewById(R.id.rl_left));
        View menu = home.getSupportFragmentManager().findFragmentByTag("sliding").getView();
        // Both checks are needed. The "2" in the not-complete count shows that a load has landed,
        // and the clock check makes sure it is the second one.
        waitFor("the menu's counts", () -> System.currentTimeMillis() > menuLoaded
                && "2".equals(text(menu, R.id.tv_count_notcomplate)));
        assertEquals(String.valueOf(backend.unreadCount(MING)), text(taskTab, R.id.tv_count_msg));
        assertEquals(String.valueOf(backend.unreadCount(MING)), text(menu, R.id.tv_count_msg));

        // The backend settles a task, writes 小明 a message and pushes the new income and unread count.
        backend.settle(backend.invite(MING, 7).id);
        // Formatted with Locale.ROOT and two decimals, so 54.3 becomes "54.30" whatever the device
        // locale. This is the form the menu's income label must show.
        String income = String.format(Locale.ROOT, "%.2f", backend.userByMobile(MING).todayIncome);
        String unread = String.valueOf(backend.unreadCount(MING));
        push("{\"action\":\"income\",\"new_income\":\"" + income + "\",\"unread_message_count\":\"" + unread + "\"}");
        // There is no wait here because push already idled, so the pushed unread count must
        // already be on both badges.
        assertEquals(unread, text(taskTab, R.id.tv_count_msg));
        assertEquals(unread, text(menu, R.id.tv_count_msg));
        assertEquals(income, text(menu, R.id.tv_income));
        assertEquals(View.VISIBLE, taskTab.findViewById(R.id.ll_msg).getVisibility());

        // Any other message is one more unread.
        backend.reviewScreenshot(backend.invite(MING, 5).id, true);
        // This payload carries no count. The app has to add one to its own count, and the test
        // checks the result against the backend, where reviewScreenshot created one message.
        push("{\"action\":\"screenshot_passed\"}");
        assertEquals(String.valueOf(backend.unreadCount(MING)), text(taskTab, R.id.tv_count_msg));
        assertEquals(String.valueOf(backend.unreadCount(MING)), text(menu, R.id.tv_count_msg));

        // An announcement is one more unread on both badges, whichever receiver hears it first.
        synchronized (backend.store) {
            // The store is locked because the backend answers the app's requests on another thread
            // while the test writes to it.
            backend.store.addMessage(backend.store.kolByMobile(MING), "announcement", "平台公告", "新版本上线", "系统", "2");
        }
        String count = String.valueOf(backend.unreadCount(MING));
        push("{\"action\":\"announcement\"}");
        // This uses a wait rather than a direct assertion because two receivers update the badges,
        // in either order.
        waitFor("both badges at " + count, () -> count.equals(text(taskTab, R.id.tv_count_msg))
                && count.equals(text(menu, R.id.tv_count_msg)));
    }

    @Test
    public void homeTurnsPushOnOrOffAsTheSettingSays() throws Exception {
        loginAs(MING);
        // The setting is written before start, because the home screen reads it when it starts. A
        // fresh activity is started again after the value changes to "1".
        HelpTools.insertLoginInfo("xiaoxitixing", "0");
        start(HomePage2Activity.class);
        assertFalse(PushManager.getInstance().isPushTurnedOn(MyApp.getMg()));
        HelpTools.insertLoginInfo("xiaoxitixing", "1");
        start(HomePage2Activity.class);
        assertTrue(PushManager.getInstance().isPushTurnedOn(MyApp.getMg()));
    }

    @Test
    public void aMessagePushAfterAnEmptyUnreadCountShowsOneUnread() throws Exception {
        // The same guard against the menu's first load as in the first test. It is taken before
        // openTaskTab starts the screen.
        long menuLoaded = System.currentTimeMillis() + 1500;
        HomePage2Activity home = openTaskTab(MING);
        View menu = home.getSupportFragmentManager().findFragmentByTag("sliding").getView();
        waitFor("the menu's counts", () -> System.currentTimeMillis() > menuLoaded
                && "2".equals(text(menu, R.id.tv_count_notcomplate)));
        ListView tasks = (ListView) home.findViewById(android.R.id.list);
        waitFor("the task tab", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
        View taskTab = home.findViewById(R.id.prsv);
        // An empty unread_message_count must hide the message strip, not show "0" and not break
        // the parse.
        push("{\"action\":\"income\",\"new_income\":\"1.00\",\"unread_message_count\":\"\"}");
        assertEquals(View.GONE, taskTab.findViewById(R.id.ll_msg).getVisibility());
        push("{\"action\":\"screenshot_passed\"}");
        // After the empty count the unread count is zero, so the next message makes it "1".
        assertEquals("1", text(taskTab, R.id.tv_count_msg));
        assertEquals(View.VISIBLE, taskTab.findViewById(R.id.ll_msg).getVisibility());
    }

    @Test
    public void theNewMessageDialogShowsAgainAndOnTheScreenThatAsksForIt() throws Exception {
        loginAs(MING);
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        // The first show is dismissed through its right button. The second show on the same
        // activity must appear again, so the dismissed dialog must not stay stuck in that state.
        DialogNewMsg.getInstance(first.get()).show(0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right));
        DialogNewMsg.getInstance(first.get()).show(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right));
        // The first activity is destroyed, so a dialog still tied to it would be a stale one.
        first.pause().stop().destroy();

        SettingActivity second = start(SettingActivity.class);
        DialogNewMsg.getInstance(second).show(0);
        // The dialog's context wraps an activity, and getBaseContext unwraps it. The result must
        // be the second screen, not the destroyed first one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
