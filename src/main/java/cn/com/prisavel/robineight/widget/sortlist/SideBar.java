/*
 * Draws the fixed letter strip in equal vertical cells and turns a touch's y position into a cell
 * index. Each change of letter updates the optional dialog and moves the list that setListView
 * supplied to the first row the adapter reports for that letter. Releasing clears the highlight
 * and hides the dialog.
 */
package cn.com.prisavel.robineight.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The letter index beside a list: draws A-Z and # from top to bottom. Touching or sliding over a
 * letter shows it in the dialog TextView and moves the list to the adapter's first row with that
 * letter.
 */
public class SideBar extends View {
    /**
     * The same order the adapter sorts in, "#" last, so the strip and the list run the same way.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is highlighted.
     */
    private int choose = -1;
    private TextView mTextDialog;
    private ListView mListView;
    private MySortAdapter<?> mAdapter;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp is converted to pixels for the current display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDialog(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setListView(ListView listView, MySortAdapter<?> adapter) {
        mListView = listView;
        mAdapter = adapter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 27 letters gets an equal cell; a height of 540 gives 20 px per letter.
        float cell = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Subtracting half of ascent plus descent (the ascent is negative) moves the baseline
            // so the glyph is centred in its cell.
            float y = cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y is scaled to a cell index: at a height of 540, y 100 gives 100/540*27 = 5, which is
        // "F". A touch past the bottom gives 27 or more and is ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Acting only when the index changes keeps a slide within one cell from
                // re-selecting the same row.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    onLetter(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void onLetter(String letter) {
        if (mTextDialog != null) {
            mTextDialog.setText(letter);
            mTextDialog.setVisibility(View.VISIBLE);
        }
        if (mListView != null && mAdapter != null) {
            int position = mAdapter.getPositionForLetter(letter);
            // A letter with no rows leaves the list where it is.
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
    }
}
