/*
 * Checks the wallet screen reached from the home menu. It covers the balances, the income chart (a
 * tapped point fills the count and sum labels) and withdrawals through the dialog. An accepted
 * withdrawal moves money from available to frozen in the backend. A refused one leaves the dialog
 * open and the money unchanged. The helper tap reaches the chart's private layout and pixel
 * methods by reflection, so it can touch a point exactly where it is drawn.
 */
package cn.com.prisavel.robineight.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class WalletTest extends AppTest {

    /** Opens the wallet from the side menu of the home screen and waits for the account. */
    private InComeActivity openWallet(String mobile) throws Exception {
        loginAs(mobile);
        HomePage2Activity home = start(HomePage2Activity.class);
        click(home.findViewById(R.id.ll_inconme));
        InComeActivity wallet = (InComeActivity) startNext(home);
        // The label shows "0" until the account has loaded.
        waitFor("the account", () -> !"0".equals(text(wallet, R.id.tv_paysoon)));
        return wallet;
    }

    private static Dialog withdrawDialog(InComeActivity wallet, String name, String amount, String account) {
        // tv_turn opens the dialog. The three fields are filled in before save is clicked.
        click(wallet.findViewById(R.id.tv_turn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_withdrawname)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_num)).setText(amount);
        ((EditText) dialog.findViewById(R.id.et_account)).setText(account);
        click(dialog.findViewById(R.id.tv_save));
        return dialog;
    }

    /** Taps the chart where it draws the point. */
    private static void tap(LineChartView chart, PointValue point) throws Exception {
        // These are private methods of LineChartView, looked up by name and opened with
        // setAccessible.
        Method layout = LineChartView.class.getDeclaredMethod("layoutChart");
        Method toX = LineChartView.class.getDeclaredMethod("toPixelX", float.class);
        Method toY = LineChartView.class.getDeclaredMethod("toPixelY", float.class);
        layout.setAccessible(true);
        toX.setAccessible(true);
        toY.setAccessible(true);
        // A false result from layoutChart is taken to mean the chart has no size. Without a size,
        // the pixel positions below would be meaningless.
        assertTrue("the chart has no size", (Boolean) layout.invoke(chart));
        // Converts the point's chart values into pixels inside the view.
        float x = (Float) toX.invoke(chart, point.getX());
        float y = (Float) toY.invoke(chart, point.getY());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap and not a drag.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void walletShowsTheAccountAndChartAndAWithdrawalMovesMoneyToFrozen() throws Exception {
        InComeActivity wallet = openWallet("13800000001");
        Store.Kol kol = backend.userByMobile("13800000001");
        assertEquals("42.80", text(wallet, R.id.tv_today_income));
        assertEquals("200.00", text(wallet, R.id.tv_aleardypay));
        assertEquals("0.00", text(wallet, R.id.tv_canuse));
        assertEquals("356.50", text(wallet, R.id.tv_paysoon));
        assertEquals("提现", text(wallet, R.id.tv_turn));

        FrameLayout frame = wallet.findViewById(R.id.fl_chartview);
        LineChartView chart = (LineChartView) frame.getChildAt(0);
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        // The chart has one point per stat, in the same order.
        assertEquals(kol.stats.size(), points.size());
        Store.Stat third = kol.stats.get(3);
        // The point at index 3 must sit at that stat's totalAmount, within 0.001.
        assertEquals(third.totalAmount, points.get(3).getY(), 0.001);
        tap(chart, points.get(3));
        assertEquals(String.valueOf(third.count), text(wallet, R.id.tv_income_count));
        // The sum label shows the total as a float string: 123.4 becomes "123.4", with no padding.
        assertEquals(String.valueOf((float) third.totalAmount), text(wallet, R.id.tv_income_sum));

        Dialog dialog = withdrawDialog(wallet, "王小明", "150", "13800000001");
        waitFor("the withdrawal", () -> "申请提现成功".equals(lastToast()));
        // Available drops from 356.50 to 206.50 after a withdrawal of 150.
        waitFor("the reload", () -> "206.50".equals(text(wallet, R.id.tv_paysoon)));
        // This label shows the frozen amount, 0.00 before the withdrawal and 150.00 after it.
        assertEquals("150.00", text(wallet, R.id.tv_canuse));
        assertFalse(dialog.isShowing());
        assertEquals(206.5, kol.availAmount, 0.001);
        assertEquals(150, kol.frozenAmount, 0.001);
        assertEquals(1, backend.withdrawals("13800000001").size());
        assertEquals("王小明", backend.withdrawals("13800000001").get(0).realName);
    }

    @Test
    public void refusedWithdrawalsKeepTheDialogAndTheMoney() throws Exception {
        InComeActivity wallet = openWallet("13800000001");
        Dialog dialog = withdrawDialog(wallet, "王小明", "99", "13800000001");
        // 99 is below the minimum of 100, so the app rejects it locally, before any request is
        // sent.
        assertEquals("最低提现100", lastToast());
        // The rejection resets the amount field to the whole available balance.
        assertEquals("356.50", ((EditText) dialog.findViewById(R.id.et_num)).getText().toString());

        ((EditText) dialog.findViewById(R.id.et_num)).setText("1000");
        // 1000 passes the local minimum but is more than the 356.50 available. The backend has to
        // be the one that refuses it.
        click(dialog.findViewById(R.id.tv_save));
        waitFor("the backend's refusal", () -> "可提现余额不足".equals(lastToast()));
        assertTrue(dialog.isShowing());
        assertEquals(356.5, backend.userByMobile("13800000001").availAmount, 0.001);
        assertTrue(backend.withdrawals("13800000001").isEmpty());
    }
}
