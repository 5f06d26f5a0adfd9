/*
 * Shows a campaign detail web page inside a fragment. onCreateView inflates the layout, and init
 * loads url with params into the WebViewPage, sets the title from the campaign brand name and
 * wires the left header button to close the SlideDetailsLayout. Values arrive only through the
 * constructors or setBean, and the show flag follows the visibility hint the host reports.
 */
package cn.com.prisavel.robineight.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.CampaignListBean;
import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.DensityUtils;
import cn.com.prisavel.robineight.widget.WebViewPage;
import cn.com.prisavel.robineight.widget.doublescroll.SlideDetailsLayout;

@SuppressLint("ValidFragment")
public class ActivityDetilFragment extends Fragment {
    private String url;
    private String params;
    private View child;
    private WebViewPage webViewPage;
    private boolean show;
    private CampaignListBean.CampaignInviteEntity bean;
    private SlideDetailsLayout sdl;

    /**
     * Runs init again, which reloads the page and title. child must already be inflated, so call
     * this only after onCreateView.
     */
    public void setBean(CampaignListBean.CampaignInviteEntity bean) {
        this.bean = bean;
        init();
    }

    /**
     * The system uses this constructor when it re-creates the fragment, so url, params, bean and
     * sdl are all null on that path.
     */
    public ActivityDetilFragment() {
    }

    public ActivityDetilFragment(String url, String params) {
        this.url = url;
        this.params = params;
    }

    public ActivityDetilFragment(String url, String params, CampaignListBean.CampaignInviteEntity bean) {
        this.url = url;
        this.bean = bean;
        this.params = params;
    }

    public ActivityDetilFragment(String url, String params, CampaignListBean.CampaignInviteEntity bean, SlideDetailsLayout sdl) {
        this.sdl = sdl;
        this.url = url;
        this.bean = bean;
        this.params = params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        child = View.inflate(getActivity(), R.layout.activity_marketing_detil_activiy, null);
        init();
        return child;
    }

    /**
     * Requires a non-null child; a bean, when set, must have its campaign (a fragment the system
     * recreates has none). url and params are passed unchanged to the WebViewPage.
     */
    private void init() {
        webViewPage = (WebViewPage) child.findViewById(R.id.webViewPage);
        webViewPage.startLoadView(url, true, params);
        TextView tv_center = (TextView) child.findViewById(R.id.tv_center);
        if (bean != null)
            tv_center.setText(CommonUtil.checkString(bean.getCampaign().getBrand_name()));
        TextView tv_left = (TextView) child.findViewById(R.id.tv_left);
        RelativeLayout rl_left = (RelativeLayout) child.findViewById(R.id.rl_left);
        tv_left.setVisibility(View.VISIBLE);
        // Index 0 is the left compound drawable. Its bounds are set to 8 by 18 dp because
        // setCompoundDrawables draws with the bounds already on the drawable.
        Drawable drawable = tv_left.getCompoundDrawables()[0];
        if (drawable != null) {
            drawable.setBounds(0, 0, DensityUtils.dp2px(8), DensityUtils.dp2px(18));
            tv_left.setCompoundDrawables(drawable, null, null, null);
        }

        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four-argument constructor sets sdl, so with the other constructors the
                // click does nothing.
                if (sdl != null)
                    sdl.smoothClose(true);
            }
        });
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps show in step with the latest visibility hint, so isShow reports it. setShow can
        // override the value until the next hint arrives.
        this.show = isVisibleToUser;
    }
}
