/*
 * Runs HomePage2Activity for a logged-in user: the discover tab, the task tab, and the sliding
 * menu whose counts come from the backend. The first test also checks the intro dialog, which caps
 * input at 20 characters, and checks which screen or filter extra each menu row starts. It then
 * checks the back key, which must be pressed twice within 1.5 s to leave. The other tests cover a
 * user without an influence score, and a menu whose count request never succeeds, including an
 * activity destroyed before its delayed work runs.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;

public class HomeTest extends AppTest {

    /**
     * Seeded user whose invites and unread messages give the counts asserted below.
     */
    private static final String MING = "13800000001";

    /** The intent of the screen that the menu's view with this id opens. */
    private static Intent opened(HomePage2Activity home, View menu, int id) {
        click(menu.findViewById(id));
        return shadowOf(home).getNextStartedActivity();
    }

    private static void back(HomePage2Activity home) {
        // Down and up are sent as one real press, then queued main-thread work is run so the toast
        // and finish show up.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void homeShowsBothTabsAndTheMenuWithTheBackendsCountsSavesTheIntroAndLeavesOnTwoBacks() throws Exception {
        loginAs(MING);
        HomePage2Activity home = start(HomePage2Activity.class);
        ListView articles = (ListView) home.findViewById(R.id.lv_discover);
        // The cover text ending with the update suffix marks the loaded discover answer.
        waitFor("the discover tab's update", () -> text(home, R.id.tv_cover).endsWith("条更新"));
        assertEquals(backend.articles().get(0).title, rows(articles, R.id.tv_title).get(0));

        click(home.findViewById(R.id.rb_task));
        ListView tasks = (ListView) home.findViewById(android.R.id.list);
        waitFor("the task tab", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.prsv).getVisibility());
        boolean invited = false;
        // Row 0 only has to name one of the user's invites, since the order of the invite list is
        // not checked.
        for (Store.Invite invite : backend.invites(MING)) {
            invited |= texts(tasks.getAdapter().getView(0, null, tasks)).contains(invite.campaign.name);
        }
        assertTrue(invited);

        click(home.findViewById(R.id.rl_left));
        View menu = home.getSupportFragmentManager().findFragmentByTag("sliding").getView();
        // What the backend counts from 小明's seeded invites: 4 waiting for a screenshot, 2 in review, 1 settled.
        waitFor("the menu's counts", () -> "2".equals(text(menu, R.id.tv_count_notcomplate)));
        // The remaining counts are read only after the awaited one, so they are taken to come from
        // the same answer.
        assertEquals("4", text(menu, R.id.tv_count_waitforupload));
        assertEquals("1", text(menu, R.id.tv_count_complate));
        assertEquals(String.valueOf(backend.unreadCount(MING)), text(menu, R.id.tv_count_msg));
        // 724 is the seeded influence score, shown as text here and passed as an int extra below.
        assertEquals("724", text(menu, R.id.tv_count_effective));
        assertEquals("小明", text(menu, R.id.tv_name));

        click(menu.findViewById(R.id.iv_edit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText intro = (EditText) dialog.findViewById(R.id.et_name);
        intro.setText("每天分享一件好物,欢迎大家一起来聊穿搭和美食");
        // The dialog keeps only the first 20 characters of longer input, and its counter then
        // reads 20/20.
        assertEquals("每天分享一件好物,欢迎大家一起来聊穿搭和美食".substring(0, 20), intro.getText().toString());
        assertEquals("20/20", text(dialog.findViewById(R.id.fl), R.id.tv_last));
        click(dialog.findViewById(R.id.tv_save));
        waitFor("the intro", () -> text(menu, R.id.tv_desc).equals(intro.getText().toString()));
        // The saved intro shows in the menu and is stored on the backend user.
        assertEquals(intro.getText().toString(), backend.userByMobile(MING).desc);

        assertEquals(MsgActivity.class.getName(), opened(home, menu, R.id.ll_msg).getComponent().getClassName());
        assertEquals(InComeActivity.class.getName(), opened(home, menu, R.id.ll_inconme).getComponent().getClassName());
        assertEquals(ArticleCollectActivity.class.getName(), opened(home, menu, R.id.ll_collect).getComponent().getClassName());
        assertEquals(BrandPreferenceActivity.class.getName(), opened(home, menu, R.id.ll_tags).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), opened(home, menu, R.id.ll_setting).getComponent().getClassName());
        assertEquals(MineActivity.class.getName(), opened(home, menu, R.id.cir_head).getComponent().getClassName());
        // The three task rows open the same list with different filter extras, so only the extra
        // tells them apart.
        assertEquals("waiting_upload", opened(home, menu, R.id.ll_waitforupload).getStringExtra("filter"));
        assertEquals("verifying", opened(home, menu, R.id.ll_notcomplate).getStringExtra("filter"));
        assertEquals("completed", opened(home, menu, R.id.ll_complate).getStringExtra("filter"));
        Intent rank = opened(home, menu, R.id.ll_effective);
        assertEquals(EffectRankActivity.class.getName(), rank.getComponent().getClassName());
        // The effective row hands the score to the rank screen instead of making it fetch the
        // score again.
        assertEquals(724, rank.getIntExtra("influence_score", 0));

        back(home);
        // A single press never leaves the screen.
        assertFalse(home.isFinishing());
        // A device has been up far longer than the 1.5 s the presses are compared with.
        advance(2000);
        back(home);
        assertTrue(lastToast().startsWith("再按一次"));
        // 1600 ms passes the 1.5 s window, so the next press counts as a first press again.
        advance(1600);
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        // The fourth press comes right after the third, within the window, so the activity
        // finishes.
        assertTrue(home.isFinishing());
    }

    @Test
    public void anUntestedUsersMenuOffersTheInfluenceTest() throws Exception {
        // Second seeded user, who has no influence score.
        loginAs("13800000002");
        HomePage2Activity home = start(HomePage2Activity.class);
        click(home.findViewById(R.id.rl_left));
        View menu = home.getSupportFragmentManager().findFragmentByTag("sliding").getView();
        // The unread count arriving is taken as the sign that the menu's answer is in.
        waitFor("the menu's counts", () -> String.valueOf(backend.unreadCount("13800000002")).equals(text(menu, R.id.tv_count_msg)));
        assertEquals("未评测", text(menu, R.id.tv_count_effective));
        assertEquals(TestEffectiveActivity.class.getName(), opened(home, menu, R.id.ll_effective).getComponent().getClassName());
    }

    @Test
    public void theMenuWorksWithoutItsCountsAndLeavingBeforeThemCrashesNothing() throws Exception {
        loginAs(MING);
        // With the backend down the menu's counts never arrive.
        backend.stop();
        HomePage2Activity home = start(HomePage2Activity.class);
        SlidingFragment sliding = (SlidingFragment) home.getSupportFragmentManager().findFragmentByTag("sliding");
        // The score reaches the intent without the count request, so it comes from the login data.
        assertEquals(724, opened(home, sliding.getView(), R.id.ll_effective).getIntExtra("influence_score", 0));
        sliding.showChangeTagDialog2();
        // Saving the tag dialog with no tag chosen is turned down with a toast.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_save));
        assertTrue(ShadowToast.showedToast("至少选择一个标签"));

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected instead of ending the run; the old handler is put
        // back in finally, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // home picks its first tab after 0.7 s, the menu loads its counts after a second
            Robolectric.buildActivity(HomePage2Activity.class).setup().pause().stop().destroy();
            Thread.sleep(1500);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
