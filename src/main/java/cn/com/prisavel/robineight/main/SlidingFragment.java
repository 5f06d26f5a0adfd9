/*
 * Shows the side panel for the signed-in profile: name, description, avatar, up to six tags, an
 * influence score and task and message counts, with each entry opening another screen. The profile
 * comes from the shared login bean in MyApp, and the counts come from getInfo, which runs a second
 * after init, on each onResume, on pull-down and on several bus events. Two dialogs edit the
 * profile: one for the description and one for moving tags between the user's set and the rest.
 * Both send their change through updateUserInfo, and its response replaces the shared login bean
 * and refreshes the header. The fragment registers on the event bus in onCreate and unregisters in
 * onDestroy, so its @BusReceiver methods run only between those calls.
 */
package cn.com.prisavel.robineight.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.bean.LoginBean;
import cn.com.prisavel.robineight.bean.MsgListBean;
import cn.com.prisavel.robineight.bean.PushBean;
import cn.com.prisavel.robineight.bean.SlidingInfoBean;
import cn.com.prisavel.robineight.bean.TagListBean;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.MyApp;
import cn.com.prisavel.robineight.common.RefreshFragment;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.util.GsonTools;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.Http.DefaultHttpCallBack;
import cn.com.prisavel.robineight.util.Http.IHttpCallBack;
import cn.com.prisavel.robineight.util.Http.MyHttp;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.PullToReflashUtils;
import cn.com.prisavel.robineight.util.ScreenUtils;
import cn.com.prisavel.robineight.util.T;
import cn.com.prisavel.robineight.widget.CircleImageView;
import cn.com.prisavel.robineight.widget.ClearEditText;
import cn.com.prisavel.robineight.widget.MyDialog;
import cn.com.prisavel.robineight.widget.MyProgress;
import cn.com.prisavel.robineight.widget.SwipeBackDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcxiaoke.bus.Bus;
import com.mcxiaoke.bus.annotation.BusReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The fields hold the header views and counters that asynchronous callbacks write to later, plus
 * the working tag lists for the tag dialog.
 */
