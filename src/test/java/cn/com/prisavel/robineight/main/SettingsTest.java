/*
 * Drives the settings screen against the fake backend. The push switch writes "xiaoxitixing" and
 * turns the push service on or off. Clearing the cache empties MyConfig.path and its size label.
 * Feedback text reaches the backend, together with a shake screenshot in the second test, and the
 * about item opens a web page. The shake test feeds accelerometer events through Robolectric's
 * shadow SensorManager. It checks that turning "yaoyiyao" off leaves no listener, even on a screen
 * opened afterwards.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyConfig;
import cn.com.prisavel.robineight.widget.WebViewPage;

import com.igexin.sdk.PushManager;

public class SettingsTest extends AppTest {

    @Test
    public void settingsSwitchPushClearTheCacheSendFeedbackAndShowAbout() throws Exception {
        File cached = new File(MyConfig.path, "cached.jpg");
        cached.getParentFile().mkdirs();
        // A file of 2048 bytes in the cache folder gives the size label 2048 / 1024 = "2.00KB".
        Files.write(cached.toPath(), new byte[2048]);
        loginAs("13800000001");
        HomePage2Activity home = start(HomePage2Activity.class);
        click(home.findViewById(R.id.ll_setting));
        SettingActivity settings = (SettingActivity) startNext(home);
        // The label is waited for because the size only appears after the screen has measured the
        // folder.
        waitFor("the cache size", () -> "2.00KB".equals(text(settings, R.id.tv_clear)));
        assertEquals("1.1.1", text(settings, R.id.tv_version));

        // Each click toggles the checkbox. The stored value and the push state follow within the
        // same click, with no wait.
        click(settings.findViewById(R.id.cb_xiaoxitixing));
        assertEquals("0", HelpTools.getLoginInfo("xiaoxitixing"));
        assertFalse(PushManager.getInstance().isPushTurnedOn(settings));
        click(settings.findViewById(R.id.cb_xiaoxitixing));
        assertEquals("1", HelpTools.getLoginInfo("xiaoxitixing"));
        assertTrue(PushManager.getInstance().isPushTurnedOn(settings));

        click(settings.findViewById(R.id.ll_clear));
        // The folder itself must survive the clearing. If it were deleted, list() would return
        // null and this line would throw.
        assertEquals(0, new File(MyConfig.path).list().length);
        assertEquals("0", text(settings, R.id.tv_clear));

        click(settings.findViewById(R.id.ll_feedback));
        FeedBackActivity feedback = (FeedBackActivity) startNext(settings);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("提现到账太慢");
        click(feedback.findViewById(R.id.bt_sendfeedback));
        // The feedback screen finishes only after the backend has answered, so the toast and the
        // stored feedback are checked after it closes.
        waitFor("the feedback", feedback::isFinishing);
        assertEquals("感谢您的反馈", lastToast());
        assertEquals(1, backend.feedbacks().size());
        assertEquals("提现到账太慢", backend.feedbacks().get(0).content);
        assertEquals("13800000001", backend.feedbacks().get(0).mobile);

        click(settings.findViewById(R.id.ll_about));
        Activity about = startNext(settings);
        assertTrue(about instanceof AboutActivity);
        // The page and the title that the settings item passes.
        String title = about.getIntent().getStringExtra("title");
        assertTrue(title.startsWith("关于"));
        assertEquals(title, text(about, R.id.tv_center));
        WebView page = (WebView) ((WebViewPage) about.findViewById(R.id.webViewPage)).getChildAt(0);
        // The WebView is the first child of WebViewPage, and it must have loaded exactly the url
        // passed in the intent.
        assertEquals(about.getIntent().getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
    }

    /** Feeds a strong jolt to the accelerometer listeners that are registered. */
    private static void shake(SensorManager sensors) {
        // Sends one accelerometer reading, with a large value on the x axis, to every registered
        // listener. Listeners that have unregistered get nothing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{22f, 9.8f, 3f}).build());
        // idle lets whatever the listener queued, such as starting the feedback screen, run before
        // the test goes on.
        idle();
    }

    // Settings is started directly: under Robolectric the screen that starts another is not
    // paused, so the home screen would hear the shake too.
    @Test
    public void aShakeOpensFeedbackWithTheScreenshotAndNoScreenHearsOneWhenSwitchedOff() throws Exception {
        SensorManager sensors = (SensorManager) MyApp.getMg().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so the settings screen has a sensor to register with. Without it,
        // shake would reach no listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        loginAs("13800000001");
        SettingActivity settings = start(SettingActivity.class);
        shake(sensors);
        FeedBackActivity feedback = (FeedBackActivity) startNext(settings);
        // The screenshot is already taken by the time the feedback screen opens, so the app holds
        // it.
        assertNotNull(MyApp.getMg().getScreenShot());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.iv_screenshot).getVisibility());
        // the screenshot goes to the backend with the text
        File[] shot = new File(MyConfig.path).listFiles((dir, name) -> name.startsWith("feedback_"));
        // The shake wrote the screenshot under MyConfig.path with a "feedback_" prefix. Its bytes
        // are kept here to compare with the upload.
        byte[] sent = Files.readAllBytes(shot[0].toPath());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("页面卡住了");
        click(feedback.findViewById(R.id.bt_sendfeedback));
        waitFor("the feedback", feedback::isFinishing);
        // The backend stores the upload path with an "uploads/" prefix, which is stripped to look
        // the upload up. The stored bytes must equal the file's bytes.
        assertArrayEquals(sent, backend.upload(backend.feedbacks().get(0).screenshot.replace("uploads/", "")));

        click(settings.findViewById(R.id.cb_feedback));
        assertEquals("0", HelpTools.getLoginInfo("yaoyiyao"));
        // A screen opened after the switch is off must not listen either.
        click(settings.findViewById(R.id.ll_about));
        Activity about = startNext(settings);
        // An empty listener list proves two things: settings unregistered when the switch went
        // off, and about never registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        shake(sensors);
        // After the shake, neither screen may have started anything.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
