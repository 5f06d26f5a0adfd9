/*
 * Holds a page of articles: a total count plus a LimitArrayList of ArticleEntity rows. Each row
 * carries id, title, two URLs and author. It also has an integer isRead, set through the
 * constructor or setter, and a separate public boolean haveRead that nothing in this class
 * assigns. Entities are Serializable so they can be stored or passed in serialized form.
 */
package cn.com.prisavel.robineight.bean;

import cn.com.prisavel.robineight.util.LimitArrayList;

import java.io.Serializable;

/**
 * 文章列表实体类
 *
 */
public class ArticleListBean extends BaseBean {
    /**
     * Stored alongside the list rather than derived from it; nothing here checks it against the
     * list's size.
     */
    private int articles_count;

    /**
     * Declared as LimitArrayList rather than List, so both the getter and the setter require that
     * concrete type.
     */
    private LimitArrayList<ArticleEntity> articles;


    public int getArticles_count() {
        return articles_count;
    }

    public void setArticles_count(int articles_count) {
        this.articles_count = articles_count;
    }

    public LimitArrayList<ArticleEntity> getArticles() {
        return articles;
    }

    public void setArticles(LimitArrayList<ArticleEntity> articles) {
        this.articles = articles;
    }

    public static class ArticleEntity implements Serializable {

        private String article_id;
        private String article_title;
        private String article_url;
        private String article_avatar_url;
        private String article_author;
        /**
         * Read state as an int; the five-argument constructor leaves it at 0.
         */
        private int isRead;
        /**
         * Public boolean read flag, independent of isRead: changing one never updates the other.
         */
        public boolean haveRead;


        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public int getIsRead() {
            return isRead;
        }

        /**
         * No no-argument constructor is declared, so an entity is built with these five values or
         * with the six-argument form.
         */
        public ArticleEntity(String article_id, String article_title, String article_url, String article_avatar_url, String article_author) {
            this.article_id = article_id;
            this.article_title = article_title;
            this.article_url = article_url;
            this.article_avatar_url = article_avatar_url;
            this.article_author = article_author;
        }


        /**
         * Same as the five-argument form, but also sets isRead.
         */
        public ArticleEntity(String article_id, String article_title, String article_url, String article_avatar_url, String article_author, int isRead) {
            this.article_id = article_id;
            this.article_title = article_title;
            this.article_url = article_url;
            this.article_avatar_url = article_avatar_url;
            this.article_author = article_author;
            this.isRead = isRead;
        }

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getArticle_title() {
            return article_title;
        }

        public void setArticle_title(String article_title) {
            this.article_title = article_title;
        }

        public String getArticle_url() {
            return article_url;
        }

        public void setArticle_url(String article_url) {
            this.article_url = article_url;
        }

        public String getArticle_avatar_url() {
            return article_avatar_url;
        }

        public void setArticle_avatar_url(String article_avatar_url) {
            this.article_avatar_url = article_avatar_url;
        }

        public String getArticle_author() {
            return article_author;
        }

        public void setArticle_author(String article_author) {
            this.article_author = article_author;
        }
    }


}
