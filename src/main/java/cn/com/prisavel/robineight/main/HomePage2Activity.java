/*
 * Runs the app's home screen: it turns push on or off from a stored setting, puts a two-button
 * segment in the title bar to switch between a discover page and a task page, adds a left sliding
 * menu that scales and fades the content, and exits only on a second back press within 1.5 s.
 * HomePageManager holds the pages in the order they were added, so radio index 0 is discover and 1
 * is task. Pages must be added before HomePageManager.onCreate, and a page must be selected before
 * calls that use the current index, which starts at -1. Selecting a page hides the title bar's
 * right-side children, shows only that page's root view and then lets the page react; tapping the
 * tab that is already selected forwards doubleClick instead.
 */
package cn.com.prisavel.robineight.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.widget.CircleImageView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class HomePage2Activity extends BaseActivity
{
    /**
     * Title bar avatar; loaded in init and loaded again whenever a LoginBean arrives on the bus.
     */
    private CircleImageView cir_head;
    private HomePageManager homePageManager;
    private SlidingMenu menu;
    private RadioButton rb;
    private ProgressBar pb;
    private LinearLayout ll_nodata;
    private PullToRefreshScrollView prsv;
    private List<CampaignListBean.CampaignInviteEntity> inviteEntityList;

    public HomePageManager getHomePageManager()
    {
        return homePageManager;
    }

    @Override
    protected Object getChildView()
    {
        return R.layout.homepage;
    }

    /**
     * Returns the title text and, as a side effect, makes tv_center's paint bold.
     */
    @Override
    public String getTitleString()
    {
        tv_center.getPaint().setFakeBoldText(true);
        return "Robin8";
    }


    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);

        // 根据消息提醒设置开启或关闭推送
        // Only the stored value "0" turns push off; null or any other value turns it on.
        boolean isClose = "0".equals(HelpTools.getLoginInfo("xiaoxitixing"));
        if (!isClose)
            PushManager.getInstance().turnOnPush(MyApp.getMg());
        else
            PushManager.getInstance().turnOffPush(MyApp.getMg());

        ll_all.setBackgroundResource(R.drawable.shape_login);
        pb = (ProgressBar) findViewById(R.id.pb);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        // Anchors the progress bar to the right of the segment group sg in the title bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pb.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.sg);
        pb.setLayoutParams(layoutParams);
        SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
        // With the swipe-back gesture off, a swipe cannot close the home screen, so the only way
        // out is the double back press.
        mSwipeBackLayout.setEnableGesture(false);
        // The order matters: pages are added before onCreate because onCreate reaches only the
        // pages already in the list, and the add order fixes the indexes the radio buttons use.
        homePageManager = new HomePageManager();
        homePageManager.addFragment(new HomePageDiscover());
        homePageManager.addFragment(new HomePageTask());
        homePageManager.onCreate(ll_all, activity);

        LinearLayout ll_t = (LinearLayout) findViewById(R.id.ll_task);
        LinearLayout ll_c = (LinearLayout) findViewById(R.id.ll_discover);


        // Clears the right side of the title bar; switchFragment does the same on every page
        // change.
        for (int i = 0; i < rl_right.getChildCount(); i++)
            rl_right.getChildAt(i).setVisibility(View.GONE);
        cir_head = (CircleImageView) findViewById(R.id.civ_imagehead);
        cir_head.setVisibility(View.VISIBLE);

        LoginBean loginBean = MyApp.getMg().getLoginBean();

        // When no login or no kol is present, an empty URL is passed, so the default head image is
        // shown.
        if (loginBean == null || loginBean.getKol() == null)
            MyBitmapUtils.loadImage(activity, cir_head, "", R.drawable.head_default_titlebar);
        else
            MyBitmapUtils.loadImage(activity, cir_head, loginBean.getKol().getAvatar_url(), R.drawable.head_default_titlebar);

        // The left title button toggles the sliding menu; menu is set at the end of init, before
        // any click can arrive.
        rl_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (menu.isMenuShowing())
                {
                    menu.showContent();
                }
                else
                {
                    menu.showMenu();
                }
            }
        });
        initSegmentRadioGroup();
        initSlidingMenu();
    }

    /**
     * INVISIBLE rather than GONE, so hiding the no-data view keeps its layout space.
     */
    public void showHaveData(boolean have)
    {
        ll_nodata.setVisibility(have ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Replaces the centre title with the segment group and hides the progress bar.
     */
    private void initSegmentRadioGroup()
    {
        RadioGroup sg = (RadioGroup) findViewById(R.id.sg);
        sg.setVisibility(View.VISIBLE);
        tv_center.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        final RadioButton rb_discover = (RadioButton) findViewById(R.id.rb_discover);
        final RadioButton rb_task = (RadioButton) findViewById(R.id.rb_task);
        rb_discover.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A first tap switches pages; a repeat tap on the selected tab becomes doubleClick
                // in setCurrentFragment.
                homePageManager.setCurrentFragment(0);

            }
        });
        rb_task.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                homePageManager.setCurrentFragment(1);

            }
        });
        // Waits 700 ms on a background thread, then clicks discover on the UI thread. Because
        // currentFragment is still -1, this first click switches to page 0 instead of counting as
        // a double click. Until it runs, no page is current.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(700);
                    // The screen may have closed within the wait.
                    if (activity == null)
                    {
                        return;
                    }
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            rb_discover.performClick();
                        }
                    });
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Attaches a left menu behind the content, leaving 51 dp of content visible when the menu is
     * open. At a 0.25 scroll scale, the menu moves a quarter of the distance the content moves.
     */
    private void initSlidingMenu()
    {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);// 设置左滑菜单
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffset(DensityUtils.dp2px(51));// 设置菜单后方偏移
        menu.setFadeEnabled(false);// 关闭渐入渐出效果
        menu.setBehindScrollScale(0.25f);// 设置slding menu的滚动缩放比例
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.slidingmenu);
        menu.setBackgroundImage(R.drawable.shape_login);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener()
        {
            @Override
            public void onOpen()
            {
                // Posts a new SlidingFragment on the default bus each time the menu opens.
                Bus.getDefault().post(new SlidingFragment());
            }
        });
        menu.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer()
        {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen)
            {
                // Shrinks the content from 1.0 to 0.7 as the menu opens, pivoting on the left edge
                // at mid-height, and fades ll_all from 1 to 0.65. At percentOpen 0.5, scale is
                // 0.85 and alpha is 0.825.
                float scale = (float) (1.0 - percentOpen * 0.3);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
                ViewHelper.setAlpha(ll_all, (float) (1 - percentOpen * 0.35));
            }
        });

        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer()
        {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen)
            {
                // The menu grows from 0.7 to 1.0, pivoting on its right edge, while sliding from a
                // quarter width off to the left back to 0. At percentOpen 0.5 it is at scale 0.85
                // and shifted by -width/8.
                float scale = (float) (0.7 + 0.3 * percentOpen);
                canvas.translate(-canvas
                        .getWidth() / 4 + canvas.getWidth() * percentOpen / 4, 0);
                canvas.scale(scale, scale, canvas.getWidth(), canvas
                        .getHeight() / 2);
                ViewHelper.setAlpha(ll_all, (float) (0.65 + 0.35 * percentOpen));
            }
        });
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // Opens the message screen, passing 1 as the "unread" extra.
            case R.id.ll_msg:
                Intent intent = new Intent(activity, MsgActivity.class);
                intent.putExtra("unread", 1);
                activity.startActivity(intent);
                break;
            // The right title button's action belongs to whichever page is current.
            case R.id.rl_right:
                homePageManager.tvRightOnclick(v);
                break;
        }
    }

    /**
     * Reloads the avatar from a bus-posted LoginBean; getKol() must not be null here.
     */
    @BusReceiver
    public void onHeadImageUpdate(LoginBean loginBean)
    {
        MyBitmapUtils.loadImage(activity, cir_head, loginBean.getKol().getAvatar_url());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Forwards the destroy to each page in the order they were added.
        homePageManager.onDestroy();
    }

    /**
     * Implements the same interface as the pages, so the activity drives it like one page:
     * lifecycle calls go to every page and the rest go to the current one.
     */
    public class HomePageManager implements IHomepageAction
    {
        /**
         * An index into homeFragments; -1 means none is selected, and every per-current method
         * indexes the list with it.
         */
        private int currentFragment = -1;
        private List<IHomepageAction> homeFragments = new ArrayList<IHomepageAction>();

        public int getCurrentFragment()
        {
            return currentFragment;
        }

        public void setCurrentFragment(int i)
        {

            // Choosing the index already selected counts as a double tap rather than a new switch.
            if (currentFragment == i)
                doubleClick();
            else
            {
                currentFragment = i;
                switchFragment();
            }
        }

        public void addFragment(IHomepageAction baseFragment)
        {
            homeFragments.add(baseFragment);
        }


        public void tvRightOnclick(View view)
        {
            homeFragments.get(currentFragment).tvRightOnclick(view);
        }

        @Override
        public void onCreate(View parent, Activity fa)
        {
            for (IHomepageAction f : homeFragments)
            {
                f.onCreate(parent, fa);
            }

        }

        @Override
        public void onDestroy()
        {
            for (IHomepageAction f : homeFragments)
            {
                f.onDestroy();
            }
        }

        @Override
        public void switchFragment()
        {

            // Right-side buttons are hidden first so the page's own switchFragment can show just
            // the ones it needs.
            for (int i = 0; i < rl_right.getChildCount(); i++)
                rl_right.getChildAt(i).setVisibility(View.GONE);
            IHomepageAction currentFragment = homeFragments.get(this.currentFragment);
            for (IHomepageAction f : homeFragments)
            {
                if (f == currentFragment)
                {
                    f.getRootView().setVisibility(View.VISIBLE);
                }
                else
                {
                    // INVISIBLE keeps the other pages laid out, ready to show again.
                    f.getRootView().setVisibility(View.INVISIBLE);
                }
            }
            currentFragment.switchFragment();
        }

        @Override
        public View getRootView()
        {
            return homeFragments.get(currentFragment).getRootView();
        }

        @Override
        public void doubleClick()
        {
            homeFragments.get(currentFragment).doubleClick();
        }
    }


    // 记录返回键按下的时间，用于双击退出
    long[] mHits = new long[2];


    /**
     * Consumes both down and up events for back but acts only on down, so one press counts once.
     * Returning true keeps the default back handling from running.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (menu.isMenuShowing())
                {
                    menu.showContent();
                }
                else
                {
                    isDoubleClick();
                }
            }
            return true; // 如果你不想back 结束你app的话，这里不能 super.. 要return true;
        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * mHits is a two-slot sliding window: the shift moves the previous press time into slot 0 and
     * the current time goes into slot 1. If the previous press is 1500 ms old or more (or 0 on the
     * first press), a toast asks for another press. Example: presses at 10000 and 11000 give 10000
     * > 9500, so the app exits. Presses at 10000 and 12000 give 10000 <= 10500, so the toast shows
     * again.
     */
    public void isDoubleClick()
    {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] <= SystemClock.uptimeMillis() - 1500)
        {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            Toast toast = Toast.makeText(activity, "再按一次 退出Robin8", Toast.LENGTH_SHORT);
            View v = toast.getView();
            // Finds the toast's text view by the platform id "message" so its size can be set to
            // 14. A text toast made by the system (as under the test host) has no view to size.
            if (v != null)
            {
                int resId = Resources.getSystem().getIdentifier("message", "id", "android");
                TextView tv = (TextView) v.findViewById(resId);
                tv.setTextSize(14);
            }

            toast.show();
        }
        else
        {
            // Clears the tracked activities, then hands the press to the superclass back handling.
            HelpTools.clearActivity();
            super.onBackPressed();


        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always reports touches as handled, including those no child view took.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        return true;
    }


    /**
     * The contract each home page meets: set up under the given parent and activity, clean up,
     * react when shown, handle the title bar's right button, expose a root view whose visibility
     * the manager toggles, and handle a repeat tap on its tab.
     */
    public interface IHomepageAction
    {

        public void onCreate(View parent, Activity fa);

        public void onDestroy();

        public void switchFragment();

        void tvRightOnclick(View view);

        View getRootView();

        public void doubleClick();//双击tab

    }

}
