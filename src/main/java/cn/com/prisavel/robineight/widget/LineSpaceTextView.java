/*
 * Adds 3dp of extra line spacing in the constructor when the style or layout gave none, keeping
 * the existing multiplier.
 */
package cn.com.prisavel.robineight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView for multi-line brand names: without a line spacing from the layout it spaces its lines
 * 3dp apart.
 */
public class LineSpaceTextView extends TextView {

    public LineSpaceTextView(Context context) {
        this(context, null);
    }

    public LineSpaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout that sets 0 on purpose cannot be told from one that sets nothing, so it also
        // gets 3dp; at density 2 that is 6px.
        if (getLineSpacingExtra() == 0) {
            setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    getResources().getDisplayMetrics()), getLineSpacingMultiplier());
        }
    }
}
