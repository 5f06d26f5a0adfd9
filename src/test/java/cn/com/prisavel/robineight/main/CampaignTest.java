/*
 * Walks campaign invites through their states against the backend. The first test filters the task
 * tab to running invites and opens one. It checks that the detail shows a budget changed after the
 * list loaded, then shares the invite so the backend approves it. It follows the screenshot
 * countdown with fake time until the backend stops asking for a wait, and then checks the task tab
 * row. The second test opens an approved invite from the waiting-for-upload list, uploads a
 * generated PNG from the album, views it through a fading drawable and uploads again. The last two
 * check that a failed share leaves the invite running and that a recreated detail screen still
 * leaves through its back area.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.sharesdk.framework.Platform;

public class CampaignTest extends AppTest {

    /** The list position of the campaign's row (header rows have no title). */
    private static int row(ListView list, String name) {
        // Returns -1 while the name is not on the list, so callers wait for a non-negative index.
        return rows(list, R.id.tv_title).indexOf(name);
    }

    @Test
    public void acceptingAndSharingARunningCampaignApprovesItsInvite() throws Exception {
        HomePage2Activity home = openTaskTab("13800000001");
        ListView list = home.findViewById(android.R.id.list);
        String name = "春季新品发布会转发有奖";
        waitFor("the invites", () -> list.getAdapter() != null && row(list, name) >= 0);
        // shared from the list of new tasks
        click(home.findViewById(R.id.rl_right));
        // The rb1 option in the filter dialog narrows the list, and the wait compares the row
        // count with the backend's running invites.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb1));
        waitFor("the new tasks", () -> list.getAdapter().getCount() == inviteNames("13800000001", "running").size());
        Store.Invite invite = backend.invite("13800000001", 1);
        assertEquals("running", invite.status);
        // An empty uuid marks an invite that has not been shared yet, and it must be filled after
        // the share below.
        assertTrue(invite.uuid.isEmpty());

        list.performItemClick(null, row(list, name), 0);
        // The change is made after the row click but before the detail is taken, so the ¥0.8
        // awaited below shows the detail reading the campaign after this change.
        backend.campaign(1).perActionBudget = 0.8;
        Activity detail = startNext(home);
        View top = detail.findViewById(R.id.fl_fragment1);
        waitFor("the reload", () -> " | ¥0.8".equals(text(top, R.id.tv_perfortype)));
        assertEquals(name, text(top, R.id.tv_title));
        assertEquals("立即分享", text(detail, R.id.tv_turn));
        assertTrue(text(top, R.id.tv_countdowntime).startsWith("距结束"));
        WebView page = (WebView) ((ViewGroup) detail.findViewById(R.id.fl_fragment2).findViewById(R.id.webViewPage)).getChildAt(0);
        // The second fragment's web view must load the page for campaign 1 under the backend's
        // base URL.
        assertEquals(backend.baseUrl() + "pages/campaigns/1", shadowOf(page).getLastLoadedUrl());

        click(detail.findViewById(R.id.ll_turn));
        // Both conditions must hold: the backend approves the invite, and the button switches to
        // the upload countdown.
        waitFor("the share", () -> "approved".equals(backend.invite(invite.id).status)
                && text(detail, R.id.tv_turn).endsWith("后上传截图"));
        assertFalse(invite.uuid.isEmpty());
        assertEquals("再次分享", text(detail, R.id.tv_other));
        assertFalse(detail.findViewById(R.id.ll_turn).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the upload wait counts down each second
        String wait = text(detail, R.id.tv_turn);
        // One second of fake time must change the countdown text.
        advance(1000);
        assertFalse(wait.equals(text(detail, R.id.tv_turn)));
        // at zero it asks again; while the backend still says wait, it counts on
        for (int minute = 0; minute <= 30; minute++) {
            advance(60 * 1000);
        }
        waitFor("the next wait", () -> text(detail, R.id.tv_turn).contains("分"));
        // With no delay left on the backend, the next countdown that ends must show the upload
        // button. Each poll advances another minute so that a running countdown can reach its end.
        backend.store.uploadDelaySeconds = 0;
        waitFor("the upload button", () -> {
            advance(60 * 1000);
            return "上传截图".equals(text(detail, R.id.tv_turn));
        });

        // The home task tab must show the pending-earnings label on the campaign's row, and its
        // header must read 全部.
        waitFor("the task tab", () -> "即将赚".equals(rows(list, R.id.tv_beforemoney).get(row(list, name))));
        assertEquals("全部", text(home, R.id.tv_center));
    }

    /** Picks the image from the album the screen opens, as the system would hand it back. */
    private static void pickFromAlbum(Activity detail, File image) {
        // The sheet is the latest dialog, opened by the click the caller makes just before.
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(withText(sheet.getWindow().getDecorView(), "打开相册"));
        // The album click must start an ACTION_PICK for a result on the detail activity.
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The chosen file's URI is handed back as the result data with RESULT_OK, the way a
        // gallery pick returns.
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static File image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a blank RGB PNG of the given size into the app's cache directory, and only its
        // dimensions are checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void uploadsAScreenshotShowsItAndUploadsAgain() throws Exception {
        loginAs("13800000001");
        HomePage2Activity home = start(HomePage2Activity.class);
        click(home.findViewById(R.id.ll_waitforupload));
        Activity tasks = startNext(home);
        ListView list = tasks.findViewById(android.R.id.list);
        String name = "智能手表新品体验官招募";
        waitFor("the tasks", () -> list.getAdapter() != null && row(list, name) > 0);
        list.performItemClick(null, row(list, name), 0);
        Store.Invite invite = backend.invite("13800000001", 3);
        // Set on the backend before the detail is taken, so the 99 on screen shows that the detail
        // reloaded the invite.
        invite.availClick = 99;
        Activity detail = startNext(tasks);
        waitFor("the reload", () -> "99".equals(text(detail.findViewById(R.id.fl_fragment1), R.id.tv_clicktimes)));
        assertEquals("上传截图", text(detail, R.id.tv_turn));

        click(detail.findViewById(R.id.ll_turn));
        pickFromAlbum(detail, image("shot1.png", 90, 160));
        waitFor("the upload", () -> "上传截图成功".equals(lastToast()));
        // After the upload, the backend holds the screenshot with a pending image status.
        assertEquals("pending", invite.imgStatus);
        String first = invite.screenshot;
        assertTrue(first.startsWith("uploads/"));
        // The stored path starts with uploads/, and the rest of it keys the backend's uploaded
        // bytes. Those bytes are decoded to check that the 90 by 160 size survived.
        BufferedImage held = ImageIO.read(new ByteArrayInputStream(backend.upload(first.substring("uploads/".length()))));
        assertEquals(90, held.getWidth());
        assertEquals(160, held.getHeight());
        assertEquals("审核中,查看截图", text(detail, R.id.tv_turn));
        assertEquals("重新上传", text(detail, R.id.tv_other));

        click(detail.findViewById(R.id.ll_turn));
        Dialog snap = null;
        // Keeps the last shown dialog that holds an iv_image, since other dialogs are also on the
        // shown list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            snap = dialog.findViewById(R.id.iv_image) != null ? dialog : snap;
        }
        ImageView shown = snap.findViewById(R.id.iv_image);
        waitFor("the screenshot", () -> shown.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the TransitionDrawable is the loaded screenshot, and its bitmap must keep the
        // uploaded size.
        Bitmap bitmap = ((BitmapDrawable) ((TransitionDrawable) shown.getDrawable()).getDrawable(1)).getBitmap();
        assertEquals(90, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        snap.dismiss();

        click(detail.findViewById(R.id.ll_other));
        pickFromAlbum(detail, image("shot2.png", 60, 60));
        // A different path on the invite shows that the re-upload replaced the first screenshot,
        // which stays pending review.
        waitFor("the second upload", () -> !first.equals(invite.screenshot));
        assertEquals("pending", invite.imgStatus);
    }

    @Test
    public void aFailedShareLeavesTheInviteRunning() throws Exception {
        loginAs("13800000002");
        // as a campaign message opens it
        Activity detail = start(MarketingDetilActivity3.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketingDetilActivity3.class).putExtra("campaignId", "1"));
        waitFor("the detail", () -> "立即分享".equals(text(detail, R.id.tv_turn)));
        // Armed before the share, so the platform's next share throws instead of succeeding.
        Platform.failNext(new RuntimeException("no network"));
        click(detail.findViewById(R.id.ll_turn));
        waitFor("the failure", () -> "分享失败".equals(lastToast()));
        // Invite 1 for this user stays running, and the button keeps its share label.
        assertEquals("running", backend.invite("13800000002", 1).status);
        assertEquals("立即分享", text(detail, R.id.tv_turn));
    }

    @Test
    public void aRecreatedDetailScreenStartsAndItsBackAreaLeaves() throws Exception {
        loginAs("13800000002");
        ActivityController<MarketingDetilActivity3> controller = Robolectric.buildActivity(MarketingDetilActivity3.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketingDetilActivity3.class).putExtra("campaignId", "1")).setup();
        waitFor("the detail", () -> "立即分享".equals(text(controller.get(), R.id.tv_turn)));
        // as after a rotation: the system brings the fragments back through their empty constructors
        controller.recreate();
        Activity detail = controller.get();
        // The back area is in the first fragment of the recreated activity, so a finishing
        // activity shows that the rebuilt fragment's views work.
        click(detail.findViewById(R.id.fl_fragment1).findViewById(R.id.rl_left));
        assertTrue(detail.isFinishing());
        controller.pause().stop().destroy();
    }
}
