/*
 * Fills one discover-layout row per article: CommonAdapter inflates or reuses the row and calls
 * convert, which sets the title, author and avatar from the entity and marks the title selected
 * once the article counts as read.
 */
package cn.com.prisavel.robineight.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.common.CommonAdapter;
import cn.com.prisavel.robineight.common.ViewHolder;
import cn.com.prisavel.robineight.util.MyBitmapUtils;

import java.util.ArrayList;

/**
 * Rows of article search results, in the discover list's row layout. It shows the list it was
 * given, so the owner changes that list and calls notifyDataSetChanged. A read article
 * (haveRead) has its title selected.
 */
public class ArticleAdapter extends CommonAdapter<ArticleListBean.ArticleEntity> {

    public ArticleAdapter(ArrayList<ArticleListBean.ArticleEntity> list, Context context) {
        super(context, list, R.layout.item_homepage_discover);
    }

    @Override
    public void convert(ViewHolder helper, ArticleListBean.ArticleEntity item, int position) {
        TextView tv_title = helper.getView(R.id.tv_title);
        TextView tv_auth = helper.getView(R.id.tv_auth);
        ImageView iv_image = helper.getView(R.id.iv_image);
        tv_title.setText(item.getArticle_title());
        // Selected when the local haveRead flag is set or the server's isRead value is exactly 1;
        // any other isRead value, such as 0 or 2, leaves it unselected unless haveRead is true.
        tv_title.setSelected(item.haveRead || item.getIsRead() == 1);
        tv_auth.setText(item.getArticle_author());
        // No image load happens unless the context is an Activity.
        if (mContext instanceof Activity) {
            MyBitmapUtils.loadImage((Activity) mContext, iv_image, item.getArticle_avatar_url(), R.drawable.head_default_normal);
        }
    }
}
