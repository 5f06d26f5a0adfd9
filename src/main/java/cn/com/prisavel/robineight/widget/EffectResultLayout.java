/*
 * A LinearLayout that draws a gauge behind its children. A thinner arc covers the whole sweep, and
 * a thicker arc on top covers current/total of it, with a small circle at each end of both. The
 * two arcs grow in together: each drawn frame adds 0.02 to showPrecent and invalidates again until
 * it reaches 1, which takes about 50 frames. setResultParam always restarts the growth from 0,
 * while setShowAnimate(false) and setAngelParam decide whether the current state starts full.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.prisavel.robineight.util.DensityUtils;

public class EffectResultLayout extends LinearLayout {


    private int lineWidth;
    private Paint paint;
    /**
     * Defaults to 100. A total of 0 makes the fraction current/total infinite for a positive
     * current.
     */
    private int   total  = 100;
    private int   current=0;
    /**
     * Angles are in degrees, clockwise from 3 o'clock. sweepAngle is counted from startAngel:
     * 153 + 235 ends at 388, which is 28 degrees.
     */
    private int startAngel = 153;
    private int sweepAngle = 235;
    private boolean showAnimate;
    private float showPrecent=0;

    public EffectResultLayout(Context context) {
        super(context);
        init();
    }

    public EffectResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EffectResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The new values take effect on the next draw; showPrecent is set after invalidate but before
     * that draw runs.
     */
    public void setAngelParam(int startAngel,int sweepAngle){
        this.startAngel = startAngel;
        this.sweepAngle =sweepAngle;
        invalidate();
        if (showAnimate){
            showPrecent=0;
        }else {
            showPrecent=1;
        }
    }

    public void setShowAnimate(boolean showAnimate) {
        this.showAnimate = showAnimate;
        if (!showAnimate){
            showPrecent=1;
        }
    }

    public void setResultParam(int current,int total) {
        this.current=current;
        this.total=total;
        showPrecent=0;
        invalidate();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        lineWidth = DensityUtils.dp2px(5);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The arc circle's radius is height/1.6. For example, a height of 160 px gives a radius of
        // 100 px and a 200 px bounding square. The square is centered horizontally and moved 20 px
        // down.
        double radius=getMeasuredHeight()/1.6;
        int centerX=getMeasuredWidth()/2-1;
        canvas.translate((int)(centerX-radius),20);
        RectF rectF=new RectF(0, 0, (int)radius*2, (int)radius*2);
        float precent = (float)current/(float)total;
        // The end-cap radius comes from lineWidth with integer division. If 5 dp is 15 px, then
        // 15/4 is 3, and 3 minus 2.5 gives 0.5 px.
        final float smallWidth= (float) (lineWidth/4-2.5);

        // When current is 0 the arcs are not drawn; the children are drawn either way.
        if (current!=0){
            paint.setStrokeWidth(DensityUtils.dp2px(7.5f));
            paint.setColor(Color.parseColor("#2dcad0"));
            canvas.drawArc(rectF, startAngel, sweepAngle * showPrecent, false, paint);
            // Each circle's center is the point at that angle on the arc circle. radius is added
            // because, after the translate, the rect starts at 0,0.
            canvas.drawCircle((float)(Math.cos(getHudu(startAngel))*radius+radius),(float)(Math.sin(getHudu(startAngel))*radius+radius),smallWidth,paint);
            canvas.drawCircle((float)(Math.cos(getHudu(startAngel+ sweepAngle *showPrecent))*radius+radius),(float)(Math.sin(getHudu(startAngel+ sweepAngle *showPrecent))*radius+radius),smallWidth,paint);

            // The progress arc is skipped when current/total is not positive, for example when
            // current is negative.
            if (precent>0){
                paint.setStrokeWidth(DensityUtils.dp2px(12.5f));
                paint.setColor(Color.parseColor("#f1bc00"));
                // For example, 30 of 100 with a sweep of 235 ends 70.5 degrees past the start once
                // fully grown.
                canvas.drawArc(rectF,startAngel, sweepAngle*precent*showPrecent,false,paint);
                canvas.drawCircle((float)(Math.cos(getHudu(startAngel))*radius+radius),(float)(Math.sin(getHudu(startAngel))*radius+radius),smallWidth,paint);
                canvas.drawCircle((float) (Math.cos(getHudu(startAngel+ sweepAngle *precent*showPrecent))*radius+radius),(float)(Math.sin(getHudu(startAngel+sweepAngle*precent*showPrecent))*radius+radius),smallWidth,paint);
            }

            // advance the grow-in animation until it is complete
            showPrecent+=0.02f;
            if (showPrecent<1){
                invalidate();
            }else {
                showPrecent=1;
            }
        }

        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Converts degrees to radians, so 180 gives pi.
     */
    public double getHudu(double angel) {
        return (angel / 180) * Math.PI;
    }

}
