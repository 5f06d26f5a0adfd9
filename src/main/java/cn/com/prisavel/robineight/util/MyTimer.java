/*
 * Drives the countdown with a Handler on the main looper that reposts one Runnable every second,
 * so every view change runs on the UI thread. setShowButton must be called before runTime, which
 * uses the button it stored.
 */
package cn.com.prisavel.robineight.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 60-second countdown on the "get code" button. While it runs the button shows the seconds left
 * and, like the phone field, cannot be used; at the end both are usable again and the button gets
 * its own text back.
 */
public class MyTimer {

    private static final int SECONDS = 60;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView codeButton;
    private EditText phoneField;
    private CharSequence buttonText;
    /**
     * Counts down from SECONDS and is the number the label shows.
     */
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A finishing activity ends the chain without restoring the views.
            if (activity.isFinishing()) {
                return;
            }
            // Starting from 60, the following ticks show 59 down to 1; the tick that reaches 0
            // calls stop, about 60 seconds after runTime.
            secondsLeft--;
            if (secondsLeft > 0) {
                codeButton.setText(secondsLeft + "秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                stop();
            }
        }
    };

    public MyTimer(Activity activity) {
        this.activity = activity;
    }

    public void setShowButton(TextView codeButton, EditText phoneField) {
        this.codeButton = codeButton;
        this.phoneField = phoneField;
        // The button's text at this moment is what stop puts back.
        this.buttonText = codeButton.getText();
    }

    public void runTime() {
        // Removing a pending tick first makes a second call restart at 60 rather than run two
        // chains that count twice as fast.
        handler.removeCallbacks(tick);
        secondsLeft = SECONDS;
        codeButton.setEnabled(false);
        if (phoneField != null) {
            phoneField.setEnabled(false);
        }
        codeButton.setText(secondsLeft + "秒后重新获取");
        handler.postDelayed(tick, 1000);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        codeButton.setText(buttonText);
        codeButton.setEnabled(true);
        if (phoneField != null) {
            phoneField.setEnabled(true);
        }
    }
}
