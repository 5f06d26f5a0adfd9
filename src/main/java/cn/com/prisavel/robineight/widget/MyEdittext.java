/*
 * Binds a search box made of an EditText, a search ImageButton and a ProgressBar. The views come
 * either from an existing parent view or from inflating sub_my_edittext. Callers add getView() to
 * a LinearLayout using getParam(), hook the button with setSearchListener, and wrap background
 * work in showProgress and closeProgress.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.util.DensityUtils;

public class MyEdittext {
    private EditText et_edittext;
    private ImageButton ib_search;
    private ProgressBar pb_progress;
    private View parent;
    private Context context;
    /**
     * These counters are never reset; they only grow.
     */
    private int showTime=0;
    private int closeTime=0;

    /**
     * The parent must already contain ib_search, et_edittext and pb_progress.
     */
    public MyEdittext(Context context, View parent) {
        this.context = context;
        this.parent = parent;
        ib_search = (ImageButton) parent.findViewById(R.id.ib_search);
        et_edittext = (EditText) parent.findViewById(R.id.et_edittext);
        pb_progress = (ProgressBar) parent.findViewById(R.id.pb_progress);
    }


    public EditText getEt_edittext() {
        return et_edittext;
    }
    public View getView(){
        return parent;
    }
    public MyEdittext(Context context) {
        this.context = context;
        init();
    }

    /**
     * Replaces parent and all three child references, and returns this so calls can be chained.
     */
    public MyEdittext init() {
        parent=View.inflate(context, R.layout.sub_my_edittext,null);
        ib_search = (ImageButton) parent.findViewById(R.id.ib_search);
        et_edittext = (EditText) parent.findViewById(R.id.et_edittext);
        pb_progress = (ProgressBar) parent.findViewById(R.id.pb_progress);
        return this;
    }

    public View getParent() {
        return parent;
    }

    /**
     * Swaps only parent; the child references still point into the previous view.
     */
    public void setParent(View parent) {
        this.parent = parent;
    }

    public void setSearchListener(View.OnClickListener onClickListener){
        ib_search.setOnClickListener(onClickListener);
    }

    public LinearLayout.LayoutParams getParam(){
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the parent in both directions, with 4 dp margins at top and bottom.
        layoutParams.setMargins(0, DensityUtils.dp2px(context,4),0,DensityUtils.dp2px(context,4));
        return layoutParams;
    }

    // progress stays visible until every showProgress call has a matching closeProgress
    public void showProgress(){
        showTime++;
        pb_progress.setVisibility(View.VISIBLE);
    }
    public void closeProgress(){
        closeTime++;
        // This is an equality test. Two shows followed by two closes hide the bar on the second
        // close. An extra close puts closeTime ahead of showTime, and later matched pairs keep
        // them unequal.
        if (closeTime==showTime){
            pb_progress.setVisibility(View.GONE);
        }
    }
}
