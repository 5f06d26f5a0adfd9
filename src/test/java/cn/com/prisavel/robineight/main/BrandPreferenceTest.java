/*
 * Checks the tag preference screen. The first test opens it from home and waits for five rows of
 * tiles with loaded cover bitmaps. It compares the tile labels with the first thirteen backend
 * tags and expects the user's saved tags to be pre-checked. Finishing with nothing checked must be
 * refused with a toast and leave the screen open. A new choice must be saved both on the backend
 * and in the locally stored login bean. The second test shows that a pull-to-refresh rebuilds the
 * tiles and drops an unsaved toggle, so the original tags are saved unchanged. Tiles are keyed by
 * their shown label, while the backend and the bean hold tag names.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.TagListBean;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;

public class BrandPreferenceTest extends AppTest {

    /** The tag tiles by label, in the order shown. */
    private static Map<String, CheckBox> tiles(ViewGroup content) {
        // A LinkedHashMap keeps the on-screen order, row by row, so its keys can be compared with
        // the backend's tag order. A repeated label would keep its first position but map to the
        // later tile.
        Map<String, CheckBox> out = new LinkedHashMap<>();
        for (int row = 0; row < content.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) content.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                // Each tile's CheckBox carries its TagsEntity as the view tag, and that tag
                // supplies the label key.
                CheckBox cb = line.getChildAt(i).findViewById(R.id.cb);
                out.put(((TagListBean.TagsEntity) cb.getTag()).getLabel(), cb);
            }
        }
        return out;
    }

    /** A tile has no click listener of its own, so performClick toggles it and reports false. */
    private static void tap(CheckBox tile) {
        tile.performClick();
        // Runs any work the toggle posted, so the caller's next assertion sees the settled state.
        idle();
    }

    @Test
    public void theUsersTagsAreCheckedAndANewChoiceIsSaved() throws Exception {
        loginAs("13800000001");
        HomePage2Activity home = start(HomePage2Activity.class);
        click(home.findViewById(R.id.ll_tags));
        BrandPreferenceActivity screen = (BrandPreferenceActivity) startNext(home);
        ViewGroup content = screen.findViewById(R.id.layout_content);
        // Five rows are expected to hold the thirteen tiles compared below.
        waitFor("the tags", () -> content.getChildCount() == 5);
        Map<String, CheckBox> tiles = tiles(content);
        // Every background must have become a BitmapDrawable, which means all covers have loaded
        // before the labels are read.
        waitFor("the covers", () -> tiles.values().stream().allMatch(cb -> cb.getBackground() instanceof BitmapDrawable));

        List<String> labels = new ArrayList<>();
        for (Store.Tag tag : backend.tags().subList(0, 13)) {
            labels.add(tag.label);
        }
        assertEquals(labels, new ArrayList<>(tiles.keySet()));
        List<String> checked = new ArrayList<>();
        tiles.forEach((label, cb) -> {
            if (cb.isChecked()) {
                checked.add(label);
            }
        });
        // These three are pre-checked from the user's saved tags and are listed in on-screen
        // order.
        assertEquals(Arrays.asList("时尚", "美食", "旅游"), checked);

        // Nothing selected: nothing is saved.
        for (String label : checked) {
            // Toggling each pre-checked tile off leaves nothing selected, so the finish below must
            // be refused.
            tap(tiles.get(label));
        }
        click(screen.findViewById(R.id.btn_finish));
        assertEquals("请选择标签", lastToast());
        assertFalse(screen.isFinishing());

        tap(tiles.get("旅游"));
        tap(tiles.get("数码"));
        // The iv view next to a checked tile is found through the CheckBox's parent and must turn
        // visible.
        assertEquals(View.VISIBLE, ((View) tiles.get("数码").getParent()).findViewById(R.id.iv).getVisibility());
        click(screen.findViewById(R.id.btn_finish));
        waitFor("the save", screen::isFinishing);
        // The tags are saved in tap order, travel before digital, as tag names rather than labels.
        assertEquals(Arrays.asList("travel", "digital"), backend.userByMobile("13800000001").tags);
        // The stored login bean is parsed back from its JSON, so its kol tags must have been
        // rewritten by the save.
        LoginBean stored = GsonTools.jsonToBean(HelpTools.getLoginInfo("loginBean"), LoginBean.class);
        List<String> storedTags = new ArrayList<>();
        for (TagListBean.TagsEntity tag : stored.getKol().getTags()) {
            storedTags.add(tag.getName());
        }
        assertEquals(Arrays.asList("travel", "digital"), storedTags);
    }

    @Test
    public void aPullDownDropsTheChoicesItsNewTilesDoNotShow() throws Exception {
        loginAs("13800000001");
        BrandPreferenceActivity screen = start(BrandPreferenceActivity.class);
        ViewGroup content = screen.findViewById(R.id.layout_content);
        waitFor("the tags", () -> content.getChildCount() == 5);
        // The tile reference is kept so the wait below can tell a rebuilt tile apart by identity.
        CheckBox digital = tiles(content).get("数码");
        tap(digital);
        pull(screen.findViewById(R.id.prsv), PullToRefreshBase.Mode.PULL_FROM_START);
        // The same five rows but a different CheckBox under the label means the tiles were
        // rebuilt, not just refreshed.
        waitFor("the new tiles", () -> content.getChildCount() == 5 && tiles(content).get("数码") != digital);
        // The rebuilt tile is unchecked even though the old one was toggled on.
        assertFalse(tiles(content).get("数码").isChecked());
        click(screen.findViewById(R.id.btn_finish));
        waitFor("the save", screen::isFinishing);
        // The saved tags are the user's original three, so the toggle made before the pull never
        // reached the save.
        assertEquals(Arrays.asList("fashion", "food", "travel"), backend.userByMobile("13800000001").tags);
    }
}
