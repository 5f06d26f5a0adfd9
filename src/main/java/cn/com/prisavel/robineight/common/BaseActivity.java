/*
 * Common shell for the app's screens. It inflates a shared layout with a title bar and three
 * swappable frames (loading, content and empty), registers itself in the MyApp activity list, and
 * asks the subclass for its content and title. initRootView fills the frames and wires the back
 * and right title buttons. It takes the title from the intent's "title" extra or from
 * getTitleString, and calls init last, so subclass setup runs with every field and the content
 * view in place. The shell also hides the soft keyboard on taps outside a focused EditText and
 * forces one slide transition for every overridePendingTransition call.
 */
package cn.com.prisavel.robineight.common;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.MyProgress;

public abstract class BaseActivity extends MyActivity implements View.OnClickListener {
    /**
     * Holds the intent extras, or an empty Bundle when the intent carries none, so readers never
     * get null.
     */
    public Bundle rootBundle;
    public TextView tv_center, tv_left, tv_center_right,
            tv_right;
    public LinearLayout ll_title;
    public FrameLayout fl_empty, fl_content;
    public MyProgress progress = null;
    protected RelativeLayout rl_right, rl_left;
    protected BaseActivity activity;
    protected CircleImageView civ_imagehead;
    protected LinearLayout ll_all;
    protected FrameLayout fl_title;
    protected View title_divider;
    private LinearLayout layout_noNet;
    private FrameLayout fl_running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the anonymous listeners can reach the activity; onDestroy clears it.
        activity = this;
        // The list exists only once MyApp's init message has run; before that, addActivity does
        // nothing.
        MyApp.getMg().addActivity(this);
        setContentView(R.layout.base_layout);
        progress = new MyProgress(this);
        initRootView(savedInstanceState);
    }

    public void initRootView(Bundle savedInstanceState) {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        fl_running = (FrameLayout) findViewById(R.id.fl_running);
        fl_empty = (FrameLayout) findViewById(R.id.fl_empty);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        title_divider = findViewById(R.id.title_divider);
        fl_title = (FrameLayout) findViewById(R.id.fl_title);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        //加载控件
        Object childView = getChildView();

        if (childView != null) {
            if (childView instanceof View) {
                fl_content.addView((View) childView);
            } else {
                fl_content.addView(LayoutInflater.from(this).inflate((int) childView, null));
            }
        }
        layout_noNet = (LinearLayout) findViewById(R.id.layout_noNet);
        tv_left = (TextView) findViewById(R.id.tv_left);
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left title button acts as the system back button.
                onBackPressed();
            }
        });
        // The right title button goes to onClick, which subclasses override.
        rl_right.setOnClickListener(this);
        tv_center = (TextView) findViewById(R.id.tv_center);
        tv_center_right = (TextView) findViewById(R.id.tv_center_right);
        tv_right = (TextView) findViewById(R.id.tv_right);
        civ_imagehead = (CircleImageView) findViewById(R.id.civ_imagehead);
        civ_imagehead.setVisibility(View.VISIBLE);
        // The avatar is loaded only when a login bean exists; getLoginBean parses it from the
        // saved login info on first use.
        if (MyApp.getMg().getLoginBean() != null) {
            MyBitmapUtils.loadImage(activity, civ_imagehead,
                    MyApp.getMg().getLoginBean().getKol().getAvatar_url(), R.drawable.head_default_titlebar);
        }
        Intent intent = getIntent();
        if (intent.getExtras() == null) {
            rootBundle = new Bundle();
        } else {
            rootBundle = intent.getExtras();
        }
        // A non-empty "title" extra takes precedence over the subclass's getTitleString.
        if (!TextUtils.isEmpty(rootBundle.getString("title"))) {
            tv_center.setText(rootBundle.getString("title"));
        } else {
            tv_center.setText(getTitleString());
        }
        fl_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty-state frame lets a subclass reload through tryAgain.
                tryAgain();
            }
        });
        // Called last because subclasses look up their views with findViewById here. That works
        // only because the content was added above.
        init(savedInstanceState);
    }

    protected void init(Bundle savedInstanceState) {

    }

    protected abstract Object getChildView();

    public abstract String getTitleString();

    public void tryAgain() {

    }

    /**
     * 设置Activity页面内容显示的方法
     *
     * @param whichView 显示的哪个页面，其中0代表刷新页面，1代表正常页面，2代表空数据页面
     */
    public void ShowContent(int whichView) {
        // Exactly one of the three frames is visible afterwards; any value other than 0, 1 or 2
        // leaves visibility unchanged.
        if (whichView == 0) {
            fl_running.setVisibility(View.VISIBLE);
            fl_content.setVisibility(View.GONE);
            fl_empty.setVisibility(View.GONE);
        } else if (whichView == 1) {
            fl_content.setVisibility(View.VISIBLE);
            fl_running.setVisibility(View.GONE);
            fl_empty.setVisibility(View.GONE);
        } else if (whichView == 2) {
            fl_empty.setVisibility(View.VISIBLE);
            fl_content.setVisibility(View.GONE);
            fl_running.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the no-network banner when CommonUtil reports no connection and hides it otherwise,
     * returning the same answer as a boxed Boolean.
     */
    public Boolean checkNet() {
        Boolean isConnected = false;
        if (CommonUtil.checkHaveNet()) {
            layout_noNet.setVisibility(View.GONE);
            isConnected = true;
        } else {
            layout_noNet.setVisibility(View.VISIBLE);
        }
        return isConnected;
    }

    /**
     * 通过设置右上角的按钮状态来改变View状态的方法
     *
     * @param iconId 设置右上角的图标
     */
    protected void setTvRightIcon(int iconId) {
        Drawable btnDrawable = activity.getResources().getDrawable(iconId);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to a 15dp
        // square here; otherwise the drawable keeps its default empty bounds.
        btnDrawable.setBounds(0, 0, DensityUtils.dp2px(15), DensityUtils.dp2px(15));
        tv_right.setCompoundDrawables(null, null, btnDrawable, null);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        // Removes this screen from the shared list and closes the progress dialog before the
        // activity actually finishes.
        MyApp.getMg().getActivities().remove(this);
        if (progress != null) {
            progress.close();
        }
        super.finish();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // The arguments are ignored, so every caller gets the right-slide pair.
        super.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN. The event is always passed on to super, so the tap still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Example: an EditText at window position (100, 200) sized 300 by 50 spans x 100 to 400
        // and y 200 to 250, so a tap at (50, 220) is outside and the keyboard is hidden. The
        // strict comparisons count a tap exactly on an edge as outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // getLocationInWindow gives window coordinates, matching the event coordinates that
            // the activity's dispatchTouchEvent receives.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A view that is not attached to a window has a null token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
