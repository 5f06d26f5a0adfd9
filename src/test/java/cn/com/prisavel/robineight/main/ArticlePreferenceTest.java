/*
 * Checks the article-preference screen that the splash opens for a user who has no liked articles.
 * The screen lays the first six backend articles out as two rows of three tiles and sends every
 * backend tag to the user's profile. Tapping a tile records a collect action on the backend, flags
 * the user as having picked articles and fades the tile's cover to transparent. The finish button
 * then goes home.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;

public class ArticlePreferenceTest extends AppTest {

    @Test
    public void aUserWithoutArticlesPicksOneFromTheFirstSixAndGoesHome() throws Exception {
        loginAs("13800000003");
        ArticlePreferenceActivity screen = (ArticlePreferenceActivity) startNext(startSplash());
        ViewGroup content = screen.findViewById(R.id.layout_content);
        // Two child rows are expected, and the loop below relies on each row holding three tiles.
        waitFor("the articles", () -> content.getChildCount() == 2);

        List<String> titles = new ArrayList<>();
        List<String> firstSix = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Index i maps to row i / 3 and column i % 3. For example, i = 4 is row 1, column 1,
            // and is matched against backend article 4.
            View tile = ((ViewGroup) content.getChildAt(i / 3)).getChildAt(i % 3);
            titles.add(tile.<TextView>findViewById(R.id.tv_text).getText().toString());
            firstSix.add(backend.articles().get(i).title);
        }
        assertEquals(firstSix, titles);
        // Every tag of the list is sent to the profile.
        waitFor("the tags", () -> backend.userByMobile("13800000003").tags.size() == backend.tags().size());

        // Row 0, column 1 is the second tile, which is why the collected id is compared with
        // backend article 1.
        View second = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        View cover = second.findViewById(R.id.rl_cover);
        click(second.findViewById(R.id.article_item));
        waitFor("the collect", () -> !backend.articleActions("13800000003").isEmpty());
        Store.ArticleAction collected = backend.articleActions("13800000003").get(0);
        assertEquals(backend.articles().get(1).articleId, collected.articleId);
        assertTrue(collected.collect);
        assertTrue(backend.userByMobile("13800000003").selectedLikeArticles);
        // An alpha of exactly 0 means the cover has fully faded from the tapped tile.
        waitFor("the tile to open", () -> cover.getAlpha() == 0f);

        click(screen.findViewById(R.id.btn_finish));
        assertTrue(screen.isFinishing());
        assertEquals(HomePage2Activity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
