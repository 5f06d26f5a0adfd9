/*
 * Turns a push broadcast into a Bus event: it reads the byte payload, decodes it as UTF-8 JSON
 * into a PushBean, and posts the bean on the default Bus.
 */
package cn.com.prisavel.robineight.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.prisavel.robineight.bean.PushBean;
import cn.com.prisavel.robineight.util.GsonTools;

import com.mcxiaoke.bus.Bus;

import java.nio.charset.Charset;

/**
 * Receives the push service's message broadcasts. A message's payload (extra "payload", the JSON
 * text of a PushBean as bytes) is posted on the Bus, where the screens update their counters.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload == null) {
            // Broadcasts without the payload extra are ignored.
            return;
        }
        // Null when the payload is not a PushBean's JSON: nothing to show.
        PushBean pushBean = GsonTools.jsonToBean(new String(payload, Charset.forName("UTF-8")), PushBean.class);
        // The receivers switch on the action, so a message without one is not posted.
        if (pushBean != null && pushBean.getAction() != null) {
            // Posted on Bus.getDefault(), so only subscribers of that instance receive it.
            Bus.getDefault().post(pushBean);
        }
    }
}
