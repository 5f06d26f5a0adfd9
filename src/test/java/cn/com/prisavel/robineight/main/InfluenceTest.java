/*
 * Tests the influence test flow. The entry screen starts the result screen, which looks up the
 * city and gets a score from the backend. From there the user shares through a ShareSDK platform,
 * uploads phone contacts through a fake contacts provider to get a rank, and goes on to login with
 * the kol_uuid. Other tests check that a failed or city-less lookup still closes the progress
 * dialog, and that EffectResultLayout draws its child and restores the canvas at the lowest score.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.login.LoginActivity;
import cn.com.prisavel.robineight.widget.EffectResultLayout;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

public class InfluenceTest extends AppTest {

    /** The phone's contacts, as the contacts provider answers a query of phone numbers. */
    public static class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the ones the caller asked for, so any projection
            // the app uses is answered.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, inserts, deletes and updates are not supported here: they return null
            // or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Each row becomes its visible texts joined by spaces, for example "1 小明 724 已加入". Passing a
     * null view makes the adapter build a fresh view for every row.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(String.join(" ", texts(adapter.getView(i, null, list))));
        }
        return out;
    }

    @Test
    public void aNewUserIsScoredSharesAndRanksAmongUploadedContacts() throws Exception {
        Activity entry = start(TestEffectiveActivity.class);
        click(entry.findViewById(R.id.bt_starttest));
        TestEffectResultActivity result = (TestEffectResultActivity) startNext(entry);
        waitFor("the score", () -> result.findViewById(R.id.ll_haveresult).getVisibility() == View.VISIBLE);
        // The result screen gets the uuid in its intent and reads the backend record with it.
        String uuid = result.getIntent().getStringExtra("kol_uuid");
        Store.Influence inf = backend.influence(uuid);
        int before = inf.score;
        assertEquals(String.valueOf(before), text(result, R.id.tv_score));
        assertEquals(inf.level, text(result, R.id.tv_level));
        // The device model is sent with the test request and stored on the backend.
        assertEquals(Build.MODEL, inf.mobileModel);
        assertTrue(inf.city.length() > 0);
        assertTrue(result.<ViewPager>findViewById(R.id.vp).getAdapter().getCount() > 0);

        click(result.findViewById(R.id.tv_right));
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        // Exactly four share platforms are offered; the one at position 1 is the WeChat entry.
        assertEquals(4, platforms.getAdapter().getCount());
        View wechat = platforms.getAdapter().getView(1, null, platforms);
        assertEquals("[微信]", texts(wechat).toString());
        click(wechat);
        // The share the platform recorded: its name, its text and its link.
        HashMap<String, Object> shared = Platform.lastShared();
        assertEquals(Wechat.NAME, shared.get("platform"));
        // The shared text carries the score as read before the contacts upload.
        assertTrue(((String) shared.get("text")).contains(before + "分"));
        String link = (String) shared.get("url");
        assertEquals(backend.baseUrl() + "kol_value?kol_uuid=" + uuid, link);
        try (InputStream page = URI.create(link).toURL().openStream()) {
            // The shared link opens a backend page that shows the same score.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("影响力 " + before));
        }

        Contacts.rows.clear();
        // The first number is the seeded 13800000001 written with a country code and dashes; the
        // rank lists this contact as joined, so the match ignores the formatting.
        Contacts.rows.add(new String[]{"小明", "+86 138-0000-0001"});
        Contacts.rows.add(new String[]{"王五", "139 1111 2222"});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(result.findViewById(R.id.tv_more));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_allow));
        // The rank screen starts only after the contacts upload, so its intent is polled for.
        waitFor("the rank page", () -> shadowOf(result).peekNextStartedActivity() != null);
        EffectRankActivity rank = (EffectRankActivity) startNext(result);
        // "-" is shown until the rank answer arrives.
        waitFor("the rank", () -> !"-".equals(text(rank, R.id.tv_rankindex)));
        int after = backend.influence(uuid).score;
        // Uploading contacts changes the stored score, and the rank screen shows the new one.
        assertNotEquals(before, after);
        assertEquals(String.valueOf(after), text(rank, R.id.tv_rankscore));
        assertEquals("1位好友已加入", text(rank, R.id.tv_joinedcount));
        // The joined contact with a score comes first; the contact with no score and not joined
        // comes second.
        assertEquals("[1 小明 724 已加入, 2 王五 未评测 未加入]", rows(rank.findViewById(R.id.lv_rank)).toString());

        // Finishing hands the uuid to login, so the new account can take over this score.
        click(result.findViewById(R.id.bt_complate));
        Intent login = shadowOf(result).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(uuid, login.getStringExtra("kol_uuid"));
    }

    @Test
    public void aFailedCityLookupClosesTheProgressAndShareWaitsForAScore() throws Exception {
        // With the backend down the city lookup fails; the progress dialog must close and the
        // failure toast must show.
        backend.stop();
        TestEffectResultActivity result = start(TestEffectResultActivity.class);
        waitFor("the failed lookup", () -> "网络连接失败,请检查您的网络".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(result.findViewById(R.id.tv_right));
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
        click(platforms.getAdapter().getView(1, null, platforms));
        // Sharing before any score exists does not bring up the result block.
        assertEquals(View.GONE, result.findViewById(R.id.ll_haveresult).getVisibility());
    }

    @Test
    public void aLookupWithoutACityStillScores() throws Exception {
        // Every IP lookup answers with no city, and scoring must go on without one.
        backend.store.ipCities.replaceAll((ip, city) -> null);
        TestEffectResultActivity result = start(TestEffectResultActivity.class);
        waitFor("the score", () -> result.findViewById(R.id.ll_haveresult).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theResultLayoutDrawsItsTextsAtTheLowestScore() {
        // A plain child view records whether it was drawn, to show the layout still draws its
        // children.
        EffectResultLayout layout = new EffectResultLayout(MyApp.getMg());
        boolean[] drawn = {false};
        View score = new View(MyApp.getMg()) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[0] = true;
            }
        };
        score.setWillNotDraw(false);
        layout.addView(score, 100, 100);
        // The result screen passes the lowest score, 350, as 0.
        layout.setResultParam(0, 650);
        // An exact 400 by 400 measure and layout give the layout a real size, so that draw does
        // work.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        int saves = canvas.getSaveCount();
        layout.draw(canvas);
        assertTrue(drawn[0]);
        // An equal save count shows every canvas save in the layout's drawing was restored.
        assertEquals(saves, canvas.getSaveCount());
    }
}
