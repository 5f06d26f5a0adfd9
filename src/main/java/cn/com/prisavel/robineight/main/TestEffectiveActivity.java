package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.login.LoginActivity;
import cn.com.prisavel.robineight.util.HelpTools;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * desc : 社交影响力测试入口. Starts the test (TestEffectResultActivity) under this user's kol_uuid, or
 * goes to login.
 */
public class TestEffectiveActivity extends BaseActivity {

    @Override
    protected Object getChildView() {
        return R.layout.activity_test_effective;
    }

    @Override
    public String getTitleString() {
        return "社交影响力测试";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ll_all.setBackgroundResource(R.drawable.shape_login);
        civ_imagehead.setVisibility(View.GONE);
        findViewById(R.id.bt_starttest).setOnClickListener(this);
        View tv_gotologin = findViewById(R.id.tv_gotologin);
        tv_gotologin.setOnClickListener(this);
        // A logged-in user is taken on from the result screen, so only a guest is offered login.
        tv_gotologin.setVisibility(MyApp.getMg().getLoginBean() == null ? View.VISIBLE : View.GONE);
    }

    /**
     * The logged-in kol's kol_uuid, else the one kept under "kol_uuid" for this device, made once.
     */
    private String getKolUuid() {
        LoginBean loginBean = MyApp.getMg().getLoginBean();
        if (loginBean != null && loginBean.getKol() != null
                && !StringUtils.isEmpty(loginBean.getKol().getKol_uuid())) {
            return loginBean.getKol().getKol_uuid();
        }
        String kol_uuid = HelpTools.getLoginInfo("kol_uuid");
        if (StringUtils.isEmpty(kol_uuid)) {
            kol_uuid = UUID.randomUUID().toString();
            HelpTools.insertLoginInfo("kol_uuid", kol_uuid);
        }
        return kol_uuid;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_starttest:
                // haveResult: this device has tested before, under the kol_uuid it kept.
                boolean haveResult = !StringUtils.isEmpty(HelpTools.getLoginInfo("kol_uuid"));
                Intent intent = new Intent(activity, TestEffectResultActivity.class);
                intent.putExtra("kol_uuid", getKolUuid());
                intent.putExtra("haveResult", haveResult);
                startActivity(intent);
                break;
            case R.id.tv_gotologin:
                Intent login = new Intent(activity, LoginActivity.class);
                // Coming from here, login does not send the user back to this screen.
                login.putExtra("isFromEffective", true);
                String kept = HelpTools.getLoginInfo("kol_uuid");
                if (!StringUtils.isEmpty(kept)) {
                    login.putExtra("kol_uuid", kept);
                }
                startActivity(login);
                break;
        }
    }
}
