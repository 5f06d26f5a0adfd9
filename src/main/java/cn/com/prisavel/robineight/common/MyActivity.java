/*
 * Base activity that locks portrait orientation, registers each screen on the default event Bus,
 * and runs a shake detector on the accelerometer while the screen is in the foreground. The shake
 * switch is the stored "yaoyiyao" login value. It is read again on each resume and on each
 * YaoYiYao settings event, so toggling it takes effect on screens that are already open. Sensor
 * and Bus registrations are undone in onPause and onDestroy.
 */
package cn.com.prisavel.robineight.common;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import cn.com.prisavel.robineight.bean.PushBean;
import cn.com.prisavel.robineight.main.SettingActivity;
import cn.com.prisavel.robineight.util.HelpTools;

import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

public class MyActivity extends SwipeBackActivity {
    private ShakeListenerUtils shakeUtils = new ShakeListenerUtils();
    private SensorManager mSensorManager;
    /**
     * True from onCreate until onDestroy.
     */
    protected boolean alived;
    private boolean closeYaoyiyao = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering lets the BusReceiver methods below receive YaoYiYao and PushBean events;
        // onDestroy unregisters.
        Bus.getDefault().register(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The shake listener gets this activity as its context before any sensor registration in
        // onResume.
        shakeUtils.setContext(this);
        alived = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume unless shake is switched off (stored "yaoyiyao" "0"), and
        // removed in onPause, so shakes are heard only in the foreground.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (!"0".equals(HelpTools.getLoginInfo("yaoyiyao")))
            mSensorManager.registerListener(shakeUtils,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
    }

    @BusReceiver
    public void onYaoYiYaoChange(SettingActivity.YaoYiYao bean) {
        // Recomputed from storage on each event rather than taken from the bean.
        closeYaoyiyao = "0".equals(HelpTools.getLoginInfo("yaoyiyao"));
        // The catch covers an event arriving before onResume, while mSensorManager is still null.
        // Only a resumed screen registers here; a paused one does so in onResume.
        try {
            if (closeYaoyiyao) {
                mSensorManager.unregisterListener(shakeUtils);
            } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mSensorManager.registerListener(shakeUtils, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Runs on every pause, whether or not the listener was registered. onResume always
        // precedes this, so mSensorManager is set.
        mSensorManager.unregisterListener(shakeUtils);
        super.onPause();
    }

    /**
     * Lets a screen stop shake detection early. The catch covers a call made before onResume has
     * set mSensorManager.
     */
    public void stopShakeListener() {
        try {
            mSensorManager.unregisterListener(shakeUtils);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @BusReceiver
    public void onPushReceiver(PushBean pushBean) {
        switch (pushBean.getAction()) {
            case "income":
                break;
            case "announcement":
                break;
            case "campaign":

                break;

            case "screenshot_passed":

                break;
            case "screenshot_rejected":

                break;
            case "remind_upload":
                break;
            case "common":
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can follow onCreate without any onResume, leaving
        // mSensorManager null.
        try {
            mSensorManager.unregisterListener(shakeUtils);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bus.getDefault().unregister(this);
        alived = false;
    }

}