public class SlidingFragment extends RefreshFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TextView tvcountcomplate;
    private TextView tvcountnotcomplate;
    private LoginBean loginBean;
    private TextView tvdesc;
    private CircleImageView cirhead;
    private TextView tvname;
    private LinearLayout ll_tags;
    /**
     * Holds the profile's tags as of the last addTag call; only the first six reach the header.
     */
    private List<TagListBean.TagsEntity> tagList;
    private TextView tvcountmsg;
    /**
     * Caches the full tag catalogue after the first successful fetch, so the tag dialog requests
     * it again only while this is null or empty.
     */
    private TagListBean tagListBean;
    private TextView tvincome;
    /**
     * mineTags and otherTags are rebuilt by initTags2 each time the tag dialog opens, so moves
     * that were not saved are dropped on the next open.
     */
    private List<TagListBean.TagsEntity> mineTags = new ArrayList<>();
    private ArrayList<TagListBean.TagsEntity> otherTags;
    private TextView tv_count_effective;
    private TextView tv_count_waitforupload;
    /**
     * Holds the last response from api/v1/kols/primary, which is replaced on every successful or
     * failed-to-parse completion of getInfo.
     */
    private SlidingInfoBean slidingInfoBean;

    public SlidingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SlidingFragment.
     */
    public static SlidingFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle so they survive re-creation, and onCreate
        // reads them back.
        SlidingFragment fragment = new SlidingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The bus registration has to pair with the unregister in onDestroy, or the bus keeps
        // delivering events to a destroyed fragment.
        Bus.getDefault().register(this);

    }

    @Override
    protected Object getContentView() {
        // Returns a layout resource id wrapped as Object; the base RefreshFragment inflates it.
        return R.layout.slidingmain;
    }

    @Override
    protected PullToReflashUtils.PullTask getPullTask() {
        // A pull-down hands the refresh view to getInfo, which completes the refresh indicator on
        // success and on failure. A pull-up does nothing.
        return new PullToReflashUtils.PullTask() {
            @Override
            public void pullUp(PullToRefreshBase pullToRefreshListView, int reflashTime) {
            }

            @Override
            public void pullDown(PullToRefreshBase pullToRefreshListView, int reflashTime) {
                getInfo(pullToRefreshListView);
            }
        };
    }

    @Override
    public void init(View view) {
        super.init(view);
        LinearLayout llsetting = (LinearLayout) view.findViewById(R.id.ll_setting);
        LinearLayout llaccount = (LinearLayout) view.findViewById(R.id.ll_account);
        LinearLayout ll_effective = (LinearLayout) view.findViewById(R.id.ll_effective);
        TextView tvCountAccount = (TextView) view.findViewById(R.id.tv_count_account);
        tv_count_effective = (TextView) view.findViewById(R.id.tv_count_effective);
        LinearLayout llpushbrand = (LinearLayout) view.findViewById(R.id.ll_pushbrand);
        TextView tvCountPushbrand = (TextView) view.findViewById(R.id.tv_count_pushbrand);
        LinearLayout llcomplate = (LinearLayout) view.findViewById(R.id.ll_complate);
        tvcountcomplate = (TextView) view.findViewById(R.id.tv_count_complate);
        LinearLayout llnotcomplate = (LinearLayout) view.findViewById(R.id.ll_notcomplate);
        tvcountnotcomplate = (TextView) view.findViewById(R.id.tv_count_notcomplate);
        LinearLayout llwaitforupload = (LinearLayout) view.findViewById(R.id.ll_waitforupload);
        tv_count_waitforupload = (TextView) view.findViewById(R.id.tv_count_waitforupload);
        LinearLayout llmsg = (LinearLayout) view.findViewById(R.id.ll_msg);
        tvcountmsg = (TextView) view.findViewById(R.id.tv_count_msg);
        LinearLayout llinconme = (LinearLayout) view.findViewById(R.id.ll_inconme);
        tvincome = (TextView) view.findViewById(R.id.tv_income);
        LinearLayout ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
        tvdesc = (TextView) view.findViewById(R.id.tv_desc);
        tvname = (TextView) view.findViewById(R.id.tv_name);
        ImageView ivedit = (ImageView) view.findViewById(R.id.iv_edit);
        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        cirhead = (CircleImageView) view.findViewById(R.id.cir_head);
        // init reads getKol() without a null check, so it needs a login bean whose profile is set
        // before the view is built.
        loginBean = MyApp.getMg().getLoginBean();
        tvname.setText(loginBean.getKol().getName());
        if (StringUtils.isEmpty(loginBean.getKol().getDesc())) {
            tvdesc.setText("请填写您的个人简介");
        } else {
            tvdesc.setText(loginBean.getKol().getDesc());
        }
        // A score of zero or less shows the placeholder text in place of a number. getInfo applies
        // the same rule when it refreshes the score.
        int influence_score = loginBean.getKol().getInfluence_score();
        if (influence_score <= 0) {
            tv_count_effective.setText("未评测");
        } else {
            tv_count_effective.setText(String.valueOf(influence_score));
        }
        MyBitmapUtils.loadImage(getActivity(), cirhead, loginBean.getKol().getAvatar_url(), R.drawable.head_default_normal);
        addTag(loginBean);
        // Every entry gets this fragment as its listener, and onClick routes by view id.
        // ll_account and ll_pushbrand have no case in that switch, so clicks on them cause no
        // action.
        ivedit.setOnClickListener(this);
        llinconme.setOnClickListener(this);
        llmsg.setOnClickListener(this);
        llnotcomplate.setOnClickListener(this);
        llcomplate.setOnClickListener(this);
        llpushbrand.setOnClickListener(this);
        llaccount.setOnClickListener(this);
        llwaitforupload.setOnClickListener(this);
        llsetting.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        cirhead.setOnClickListener(this);
        ll_effective.setOnClickListener(this);
        // The first count load is delayed by one second on a worker thread and then posted back to
        // the UI thread, because getInfo updates views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // None when the fragment was detached within the second.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getInfo(null);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void addTag(LoginBean loginBean) {
        // Returns early when the bean, its profile or the tag list is null, which leaves the
        // header tags as they were.
        if (loginBean == null || loginBean.getKol() == null || loginBean.getKol().getTags() == null) {
            return;
        }
        tagList = loginBean.getKol().getTags();
        ll_tags.setOnClickListener(this);
        if (tagList == null) {
            return;
        } else {
            ll_tags.setGravity(Gravity.CENTER);
            // Clears the old chips first so that repeated calls from onResume, the bus handlers
            // and updateUserInfo do not pile up duplicates.
            ll_tags.removeAllViews();
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(DensityUtils.dp2px(5), 0, DensityUtils.dp2px(5), 0);
            int count = 0;
            for (TagListBean.TagsEntity tag : tagList) {
                // count is tested before it is incremented, so tags 1 to 6 pass (count 0 to 5) and
                // the seventh sees 6 and ends the loop. The header therefore shows at most six
                // tags.
                if (count++ > 5) {
                    return;
                }
                TextView textView = new TextView(getActivity());
                textView.setText(tag.getLabel());
                textView.setTextSize(11);
                textView.setPadding(DensityUtils.dp2px(3), 0, DensityUtils.dp2px(3), 0);
                textView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2b2a2a")));
                // Each chip carries the tag's name as its view tag, while its visible text is the
                // label.
                textView.setTag(tag.getName());
                textView.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
                ll_tags.addView(textView, layoutParams1);
            }
        }
    }

    /**
     * Fetches the full tag catalogue behind a progress dialog, then fills both grids once it
     * arrives.
     */
    private void getTags2(final GridView gv_mine, final GridView gv_other) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/tags/list"));
        final MyProgress myProgress = new MyProgress(getActivity());
        myProgress.createDialog(R.string.progress_loadInfo);
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                // The progress dialog is closed on both completion and failure, so it never stays
                // up after the request ends.
                myProgress.close();
                tagListBean = GsonTools.jsonToBean(responceBean.pair.second, TagListBean.class);
                // On a nonzero error the catalogue is kept in tagListBean, but the grids stay
                // empty because initTags2 is not called.
                if (tagListBean.getError() == 0) {
                    initTags2(gv_mine, gv_other);
                }
            }


            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                myProgress.close();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the shared login bean so that profile changes stored in MyApp appear whenever
        // the panel resumes. A present description is drawn in fake bold and the placeholder is
        // not.
        loginBean = MyApp.getMg().getLoginBean();
        tvname.setText(loginBean.getKol().getName());
        if (StringUtils.isEmpty(loginBean.getKol().getDesc())) {
            tvdesc.setText("请填写您的个人简介");
            tvdesc.getPaint().setFakeBoldText(false);
        } else {
            tvdesc.setText(loginBean.getKol().getDesc());
            tvdesc.getPaint().setFakeBoldText(true);
        }
        addTag(loginBean);
        getInfo(null);
    }

    /**
     * Opens a full-screen dialog with the user's tags in one grid and the remaining tags in the
     * other. Tapping a tag moves it across, and save sends the user's set.
     */
    public void showChangeTagDialog2() {
        final MyDialog dg = new SwipeBackDialog(getActivity(), R.layout.dialog_changetag);
        View view = dg.getView();
        final GridView gv_mine = (GridView) view.findViewById(R.id.gv_mine);
        final GridView gv_other = (GridView) view.findViewById(R.id.gv_other);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        // The grids are filled straight away when the catalogue is cached. Otherwise they are
        // filled asynchronously by getTags2 after the dialog has already been shown.
        if (tagListBean == null || CommonUtil.getListSize(tagListBean.getTags()) <= 0) {
            getTags2(gv_mine, gv_other);
        } else {
            initTags2(gv_mine, gv_other);
        }
        view.findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dg.dismiss();
            }
        });
        tv_title.setText("标签");
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the chosen tag names with commas. For example, names a and b give "a,b,"
                // and the trailing comma is then removed to give "a,b".
                StringBuffer sb = new StringBuffer("");
                for (int i = 0; i < mineTags.size(); i++) {
                    sb.append(mineTags.get(i).getName()).append(",");
                }
                if (sb.length() > 1
                        && String.valueOf(sb.charAt(sb.length() - 1)).equals(",")) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // An empty selection sends no request and shows a toast instead. The dialog is
                // dismissed in both cases.
                if (sb.length() > 0) {
                    // The tags string is the eighth positional argument of updateUserInfo, and the
                    // other nine are null.
                    updateUserInfo(null, null, null, null, null, null, null, sb.toString(), null, null);
                } else {
                    T.showShort(getActivity(), "至少选择一个标签");
                }
                dg.dismiss();
            }
        });
        // Sizes the dialog to the full screen width and to the screen height less the status bar.
        dg.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.getStatusHeight(getActivity()));
        dg.showDialog();
    }

    /**
     * Requires tagListBean to hold a catalogue and loginBean to have a profile, because both are
     * dereferenced here.
     */
    private void initTags2(final GridView gv_mine, final GridView gv_other) {
        // init data
        mineTags = new ArrayList<>();
        otherTags = new ArrayList<>();
        // The other grid starts with the whole catalogue, and every entry whose label matches one
        // of the user's tags is then removed. For example, catalogue [A, B, C] and user tags [B]
        // give mineTags [B] and otherTags [A, C].
        otherTags.addAll(tagListBean.getTags());
        if (loginBean != null && loginBean.getKol() != null && loginBean.getKol().getTags() != null) {
            for (TagListBean.TagsEntity tag : loginBean.getKol().getTags()) {
                mineTags.add(tag);
                for (Iterator<TagListBean.TagsEntity> i = otherTags.iterator(); i.hasNext(); ) {
                    TagListBean.TagsEntity next = i.next();
                    // Matching is done by label, not by object identity, because the catalogue and
                    // the profile are parsed as separate objects.
                    if (next.getLabel().equals(tag.getLabel())) {
                        i.remove();
                    }
                }
            }
        }


        // init adapter
        final CommonAdapter<TagListBean.TagsEntity> mineAdapter = new CommonAdapter<TagListBean.TagsEntity>(getActivity(), loginBean.getKol().getTags(), R.layout.item_tag) {
            @Override
            public void convert(ViewHolder helper, TagListBean.TagsEntity item, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getLabel());
            }
        };
        final CommonAdapter<TagListBean.TagsEntity> otherAdapter = new CommonAdapter<TagListBean.TagsEntity>(getActivity(), otherTags, R.layout.item_tag) {
            @Override
            public void convert(ViewHolder helper, TagListBean.TagsEntity item, int position) {
                TextView tv = helper.getView(R.id.tv);
                tv.setText(item.getLabel());
            }
        };

        // init listener

        AdapterView.OnItemClickListener mineItemClickter = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mineTags, so a tap moves that entry to the end of otherTags
                // and then rebinds both grids.
                TagListBean.TagsEntity tag = mineTags.get(position);
                mineTags.remove(tag);
                otherTags.add(tag);
                mineAdapter.setmDatas(mineTags);
                otherAdapter.setmDatas(otherTags);
            }
        };
        AdapterView.OnItemClickListener otherItemClicker = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This mirrors the mine handler: the tapped entry leaves otherTags and is appended
                // to mineTags.
                TagListBean.TagsEntity tag = otherTags.get(position);
                otherTags.remove(tag);
                mineTags.add(tag);
                mineAdapter.setmDatas(mineTags);
                otherAdapter.setmDatas(otherTags);

            }
        };
        // One listener is shared by both grids and chooses the move direction by comparing the
        // clicked parent with gv_mine.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == gv_mine) {
                    mineItemClickter.onItemClick(parent, view, position, id);
                } else {
                    otherItemClicker.onItemClick(parent, view, position, id);
                }
            }
        };
        gv_mine.setAdapter(mineAdapter);
        gv_other.setAdapter(otherAdapter);
        gv_mine.setOnItemClickListener(onItemClickListener);
        gv_other.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Takes ten positional values in a fixed order: email, name, date_of_birthday, country,
     * province, city, desc, tags, alipay_account, gender. Fewer than ten makes values.get throw
     * IndexOutOfBoundsException. Callers pass null for every slot except the one they change.
     */
    private void updateUserInfo(String... vs) {
        final List<String> values = Arrays.asList(vs);
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/update_profile"));
        requestMap.put("email", values.get(0));
        requestMap.put("name", values.get(1));
        requestMap.put("date_of_birthday", values.get(2));
        requestMap.put("country", values.get(3));
        requestMap.put("province", values.get(4));
        requestMap.put("city", values.get(5));
        requestMap.put("desc", values.get(6));
        requestMap.put("tags", values.get(7));
        requestMap.put("alipay_account", values.get(8));
        requestMap.put("gender", values.get(9));
        // Sends the map as a PUT to api/v1/kols/update_profile. Only the completion case is
        // handled here, and failure is left to DefaultHttpCallBack.
        MyHttp.getInstance(null).put(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                // The response is a full login bean. On success it replaces both the shared copy
                // in MyApp and this fragment's field, so onResume and the score click see the
                // updated profile.
                LoginBean loginBean = GsonTools.jsonToBean(responceBean.pair.second, LoginBean.class);
                if (loginBean.getError() == 0) {
                    MyApp.getMg().setLoginBean(loginBean);
                    SlidingFragment.this.loginBean = loginBean;
                    tvname.setText(loginBean.getKol().getName());
                    if (StringUtils.isEmpty(loginBean.getKol().getDesc())) {
                        tvdesc.setText("请填写您的个人简介");
                        tvdesc.getPaint().setFakeBoldText(false);
                    } else {
                        tvdesc.setText(loginBean.getKol().getDesc());
                        tvdesc.getPaint().setFakeBoldText(true);
                    }
                    addTag(loginBean);
                }
            }
        });
    }

    /**
     * Reuses the change-name dialog layout as a description editor: the input is made taller, its
     * gravity is reset, and it is capped at 20 characters with a live counter.
     */
    public void showChangeDescDialog() {
        final MyDialog dialog = new SwipeBackDialog(getActivity(), R.layout.dialog_changename);
        View view = dialog.getView();
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
        final TextView tvsave = (TextView) view.findViewById(R.id.tv_save);
        final TextView tvlast = (TextView) view.findViewById(R.id.tv_last);
        final EditText etname = (EditText) view.findViewById(R.id.et_name);
        ImageView ivback = (ImageView) view.findViewById(R.id.iv_back);
        view.findViewById(R.id.fl).setVisibility(View.VISIBLE);
        dialog.dg.getWindow().setLayout(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.getStatusHeight(getActivity()));
        tv_title.setText("简介");
        ViewGroup.LayoutParams layoutParams = etname.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(70);
        etname.setGravity(Gravity.NO_GRAVITY);
        etname.setHint("请输入简介");
        // Sets the counter before any text is loaded. Loading the current description further down
        // fires the watcher, which then updates the count.
        tvlast.setText(etname.length() + "/" + 20);
        etname.addTextChangedListener(new ClearEditText.MyTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Typing or pasting beyond 20 characters keeps the first 20 and moves the cursor
                // to the end. For example, pasting 25 characters leaves 20 and shows "20/20". The
                // setText call re-enters this watcher, where the length is already 20.
                if (length > 20) {
                    etname.setText(s.toString().substring(0, 20));
                    length = 20;
                    etname.setSelection(etname.getText().length());
                }
                tvlast.setText(length + "/" + 20);
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the check. A request is sent only when there is no
                // current description or the text differs from it; saving "hi" over "hi" sends
                // nothing.
                dialog.dismiss();
                if (loginBean == null || loginBean.getKol() == null ||
                        loginBean.getKol().getDesc() == null
                        || !etname.getText().toString().equals(loginBean.getKol().getDesc())) {
                    // The description goes in the seventh positional slot of updateUserInfo.
                    updateUserInfo(null, null, null, null, null, null, etname.getText().toString(), null, null, null);
                }
            }
        });
        // Pre-fills the editor with the current description and places the cursor after it. This
        // runs after the watcher is attached, so the counter reflects the loaded text.
        if (loginBean != null && loginBean.getKol() != null &&
                loginBean.getKol().getDesc() != null) {
            etname.setText(loginBean.getKol().getDesc());
            etname.setSelection(etname.getText().toString().length());
        }
        dialog.showDialog();
    }

    /**
     * GETs api/v1/kols/primary and, when error is 0, updates the verifying, settled and
     * waiting-upload counts and the score. A null argument means no refresh indicator needs
     * completing.
     */
    private void getInfo(final PullToRefreshBase refreshableView) {
        LinkedHashMap<String, Object> requestMap = new LinkedHashMap<>();
        requestMap.put("[url]", HelpTools.getUrl("api/v1/kols/primary"));
        MyHttp.getInstance(null).get(requestMap, new DefaultHttpCallBack(null) {
            @Override
            public void onComplate(IHttpCallBack.ResponceBean responceBean) {
                slidingInfoBean = GsonTools.jsonToBean(responceBean.pair.second, SlidingInfoBean.class);
                if (slidingInfoBean.getError() == 0) {
                    tvcountnotcomplate.setText(slidingInfoBean.getKol().getVerifying_count());
                    tvcountcomplate.setText(slidingInfoBean.getKol().getSettled_count());
                    tv_count_waitforupload.setText(slidingInfoBean.getKol().getWaiting_upload_count());
                    int influence_score = slidingInfoBean.getKol().getInfluence_score();
                    if (influence_score <= 0) {
                        tv_count_effective.setText("未评测");
                    } else {
                        tv_count_effective.setText(String.valueOf(influence_score));
                    }
                    // Copies the fresh score into the login bean's profile so that the
                    // ll_effective click chooses between the test and rank screens using the
                    // current value.
                    loginBean.getKol().setInfluence_score(influence_score);
                    // Posts the unread count on the bus, and this fragment's own onMsgCountUpdate
                    // receives it and sets the message counter.
                    Bus.getDefault().post(new CampaignListBean.MsgStatusbean(slidingInfoBean.getKol().getUnread_count()));
                }
                // Completes the pull-to-refresh whether the response carried an error or not.
                // onFailure does the same, so the spinner always stops.
                if (refreshableView != null) {
                    refreshableView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(IHttpCallBack.ResponceBean responceBean) {
                super.onFailure(responceBean);
                if (refreshableView != null) {
                    refreshableView.onRefreshComplete();
                }
            }
        });
    }


    @BusReceiver
    public void onPushReceiver(PushBean pushBean) {
        // announcement and campaign reload the counts, the unread one among them, from the
        // backend, as reading a message does. Other actions are ignored.
        switch (pushBean.getAction()) {
            // An income push writes the new income text straight into the view without any
            // request.
            case "income":
                tvincome.setText(pushBean.getNew_income());
                break;
            case "announcement":
            case "campaign":
                getInfo(null);
                break;
        }
    }

    @BusReceiver
    public void onOpenSliding(SlidingFragment s) {
        getInfo(null);
    }

    @BusReceiver
    public void onMsgRead(MsgListBean.MsgBean msgbean) {
        getInfo(null);
    }

    @BusReceiver
    public void onMsgCountUpdate(CampaignListBean.MsgStatusbean bean) {
        tvcountmsg.setText(bean.getUnread_message_count());
    }

    @BusReceiver
    public void onHeadImageUpdate(LoginBean loginBean) {
        MyBitmapUtils.loadImage(getActivity(), cirhead, loginBean.getKol().getAvatar_url(), R.drawable.head_default_normal);
        tvname.setText(loginBean.getKol().getName());
        if (StringUtils.isEmpty(loginBean.getKol().getDesc())) {
            tvdesc.setText("请填写您的个人简介");
        } else {
            tvdesc.setText(loginBean.getKol().getDesc());
        }
        addTag(loginBean);
    }

    @Override
    public void onClick(View v) {
        // Routes each entry by view id to its screen or dialog. The three task entries all open
        // TaskActivity and differ only in the filter extra.
        switch (v.getId()) {
            case R.id.ll_msg:
                getActivity().startActivity(new Intent(getActivity(), MsgActivity.class));
                break;
            case R.id.ll_tags:
                Intent intent = new Intent(getActivity(), BrandPreferenceActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.cir_head:
                Intent intent1 = new Intent(getActivity(), MineActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.iv_edit:
                showChangeDescDialog();
                break;
            case R.id.ll_effective:
                // The score is the profile's, which getInfo keeps current. A score of zero or less
                // opens the test screen. Otherwise the rank screen gets the profile's uuid, name,
                // avatar and score from loginBean.
                if (loginBean.getKol().getInfluence_score() <= 0) {
                    Intent intent2 = new Intent(getActivity(), TestEffectiveActivity.class);
                    getActivity().startActivity(intent2);
                } else {
                    Intent intent3 = new Intent(getActivity(), EffectRankActivity.class);
                    intent3.putExtra("hasTest", true);
                    intent3.putExtra("kol_uuid", loginBean.getKol().getKol_uuid());
                    intent3.putExtra("name", loginBean.getKol().getName());
                    intent3.putExtra("headurl", loginBean.getKol().getAvatar_url());
                    intent3.putExtra("influence_score", loginBean.getKol().getInfluence_score());
                    getActivity().startActivity(intent3);
                }
                break;
            // Opens InComeActivity.
            case R.id.ll_inconme:
                Intent intent3 = new Intent(getActivity(), InComeActivity.class);
                getActivity().startActivity(intent3);
                break;
            // Opens ArticleCollectActivity.
            case R.id.ll_collect:
                Intent intent2 = new Intent(getActivity(), ArticleCollectActivity.class);
                getActivity().startActivity(intent2);
                break;
            // Opens TaskActivity with the waiting_upload filter.
            case R.id.ll_waitforupload:
                Intent intent4 = new Intent(getActivity(), TaskActivity.class);
                intent4.putExtra("filter", "waiting_upload");
                getActivity().startActivity(intent4);
                break;
            // Opens TaskActivity with the verifying filter.
            case R.id.ll_notcomplate:
                Intent intent5 = new Intent(getActivity(), TaskActivity.class);
                intent5.putExtra("filter", "verifying");
                getActivity().startActivity(intent5);
                break;
            // Opens TaskActivity with the completed filter.
            case R.id.ll_complate:
                Intent intent6 = new Intent(getActivity(), TaskActivity.class);
                intent6.putExtra("filter", "completed");
                getActivity().startActivity(intent6);
                break;
            // Opens SettingActivity.
            case R.id.ll_setting:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, which stops bus callbacks from touching this
        // fragment's views after it is destroyed.
        Bus.getDefault().unregister(this);
    }
}
