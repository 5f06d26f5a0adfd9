/*
 * Holds the list of article action records for collected articles, reusing the entry type from
 * ArticleDetilBean; the list is null until set.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

/**
 * 文章(收藏)列表实体类
 *
 */
public class ArticleCollectListBean extends BaseBean {

    private List<ArticleDetilBean.ArticleActionEntity> article_actions;

    public List<ArticleDetilBean.ArticleActionEntity> getArticle_actions() {
        return article_actions;
    }

    public void setArticle_actions(List<ArticleDetilBean.ArticleActionEntity> article_actions) {
        this.article_actions = article_actions;
    }
}
