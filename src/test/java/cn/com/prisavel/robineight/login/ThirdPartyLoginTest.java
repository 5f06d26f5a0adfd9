/*
 * Drives the login screen's third-party buttons against the test backend. A first sign-in through
 * the WeChat button lands on the phone-binding screen, where the SMS code is read back from the
 * backend to complete the account. After that, the token, the login number and the in-memory login
 * bean must all point at that user. Blanking the token and signing in again must go straight home
 * and reuse the same identity. A forced platform failure must only raise a toast, with no
 * navigation and no stored session.
 */
package cn.com.prisavel.robineight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import backend.Store;
import cn.com.prisavel.robineight.AppTest;
import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.main.HomePage2Activity;
import cn.com.prisavel.robineight.main.TestEffectiveActivity;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQClientNotExistException;

public class ThirdPartyLoginTest extends AppTest {
    /**
     * The first test binds this number, and the second login, the identity count and the stored
     * login number all check against it.
     */
    private static final String PHONE = "13912345678";

    @Test
    public void firstWechatLoginBindsAPhoneAndTheNextGoesStraightHome() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.ib_weixin));
        // The OAuth step answers asynchronously, so the next activity is only peeked until one is
        // queued, and startNext then takes it.
        waitFor("the oauth login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity bind = startNext(login);
        assertTrue(bind instanceof LoginOtherWithPhone);
        assertEquals("绑定手机号", text(bind, R.id.tv_center));

        ((EditText) bind.findViewById(R.id.et_phonenum)).setText(PHONE);
        click(bind.findViewById(R.id.tv_checknum));
        // The code comes from the backend's record for this number, so it only exists once the
        // send request has reached the backend.
        waitFor("the code", () -> backend.smsCode(PHONE) != null);
        ((EditText) bind.findViewById(R.id.et_checknum)).setText(backend.smsCode(PHONE));
        click(bind.findViewById(R.id.bt_login));
        waitFor("the binding", bind::isFinishing);

        // A new account has no influence score yet: the test comes next.
        assertEquals(TestEffectiveActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The new account's first identity must come from the wechat provider, and the saved token
        // must resolve to the same user.
        Store.Kol kol = backend.userByMobile(PHONE);
        assertEquals("wechat", kol.identities.get(0).provider);
        assertEquals(kol, backend.userByToken(HelpTools.getLoginInfo("token")));
        assertEquals(PHONE, HelpTools.getLoginInfo("loginNumber"));
        assertEquals(PHONE, MyApp.getMg().getLoginBean().getKol().getMobile_number());

        // Blanking the token makes the next login screen sign in again instead of reusing the
        // session, while the backend keeps the wechat binding.
        HelpTools.insertLoginInfo("token", "");
        LoginActivity again = start(LoginActivity.class);
        click(again.findViewById(R.id.ib_weixin));
        waitFor("the second login", again::isFinishing);
        assertEquals(HomePage2Activity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(kol, backend.userByToken(HelpTools.getLoginInfo("token")));
        // Exactly one identity shows that the repeat login matched the existing binding rather
        // than adding another.
        assertEquals(1, backend.identities(PHONE).size());
    }

    @Test
    public void aPlatformErrorShowsItsMessageAndSendsNothing() {
        LoginActivity login = start(LoginActivity.class);
        // Armed before the click, so the platform's next authorization throws this exception
        // instead of succeeding.
        Platform.failNext(new QQClientNotExistException());
        click(login.findViewById(R.id.ib_qq));
        assertEquals("QQ客户端不存在", lastToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        // An empty token shows that the failed login stored no session.
        assertEquals("", HelpTools.getLoginInfo("token"));
    }
}
