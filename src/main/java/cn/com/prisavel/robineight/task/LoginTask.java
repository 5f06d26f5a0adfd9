package cn.com.prisavel.robineight.task;

import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;

import com.igexin.sdk.PushManager;

import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Phone-number login with the SMS code. On success it stores the token itself (the start screen
 * needs it at the next launch); the caller gets the answer and stores the rest.
 */
public class LoginTask {

    public static LoginTask newInstance() {
        return new LoginTask();
    }

    /**
     * @param kolUuid the influence test's id, "" when the user has none
     */
    public void start(final IHttpCallBack callBack, String mobileNumber, String code, String kolUuid) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<String, Object>();
        requestMap.put("[url]", HelpTools.getUrl("api/v2/kols/sign_in"));
        requestMap.put("mobile_number", mobileNumber);
        requestMap.put("code", code);
        requestMap.put("kol_uuid", kolUuid);
        requestMap.put("app_platform", "Android");
        requestMap.put("app_version", CommonUtil.getVersionName(MyApp.getMg()));
        requestMap.put("device_token", PushManager.getInstance().getClientid(MyApp.getMg()));
        requestMap.put("IMEI", CommonUtil.getIMEI(MyApp.getMg()));
        requestMap.put("utm_source", CommonUtil.getApplicationMeteData(MyApp.getMg(), "TD_CHANNEL_ID"));
        MyHttp.getInstance(null).post(requestMap, new IHttpCallBack(null) {
            @Override
            public void onLoading(ResponceBean responceBean) {
                callBack.onLoading(responceBean);
            }

            @Override
            public void onComplate(ResponceBean responceBean) {
                LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
                if (loginBean != null && loginBean.getError() == 0 && loginBean.getKol() != null
                        && !StringUtils.isEmpty(loginBean.getKol().getIssue_token())) {
                    HelpTools.insertLoginInfo("token", MyHttp.decodeToken(loginBean.getKol().getIssue_token()));
                }
                callBack.onComplate(responceBean);
            }

            @Override
            public void onFailure(ResponceBean responceBean) {
                callBack.onFailure(responceBean);
            }
        });
    }
}
