package cn.com.prisavel.robineight.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.BaseBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.T;

import java.io.File;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * desc : 意见反馈. Sends the typed text, with the screenshot MyApp keeps (taken on a shake) when
 * there is one, and closes on success.
 */
public class FeedBackActivity extends BaseActivity {
    private EditText et_feedback;
    private File screenshotFile;
    private ImageView iv_screenshot;

    @Override
    protected Object getChildView() {
        return R.layout.activity_feedback;
    }

    @Override
    public String getTitleString() {
        return "意见反馈";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        tv_left.setVisibility(View.VISIBLE);
        title_divider.setVisibility(View.VISIBLE);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.bt_sendfeedback).setOnClickListener(this);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        Bitmap screenShot = MyApp.getMg().getScreenShot();
        String screenshotPath = screenShot == null || screenShot.isRecycled() ? null
                : MyBitmapUtils.saveBitmap(screenShot, "feedback_");
        if (screenshotPath != null) {
            screenshotFile = new File(screenshotPath);
            // A small copy read back from the file: MyApp recycles its bitmap on the next shake.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            iv_screenshot.setImageBitmap(BitmapFactory.decodeFile(screenshotPath, options));
            iv_screenshot.setVisibility(View.VISIBLE);
        } else {
            iv_screenshot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_sendfeedback) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        String content = et_feedback.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            T.showShort(activity, "请输入您的意见或建议");
            return;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("[url]", HelpTools.getUrl("api/v1/feedbacks/create"));
        map.put("content", content);
        if (screenshotFile != null && screenshotFile.exists()) {
            map.put("[file/image/jpeg]screenshot", screenshotFile);
        }
        progress.createDialog("正在提交");
        MyHttp.getInstance(null).post(map, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean res) {
                progress.close();
                BaseBean bean = GsonTools.jsonToBean(res.pair.second, BaseBean.class);
                if (bean != null && bean.getError() == 0) {
                    T.showShort(activity, "感谢您的反馈");
                    // The screenshot went with this feedback, so a later one starts without it.
                    if (screenshotFile != null) {
                        iv_screenshot.setImageDrawable(null);
                        MyApp.getMg().setScreenShot(null);
                        screenshotFile.delete();
                    }
                    finish();
                } else if (bean != null) {
                    T.showShort(activity, bean.getDetail());
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean res) {
                super.onFailure(res);
                progress.close();
            }
        });
    }
}
