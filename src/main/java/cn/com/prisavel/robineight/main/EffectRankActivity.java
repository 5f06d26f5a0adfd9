package cn.com.prisavel.robineight.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.EffectRankbean;
import cn.com.prisavel.robineight.bean.EffectResultBean;
import cn.com.prisavel.robineight.common.BaseActivity;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.login.LoginActivity;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.CircleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * desc : 影响力排名. Shows the kol's score and its rank among the uploaded contacts, loaded from the
 * server by kol_uuid. The extras (name, headurl, influence_score) show until the answer arrives.
 * Reached from the test (hasTest false), a guest may go on to login with this kol_uuid.
 */
public class EffectRankActivity extends BaseActivity {
    private String kol_uuid;
    private CircleImageView civ_rankhead;
    private TextView tv_rankname;
    private TextView tv_rankscore;
    private TextView tv_rankindex;
    private TextView tv_joinedcount;
    private CommonAdapter<EffectRankbean.ContactBean> adapter;

    @Override
    protected Object getChildView() {
        return R.layout.activity_effect_rank;
    }

    @Override
    public String getTitleString() {
        return "影响力排名";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        tv_left.setVisibility(View.VISIBLE);
        ll_all.setBackgroundResource(R.drawable.shape_login);
        civ_imagehead.setVisibility(View.GONE);
        kol_uuid = rootBundle.getString("kol_uuid", "");
        civ_rankhead = (CircleImageView) findViewById(R.id.civ_rankhead);
        tv_rankname = (TextView) findViewById(R.id.tv_rankname);
        tv_rankscore = (TextView) findViewById(R.id.tv_rankscore);
        tv_rankindex = (TextView) findViewById(R.id.tv_rankindex);
        tv_joinedcount = (TextView) findViewById(R.id.tv_joinedcount);
        View bt_ranklogin = findViewById(R.id.bt_ranklogin);
        bt_ranklogin.setOnClickListener(this);
        bt_ranklogin.setVisibility(!rootBundle.getBoolean("hasTest", false)
                && MyApp.getMg().getLoginBean() == null ? View.VISIBLE : View.GONE);
        showKol(rootBundle.getString("name"), rootBundle.getString("headurl"),
                rootBundle.getInt("influence_score", 0));
        adapter = new CommonAdapter<EffectRankbean.ContactBean>(activity, new ArrayList<EffectRankbean.ContactBean>(), R.layout.item_effect_rank) {
            @Override
            public void convert(ViewHolder helper, EffectRankbean.ContactBean item, int position) {
                TextView tv_index = helper.getView(R.id.tv_index);
                TextView tv_contactname = helper.getView(R.id.tv_contactname);
                TextView tv_contactscore = helper.getView(R.id.tv_contactscore);
                TextView tv_joined = helper.getView(R.id.tv_joined);
                tv_index.setText(String.valueOf(position + 1));
                tv_contactname.setText(StringUtils.isEmpty(item.getName()) ? item.getMobile() : item.getName());
                tv_contactscore.setText(StringUtils.isEmpty(item.getInfluence_score()) ? "未评测" : item.getInfluence_score());
                tv_joined.setText(item.isJoined() ? "已加入" : (item.isInvite_status() ? "已邀请" : "未加入"));
            }
        };
        ((ListView) findViewById(R.id.lv_rank)).setAdapter(adapter);
        getRank();
    }

    private void showKol(String name, String headurl, int score) {
        tv_rankname.setText(StringUtils.isEmpty(name) ? "我" : name);
        tv_rankscore.setText(score > 0 ? String.valueOf(score) : "未评测");
        MyBitmapUtils.loadImage(activity, civ_rankhead, StringUtils.defaultString(headurl), R.drawable.head_default_normal);
    }

    private void getRank() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("[url]", HelpTools.getUrl("api/v2/influences/rank"));
        map.put("kol_uuid", kol_uuid);
        progress.createDialog("正在加载排名");
        MyHttp.getInstance(null).get(map, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean res) {
                progress.close();
                EffectRankbean rankbean = GsonTools.jsonToBean(res.pair.second, EffectRankbean.class);
                if (rankbean == null) {
                    return;
                }
                if (rankbean.getError() != 0) {
                    T.showShort(activity, rankbean.getDetail());
                    return;
                }
                EffectResultBean.ResultEntitiy kol = rankbean.getKol_value();
                if (kol != null) {
                    showKol(kol.getName(), kol.getAvatar_url(), kol.getInfluence_score());
                }
                tv_rankindex.setText(StringUtils.isEmpty(rankbean.getRank_index()) ? "-" : rankbean.getRank_index());
                tv_joinedcount.setText(rankbean.getJoined_count() + "位好友已加入");
                adapter.setmDatas(rankbean.getContacts() == null
                        ? new ArrayList<EffectRankbean.ContactBean>() : rankbean.getContacts());
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean res) {
                super.onFailure(res);
                progress.close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_ranklogin) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("kol_uuid", kol_uuid);
            startActivity(intent);
        }
    }
}
