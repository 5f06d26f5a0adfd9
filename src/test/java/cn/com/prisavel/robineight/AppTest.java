/*
 * Base for the app's Robolectric tests: each test gets a freshly started BackendServer on the port
 * that server_url names, with earlier database and image state cleared. Helpers log a seeded user
 * in by fetching a real token and profile, start activities through controllers that are destroyed
 * after the test, and advance the main looper until a condition holds. The remaining helpers read
 * texts, rows and article ids out of view trees and lists.
 */
package cn.com.prisavel.robineight;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.database.MyDBHelper;
import cn.com.prisavel.robineight.login.SplashActivity;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyConfig;

/**
 * Runs the app under Robolectric with the backend stand-in on the address that server_url names,
 * fresh from its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced by restartBackend, so always read this field rather than keeping an earlier
     * reference.
     */
    protected BackendServer backend;
    /**
     * Every activity started through start() is recorded so stopBackend can tear it down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // Taking the port from server_url makes the app's own requests reach this server.
        int port = URI.create(MyApp.getMg().getString(R.string.server_url)).getPort();
        backend = BackendServer.start(port);
        // What a new process starts without: the database of an earlier login, files left by an
        // earlier test in the app's image folder (both are kept in statics across tests here).
        MyDBHelper.instance = null;
        // listFiles returns null when the folder does not exist; the loop guard covers that.
        File[] left = new File(MyConfig.path).listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // MyApp defers its own set-up to the main loop.
        idle();
    }

    @After
    public void stopBackend() {
        // Failures are swallowed per controller, so the rest are still torn down and the backend
        // still stops.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app itself
            }
        }
        backend.stop();
    }

    /** Stores a login for a seeded user as a finished login would, with the backend's profile. */
    protected LoginBean loginAs(String mobile) throws Exception {
        // The token comes from the backend and is sent as the Authorization header, so the profile
        // is the server's own view of that user.
        String token = backend.issueToken(mobile);
        HttpURLConnection connection = (HttpURLConnection) URI.create(backend.baseUrl() + "api/v1/kols/profile")
                .toURL().openConnection();
        connection.setRequestProperty("Authorization", token);
        String json;
        // HttpURLConnection throws on an error status, so an unknown mobile fails the test here.
        try (InputStream in = connection.getInputStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        HelpTools.insertLoginInfo("token", token);
        HelpTools.insertLoginInfo("loginNumber", mobile);
        LoginBean bean = GsonTools.jsonToBean(json, LoginBean.class);
        MyApp.getMg().setLoginBean(bean);
        return bean;
    }

    /** Starts the backend again, fresh from its seed, after the test stopped it, and logs in anew. */
    protected void restartBackend(String mobile) throws Exception {
        // The old base URL's port is reused; the test must have stopped the previous server first.
        backend = BackendServer.start(URI.create(backend.baseUrl()).getPort());
        loginAs(mobile);
    }

    /** Names of the user's invited campaigns, those of one invite status or (null) all. */
    protected Set<String> inviteNames(String mobile, String status) {
        Set<String> out = new HashSet<>();
        for (Store.Invite inv : backend.invites(mobile)) {
            if (status == null || inv.status.equals(status)) {
                out.add(inv.campaign.name);
            }
        }
        return out;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(MyApp.getMg(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the lifecycle through to resumed, and the controller is recorded before
        // that so even a partly started activity is torn down.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Starts the app as its launcher does, and waits until the splash asks for the next screen. */
    protected Activity startSplash() {
        Activity splash = start(SplashActivity.class);
        // Each round advances the clock by 1.5 s for the splash's delays. peek leaves the intent
        // in place for startNext to consume.
        waitFor("the routing", () -> {
            advance(1500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return splash;
    }

    /** Logs in, starts home and switches to the task tab once the first tab is up. */
    protected HomePage2Activity openTaskTab(String mobile) throws Exception {
        loginAs(mobile);
        HomePage2Activity home = start(HomePage2Activity.class);
        // The tab is switched only once the first tab is showing.
        waitFor("the first tab", () -> home.getHomePageManager().getCurrentFragment() == 0);
        click(home.findViewById(R.id.rb_task));
        return home;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected Activity startNext(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call sees the following one or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main loop, with the backend answering on its own threads, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s of real time, because responses come from backend threads. The
        // short sleep gives them time to answer between runs of the looper.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        // Runs only the main-looper tasks that are due now; advance() also moves the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's timers and delayed messages of the next milliseconds run. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id under parent, "" while there is none. */
    protected static String text(View parent, int id) {
        View found = parent.findViewById(id);
        return found == null ? "" : ((TextView) found).getText().toString();
    }

    /** The text of the view with this id in each row of the list ("" in a row without one). */
    protected static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh, unattached row for every
            // index.
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /** The ids of the articles that the list holds, none while it has no adapter. */
    protected static List<String> articleIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The cast assumes the adapter holds article entities.
            ids.add(((ArticleListBean.ArticleEntity) list.getAdapter().getItem(i)).getArticle_id());
        }
        return ids;
    }

    /** Refreshes the pull-to-refresh view as a pull from the given end does, once its last refresh has ended. */
    protected static void pull(View prsv, PullToRefreshBase.Mode from) {
        PullToRefreshBase<?> view = (PullToRefreshBase<?>) prsv;
        // The previous refresh must end before the mode is set and a new refresh begins.
        waitFor("the last refresh to end", () -> !view.isRefreshing());
        view.setmCurrentMode(from);
        view.setRefreshing(true);
    }

    protected static void click(View view) {
        // performClick returns false when the view has no click listener, and the failure message
        // then names the view.
        assertTrue("not clickable: " + view, view.performClick());
        idle();
    }

    /** The first view under root, depth first, that shows exactly this text. */
    protected static View withText(View root, String text) {
        // Matching is exact; a parent is checked before its children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text shown under the view, depth first. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked; texts inside a hidden container are still
        // collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
