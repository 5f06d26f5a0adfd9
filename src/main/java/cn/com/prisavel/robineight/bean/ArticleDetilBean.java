/*
 * Holds one article together with its per-user flags. The outer bean wraps a single
 * ArticleActionEntity, whose fields carry the record id, article id, links, title, author and four
 * boolean flags. The same entity type is the element of the collected-articles list. Accessors are
 * plain getters and setters with no checks. Each field holds whatever was last set, or the Java
 * default (0, null or false) otherwise.
 */
package cn.com.prisavel.robineight.bean;

import java.io.Serializable;

/**
 * 文章实体类
 *
 */
public class ArticleDetilBean extends BaseBean {

    /**
     * The single article record; null until setArticle_action is called.
     */
    private ArticleActionEntity article_action;

    public void setArticle_action(ArticleActionEntity article_action) {
        this.article_action = article_action;
    }

    public ArticleActionEntity getArticle_action() {
        return article_action;
    }

    /**
     * Serializable so instances can go through Java serialization; every field is a primitive or a
     * String, so no extra handling is needed.
     */
    public static class ArticleActionEntity implements Serializable {

        /**
         * Numeric record id, kept apart from the string article_id below; setting one does not
         * touch the other.
         */
        private int id;
        private String article_id;
        private String article_url;
        private String article_avatar_url;
        private String article_title;
        private String article_author;
        private boolean forward;
        private boolean collect;
        private boolean like;
        private boolean look;
        private String share_url;

        public void setId(int id) {
            this.id = id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public void setArticle_url(String article_url) {
            this.article_url = article_url;
        }

        public void setArticle_avatar_url(String article_avatar_url) {
            this.article_avatar_url = article_avatar_url;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        public void setArticle_author(String article_author) {
            this.article_author = article_author;
        }

        public void setForward(boolean forward) {
            this.forward = forward;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public int getId() {
            return id;
        }

        public String getArticle_id() {
            return article_id;
        }

        public String getArticle_url() {
            return article_url;
        }

        public String getArticle_avatar_url() {
            return article_avatar_url;
        }

        public String getArticle_title() {
            return article_title;
        }

        public String getArticle_author() {
            return article_author;
        }

        public boolean isLook() {
            return look;
        }

        public void setLook(boolean look) {
            this.look = look;
        }

        public boolean isForward() {
            return forward;
        }

        public boolean isCollect() {
            return collect;
        }

        public boolean isLike() {
            return like;
        }

        public String getShare_url() {
            return share_url;
        }
    }
}
