/*
 * Edits every field of the profile screen MineActivity against the backend: name, gender, intro,
 * city, tags, phone and avatar. It checks each change both on screen and in the stored Kol. It
 * then reopens the screen on the stale login from before the edits and checks that a pull-down
 * reload shows them all, and that logout clears the stored login. The second test covers dialogs
 * used before their lists load, a save the backend refuses, and a city search after the city list
 * failed.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.TagListBean.TagsEntity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.login.SplashActivity;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.HelpTools;

public class ProfileTest extends AppTest {
    private static final String ME = "13800000001";
    /**
     * Number the phone change moves to; backend.smsCode and userByMobile are read with it.
     */
    private static final String NEW_PHONE = "13912340000";

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test at once if the latest dialog was closed or never opened, instead of
        // failing later on a null view.
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The labels a tag grid shows, and a tap on the one with the given label. */
    private static List<String> labels(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((TagsEntity) grid.getAdapter().getItem(i)).getLabel());
        }
        return out;
    }

    private static void tap(AdapterView<?> grid, String label) {
        // Taps through the adapter's fresh view at that position, with the position doubling as
        // the id.
        int position = labels(grid).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private void editText(Activity mine, int row, String value) {
        click(mine.findViewById(row));
        ((EditText) dialog().findViewById(R.id.et_name)).setText(value);
        click(dialog().findViewById(R.id.tv_save));
    }

    @Test
    public void editsEveryFieldAndLogsOut() throws Exception {
        LoginBean before = loginAs(ME);
        MineActivity mine = start(MineActivity.class);
        assertEquals("小明", text(mine, R.id.tv_name));
        // The accounts line holds a "/" once the social accounts answer has arrived.
        waitFor("the social accounts", () -> text(mine, R.id.tv_connect).contains("/"));
        Store.Kol kol = backend.userByMobile(ME);

        // A pasted name longer than 10 characters keeps its first 10.
        editText(mine, R.id.ll_name, "小明同学爱分享好物的日常");
        // The name dialog keeps the first 10 characters of the 12 pasted.
        waitFor("the name", () -> "小明同学爱分享好物的".equals(text(mine, R.id.tv_name)));
        click(mine.findViewById(R.id.ll_sex));
        click(withText(dialog().getWindow().getDecorView(), "女"));
        waitFor("the gender", () -> "女".equals(text(mine, R.id.tv_sex)));
        editText(mine, R.id.ll_intro, "只写二十个字以内的简介");
        waitFor("the intro", () -> kol.desc.equals("只写二十个字以内的简介"));
        // The second gender choice is stored as 2.
        assertEquals(2, kol.gender);
        assertEquals("小明同学爱分享好物的", kol.name);

        // City: auto-locate through the IP lookup, then filter and pick another one.
        click(mine.findViewById(R.id.ll_location));
        Dialog cities = dialog();
        ListView list = (ListView) cities.findViewById(R.id.lv);
        // The dialog lists every city the backend has before any filter is typed.
        waitFor("the cities", () -> list.getAdapter().getCount() == backend.cities().size());
        click(cities.findViewById(R.id.tv_location));
        // Auto-locate fills in the city the backend maps to this IP.
        waitFor("the location", () -> "北京".equals(text(cities.getWindow().getDecorView(), R.id.tv_location)));
        ((EditText) cities.findViewById(R.id.et_location)).setText("上");
        // Typing one character narrows the list to the single city containing it.
        assertEquals(1, list.getAdapter().getCount());
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.LL_item));
        waitFor("the city", () -> "上海".equals(text(mine, R.id.tv_location)));
        // The backend stores the city by key, not by its shown name.
        assertEquals("shanghai", kol.appCity);

        // Tags: owned ones are offered only in the "mine" grid.
        click(mine.findViewById(R.id.ll_tag));
        AdapterView<?> gvMine = (AdapterView<?>) dialog().findViewById(R.id.gv_mine);
        AdapterView<?> gvOther = (AdapterView<?>) dialog().findViewById(R.id.gv_other);
        waitFor("the tags", () -> gvOther.getAdapter() != null);
        // The user starts with three tags; the other grid offers all the rest and leaves the owned
        // ones out.
        assertEquals(Arrays.asList("时尚", "美食", "旅游"), labels(gvMine));
        assertEquals(backend.tags().size() - 3, labels(gvOther).size());
        assertFalse(labels(gvOther).contains("时尚"));
        tap(gvMine, "时尚");
        tap(gvOther, "美妆");
        click(dialog().findViewById(R.id.tv_save));
        // the screen shows the answer, which comes after the backend has stored the tags
        waitFor("the tags", () -> "美食 / 旅游 / 美妆".equals(text(mine, R.id.tv_tag)));
        // Removing the first tag and adding a new one keeps the order of the remaining tags and
        // appends the new one at the end.
        assertEquals(Arrays.asList("food", "travel", "beauty"), kol.tags);
        click(mine.findViewById(R.id.ll_tag));
        // Reopening puts the removed tag back on offer and still offers total minus 3.
        assertTrue(labels((AdapterView<?>) dialog().findViewById(R.id.gv_other)).contains("时尚"));
        assertEquals(backend.tags().size() - 3, labels((AdapterView<?>) dialog().findViewById(R.id.gv_other)).size());
        // rl_left closes the tag dialog without saving.
        click(dialog().findViewById(R.id.rl_left));

        // Phone: a code for the new number, then the change moves the login there.
        click(mine.findViewById(R.id.ll_phonenum));
        ((EditText) dialog().findViewById(R.id.et_newphonenum)).setText(NEW_PHONE);
        click(dialog().findViewById(R.id.tv_checknum));
        // The backend issues the code only after the check button is tapped.
        waitFor("the code", () -> backend.smsCode(NEW_PHONE) != null);
        ((EditText) dialog().findViewById(R.id.et_checknum)).setText(backend.smsCode(NEW_PHONE));
        click(dialog().findViewById(R.id.tv_save));
        waitFor("the new number", () -> NEW_PHONE.equals(HelpTools.getLoginInfo("loginNumber")));
        assertEquals(kol, backend.userByMobile(NEW_PHONE));
        // The same Kol is now found by the new number and by the new token saved on the device.
        assertEquals(kol, backend.userByToken(HelpTools.getLoginInfo("token")));

        // Avatar: a picture from the album is cropped, uploaded and served back.
        click(mine.findViewById(R.id.ll_head));
        click(withText(dialog().getWindow().getDecorView(), "相册上传"));
        // Taking the request off the queue lets receiveResult answer that same intent.
        Intent album = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(mine.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 400 by 300 JPEG in the cache stands in for the album pick, giving the crop
            // and upload real image data.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(mine).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The avatar URL points into the backend's uploads once the upload is done.
        waitFor("the upload", () -> MyApp.getMg().getLoginBean().getKol().getAvatar_url().contains("/uploads/"));
        String avatar = MyApp.getMg().getLoginBean().getKol().getAvatar_url();
        byte[] served;
        try (InputStream in = URI.create(avatar).toURL().openStream()) {
            served = in.readAllBytes();
        }
        // The file name at the end of the URL is the key the backend stores the upload under, and
        // the served bytes must equal it.
        assertArrayEquals(backend.upload(avatar.substring(avatar.lastIndexOf('/') + 1)), served);

        // The profile screen opened again on an old cached login shows every edit after a pull-down.
        MyApp.getMg().setLoginBean(before);
        // The old login still holds the first name, so the screen starts with it before the
        // reload.
        MineActivity again = start(MineActivity.class);
        assertEquals("小明", text(again, R.id.tv_name));
        PullToRefreshBase<?> pull = pullView(again.getWindow().getDecorView());
        // Starts a refresh in code, with false meaning no scroll animation.
        pull.setRefreshing(false);
        waitFor("the reload", () -> !pull.isRefreshing());
        assertEquals("小明同学爱分享好物的", text(again, R.id.tv_name));
        assertEquals("女", text(again, R.id.tv_sex));
        assertEquals("上海", text(again, R.id.tv_location));
        assertEquals("只写二十个字以内的简介", text(again, R.id.tv_intro));
        assertEquals("美食 / 旅游 / 美妆", text(again, R.id.tv_tag));
        assertEquals(CommonUtil.formatPhoneString(NEW_PHONE), text(again, R.id.tv_phonenum));
        // The reload also puts the new avatar back into the app's login.
        assertEquals(avatar, MyApp.getMg().getLoginBean().getKol().getAvatar_url());

        click(again.findViewById(R.id.tv_logout));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Logout leaves the stored token and number as empty strings.
        assertEquals("", HelpTools.getLoginInfo("token"));
        assertEquals("", HelpTools.getLoginInfo("loginNumber"));
    }

    /**
     * Depth-first search from root, returning the first pull-to-refresh view found or null; views
     * that are not ViewGroups are not searched inside.
     */
    private static PullToRefreshBase<?> pullView(View root) {
        if (root instanceof PullToRefreshBase) {
            return (PullToRefreshBase<?>) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            PullToRefreshBase<?> found = pullView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void dialogsKeepWorkingBeforeTheirListsLoadAndAfterARefusedSave() throws Exception {
        loginAs(ME);
        MineActivity mine = start(MineActivity.class);
        // Tag save tapped before the tag list answers.
        mine.findViewById(R.id.ll_tag).performClick();
        Dialog tags = dialog();
        tags.findViewById(R.id.tv_save).performClick();
        waitFor("the tags", () -> ((AdapterView<?>) tags.findViewById(R.id.gv_other)).getAdapter() != null);
        // The save tapped before the tag list loaded leaves the three seeded tags unchanged.
        assertEquals(Arrays.asList("fashion", "food", "travel"), backend.userByMobile(ME).tags);

        // A save the backend refuses leaves the profile that the dialogs read.
        HelpTools.insertLoginInfo("token", "x");
        click(mine.findViewById(R.id.ll_sex));
        click(withText(dialog().getWindow().getDecorView(), "女"));
        // The refusal closes the progress dialog.
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(mine.findViewById(R.id.ll_phonenum));
        // The phone dialog still shows the original number, so the refused save did not change the
        // profile it reads.
        assertEquals(CommonUtil.formatPhoneString(ME), text(dialog().getWindow().getDecorView(), R.id.tv_currentphonenum));
        click(dialog().findViewById(R.id.rl_left));

        // City search typed after the city list failed to load.
        backend.stop();
        click(mine.findViewById(R.id.ll_location));
        waitFor("the failure", () -> "网络连接失败,请检查您的网络".equals(lastToast()));
        ((EditText) dialog().findViewById(R.id.et_location)).setText("上");
        // Filtering a list that never loaded shows no rows.
        assertEquals(0, ((ListView) dialog().findViewById(R.id.lv)).getAdapter().getCount());
    }
}
