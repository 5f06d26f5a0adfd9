package cn.com.prisavel.robineight.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prisavel.robineight.R;
import cn.com.prisavel.robineight.bean.ArticleListBean;
import cn.com.prisavel.robineight.util.MyBitmapUtils;

import java.util.ArrayList;

/**
 * Rows of article search results, in the discover list's row layout. It shows the list it was
 * given, so the owner changes that list and calls notifyDataSetChanged. A read article
 * (haveRead) has its title selected.
 */
public class ArticleAdapter extends BaseAdapter {
    private ArrayList<ArticleListBean.ArticleEntity> list;
    private Context context;

    public ArticleAdapter(ArrayList<ArticleListBean.ArticleEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ArticleListBean.ArticleEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_homepage_discover, null);
        }
        ArticleListBean.ArticleEntity item = getItem(position);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_auth = (TextView) convertView.findViewById(R.id.tv_auth);
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        tv_title.setText(item.getArticle_title());
        tv_title.setSelected(item.haveRead || item.getIsRead() == 1);
        tv_auth.setText(item.getArticle_author());
        if (context instanceof Activity) {
            MyBitmapUtils.loadImage((Activity) context, iv_image, item.getArticle_avatar_url(), R.drawable.head_default_normal);
        }
        return convertView;
    }
}
