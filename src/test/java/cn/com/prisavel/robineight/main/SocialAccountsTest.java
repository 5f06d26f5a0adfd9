/*
 * Checks linking and unlinking third-party accounts. The list screen, opened from the profile,
 * binds QQ and unbinds weibo through a row's action sheet. It also reloads on pull-down after the
 * backend has dropped an account directly. After every change, both the backend's list of
 * providers and the profile row's icon count must follow.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;

public class SocialAccountsTest extends AppTest {
    private static final String ME = "13800000001";

    /**
     * Keeps the backend's order, so comparing against a list also checks the order of the
     * bindings.
     */
    private List<String> providers() {
        List<String> out = new ArrayList<>();
        for (Store.Identity identity : backend.identities(ME)) {
            out.add(identity.provider);
        }
        return out;
    }

    /** The profile row shows one icon per linked account, separated by " / ". */
    private static int icons(MineActivity mine) {
        // The -1 limit keeps empty pieces, so "a / b" gives 2. An empty label still counts as 1,
        // never 0.
        return text(mine, R.id.tv_connect).split("/", -1).length;
    }

    @Test
    public void bindingAndUnbindingChangeTheBackendTheListAndTheProfile() throws Exception {
        loginAs(ME);
        MineActivity mine = start(MineActivity.class);
        waitFor("the accounts", () -> icons(mine) == 2);
        click(mine.findViewById(R.id.ll_connect));
        OtherLoginListActivity accounts = (OtherLoginListActivity) startNext(mine);
        ListView list = (ListView) accounts.findViewById(android.R.id.list);
        assertTrue(texts(list).containsAll(Arrays.asList("小明的微博", "新浪微博", "小明", "微信")));

        click(accounts.findViewById(R.id.ib_qq));
        waitFor("the binding", () -> texts(list).contains("QQ"));
        assertEquals(Arrays.asList("weibo", "wechat", "qq"), providers());
        waitFor("the profile", () -> icons(mine) == 3);

        // The weibo row is the first under the list's header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The row clicked before this is position 1, because position 0 is the list's header.
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(withText(sheet.getWindow().getDecorView(), "解除绑定"));
        waitFor("the unbinding", () -> !texts(list).contains("新浪微博"));
        assertEquals("解绑成功", lastToast());
        assertEquals(Arrays.asList("wechat", "qq"), providers());
        waitFor("the profile", () -> icons(mine) == 2);

        // An account unbound elsewhere goes from the list at the next pull-down.
        synchronized (backend.store) {
            // Removes index 0, which is wechat now that weibo is gone from the front. The app does
            // not see this change until it reloads.
            backend.userByMobile(ME).identities.remove(0);
        }
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) accounts.findViewById(R.id.prsv);
        // Starts a refresh as a pull-down would. The argument only says whether to scroll the
        // header into view.
        pull.setRefreshing(false);
        waitFor("the reload", () -> !pull.isRefreshing());
        assertTrue(!texts(list).contains("微信") && texts(list).contains("QQ"));
    }
}
