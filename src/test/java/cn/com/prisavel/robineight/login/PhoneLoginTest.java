/*
 * Follows the login flow from a fresh start through SplashActivity, the test screen and phone
 * login with a real SMS code, and checks which screen each kind of user is routed to. It also
 * checks that a wrong code leaves the user on the login screen with no token stored.
 */
package cn.com.prisavel.robineight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.main.ArticlePreferenceActivity;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.main.TestEffectiveActivity;
import cn.com.prisavel.robineight.util.HelpTools;

public class PhoneLoginTest extends AppTest {

    @Test
    public void freshStartTestsThenPhoneLoginIsKeptForTheNextStart() throws Exception {
        // With no stored login, the splash routes to the test screen.
        Activity splash = startSplash();
        Activity test = startNext(splash);
        assertTrue(test instanceof TestEffectiveActivity);

        click(test.findViewById(R.id.tv_gotologin));
        LoginActivity login = (LoginActivity) startNext(test);
        ((EditText) login.findViewById(R.id.et_phonenum)).setText("13912345678");
        click(login.findViewById(R.id.tv_checknum));
        // Waits for the backend to have issued a code and for the app to toast its success.
        waitFor("the code", () -> backend.smsCode("13912345678") != null && "验证码发送成功".equals(lastToast()));

        ((EditText) login.findViewById(R.id.et_checknum)).setText(backend.smsCode("13912345678"));
        click(login.findViewById(R.id.bt_login));
        waitFor("the login", login::isFinishing);

        // A new user has chosen no articles yet.
        assertEquals(ArticlePreferenceActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(backend.userByMobile("13912345678"));
        // The stored token must belong to the mobile that logged in.
        assertEquals("13912345678", backend.userByToken(HelpTools.getLoginInfo("token")).mobile);
        assertEquals("13912345678", HelpTools.getLoginInfo("loginNumber"));
    }

    @Test
    public void aTestedUserWithArticlesGoesHomeAtTheNextStart() throws Exception {
        // A seeded user with a stored login goes straight home.
        loginAs("13800000001");
        Activity splash = startSplash();
        assertEquals(HomePage2Activity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheServersDetailAndStays() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phonenum)).setText("13912345678");
        click(login.findViewById(R.id.tv_checknum));
        waitFor("the code", () -> backend.smsCode("13912345678") != null);
        ((EditText) login.findViewById(R.id.et_checknum)).setText("000000".equals(backend.smsCode("13912345678")) ? "111111" : "000000");
        click(login.findViewById(R.id.bt_login));
        waitFor("the answer", () -> lastToast() != null && lastToast().contains("验证码"));
        assertTrue(!login.isFinishing());
        // No token is stored after the failed login.
        assertEquals("", HelpTools.getLoginInfo("token"));
    }
}
