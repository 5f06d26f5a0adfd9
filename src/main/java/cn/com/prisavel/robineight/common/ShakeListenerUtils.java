/*
 * Accelerometer listener that turns a strong, spaced-out shake into a feedback screenshot.
 * onSensorChanged filters by sensor type, threshold and time gap. onShake then vibrates, stores
 * the screenshot in MyApp and starts FeedBackActivity. setContext must be given the current
 * activity first, or every shake is dropped.
 */
package cn.com.prisavel.robineight.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.view.View;

import cn.com.prisavel.robineight.main.FeedBackActivity;
import cn.com.prisavel.robineight.util.ScreenUtils;

/**
 * Shake to give feedback: a shake of the device takes a screenshot of the current screen into
 * MyApp and opens the feedback screen. MyActivity registers it only while the stored "yaoyiyao"
 * value is not "0".
 */
public class ShakeListenerUtils implements SensorEventListener {
    /** Acceleration (m/s², gravity included) on one axis that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 17f;
    /** Shakes closer together than this count as one. */
    private static final long SHAKE_INTERVAL_MS = 2000;

    private Context context;
    private long lastShakeTime;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // An event without a sensor is treated as accelerometer data.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float[] values = event.values;
        // One axis is enough: (3, 18.2, 9) passes on the second axis, while a device at rest reads
        // about 9.8 on one axis and stays below 17.
        if (Math.abs(values[0]) < SHAKE_THRESHOLD && Math.abs(values[1]) < SHAKE_THRESHOLD
                && Math.abs(values[2]) < SHAKE_THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastShakeTime starts at 0, so the first shake passes; after one at 10000 ms, another at
        // 11500 is dropped and one at 12000 counts.
        if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
            return;
        }
        lastShakeTime = now;
        onShake();
    }

    private void onShake() {
        // A null or non-activity context does nothing, and a shake on FeedBackActivity itself
        // opens no second copy.
        if (!(context instanceof Activity) || context instanceof FeedBackActivity) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
        MyApp.getMg().setScreenShot(takeScreenShot(activity));
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    private static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // A decor view that is not laid out yet measures 0, and createBitmap rejects a 0 size, so
        // the screen size is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : ScreenUtils.getScreenWidth(activity);
        int height = view.getHeight() > 0 ? view.getHeight() : ScreenUtils.getScreenHeight(activity);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
