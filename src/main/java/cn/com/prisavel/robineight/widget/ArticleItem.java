/*
 * A RelativeLayout card that slides one child frame by the text frame's height less 3 dp when
 * clicked, and fades the cover layer along with it. onFinishInflate looks up the children and sets
 * direct to -1, which pins both frames to the top; setDirect pins them again by the new value.
 * setOnClickListener wraps the caller's listener, so each accepted click starts the animation,
 * flips open, and then calls through. The animation runs on a background thread that posts 20
 * steps to the UI thread through the context, cast to Activity.
 */
package cn.com.prisavel.robineight.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.util.DensityUtils;

import com.nineoldandroids.view.ViewHelper;

public class ArticleItem extends RelativeLayout {

    private TextView      tv_text;
    private FrameLayout   fl_image;
    private FrameLayout   cv_text;
    // 展开的方向 1：向上开  -1：向下开
    private int direct=1;
    private TextView      tv;
    private RelativeLayout rl_cover;
    private TextView      tv_conver;
    // 是否展开
    private boolean open;
    /**
     * Set when an animation starts and written by the animation thread. Clicks are ignored while
     * it is true.
     */
    private boolean running=false;
    /**
     * This must be an Activity, because beginAnimation casts it in order to post UI updates.
     */
    private Context context;

    public ArticleItem(Context context) {
        super(context);
        this.context=context;
    }

    public ArticleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isOpen() {
        return open;
    }

    public int getDirect() {
        return direct;
    }

    /**
     * Re-applies the alignment rules, so onFinishInflate must have run first. Any value other than
     * 1 or -1 clears both rules and pins nothing.
     */
    public void setDirect(int direct) {
        this.direct = direct;
        setLayoutParams();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Overrides the field's default of 1, so an inflated item opens downwards unless setDirect
        // is called.
        direct=-1;
        tv_text = (TextView) findViewById(R.id.tv_text);
        fl_image = (FrameLayout) findViewById(R.id.fl_image);
        cv_text = (FrameLayout) findViewById(R.id.cv_text);
        tv = (TextView) findViewById(R.id.tv);
        rl_cover= (RelativeLayout) findViewById(R.id.rl_cover);
        tv_conver= (TextView) findViewById(R.id.tv_conver);
        setLayoutParams();
    }
    @Override
    public void setOnClickListener(final OnClickListener l) {
        OnClickListener onClickListener=new OnClickListener() {
            @Override
            public void onClick(View v) {
                final View view;
                // A direct of 1 moves the image frame; any other value moves the text frame.
                if (direct==1){
                    view=fl_image;
                }else {
                    view=cv_text;
                }
                if (!running){
                    if (!open){
                        // Opening moves the view by -direct times the distance. For example, with
                        // direct -1, a 200 px text frame, and 3 dp equal to 9 px, the move is +191
                        // px.
                        beginAnimation(view, -direct * (cv_text.getMeasuredHeight() - DensityUtils.dp2px(3)));
                    }else {
                        beginAnimation(view,direct*(cv_text.getMeasuredHeight()-DensityUtils.dp2px(3)));
                    }
                    // open flips before the animation's first step posts, 25 ms later, so the
                    // alpha branch in beginAnimation sees the new state.
                    open=!open;
                    // The caller's listener runs only for accepted clicks, and only after the
                    // state has changed.
                    l.onClick(v);
                }

            }
        };
        super.setOnClickListener(onClickListener);
    }

    private void setLayoutParams() {

        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) cv_text.getLayoutParams();
        RelativeLayout.LayoutParams params2= (RelativeLayout.LayoutParams) fl_image.getLayoutParams();

        // Both vertical rules are cleared first, so switching direct cannot leave top and bottom
        // alignment set together.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);

        if (direct==1){
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else if (direct==-1){
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        cv_text.setLayoutParams(params);
        fl_image.setLayoutParams(params2);
        this.requestLayout();
    }

    public void beginAnimation(final View view, final float translationY){
        // Each of the 20 steps adds one twentieth of the distance. The translation is added to the
        // current value, so it builds on wherever the view already sits.
        final float c=translationY/20;
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                // 20 steps of 25ms each, moving the view and fading the cover
                for (int i = 0; i < 20; i++) {
                    final int finalI = i+1;
                    try {
                        Thread.sleep(25);
                        if (finalI <20){
                            running=true;
                        }else {
                            running=false;
                        }
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ViewHelper.setTranslationY(view, ViewHelper.getTranslationY(view) + c);
                                if (open){
                                    // open has already flipped, so true here means opening.
                                    // Opening takes alpha from 0.95 down to 0 across the steps,
                                    // and closing takes it from 0.05 up to 1.
                                    ViewHelper.setAlpha(rl_cover,(20-finalI)*0.05f);
                                }else {
                                    ViewHelper.setAlpha(rl_cover,finalI*0.05f);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Set before the thread starts, so a second click during the first 25 ms is already
        // ignored.
        running=true;
        new Thread(runnable).start();
    }
}
