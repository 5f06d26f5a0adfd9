/*
 * Profile answer: BaseBean's error and message plus one kol entity with identity, display fields,
 * score and chosen tags. The entity only holds what was set, so references stay null and numbers 0
 * or false until then.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

/**
 * 登录/个人资料: the kol's profile as login, profile and update answers carry it.
 */
public class LoginBean extends BaseBean {

    /**
     * Null until set, so read getKol() with a null check before using any of its fields.
     */
    private KolEntity kol;

    public KolEntity getKol() {
        return kol;
    }

    public void setKol(KolEntity kol) {
        this.kol = kol;
    }

    /**
     * Shares its simple name with UserAccountBean.KolEntity, but the two types hold different
     * fields and are not interchangeable.
     */
    public static class KolEntity {

        private String kol_uuid;
        private String name;
        private String avatar_url;
        private String desc;
        private String mobile_number;
        private String app_city_label;
        /**
         * gender is a bare int, 0 until set; nothing here gives its values a meaning.
         */
        private int gender;
        /**
         * influence_score is an int, so fractional scores cannot be held.
         */
        private int influence_score;
        /**
         * False until set.
         */
        private boolean selected_like_articles;
        /**
         * issue_token is a string kept as sent, null until set.
         */
        private String issue_token;
        /**
         * Reuses TagListBean.TagsEntity, so a tag in the profile has the same name, label and
         * cover_url fields as one from the tag list.
         */
        private List<TagListBean.TagsEntity> tags;

        public String getKol_uuid() {
            return kol_uuid;
        }

        public void setKol_uuid(String kol_uuid) {
            this.kol_uuid = kol_uuid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getMobile_number() {
            return mobile_number;
        }

        public void setMobile_number(String mobile_number) {
            this.mobile_number = mobile_number;
        }

        public String getApp_city_label() {
            return app_city_label;
        }

        public void setApp_city_label(String app_city_label) {
            this.app_city_label = app_city_label;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getInfluence_score() {
            return influence_score;
        }

        public void setInfluence_score(int influence_score) {
            this.influence_score = influence_score;
        }

        public boolean isSelected_like_articles() {
            return selected_like_articles;
        }

        public void setSelected_like_articles(boolean selected_like_articles) {
            this.selected_like_articles = selected_like_articles;
        }

        public String getIssue_token() {
            return issue_token;
        }

        public void setIssue_token(String issue_token) {
            this.issue_token = issue_token;
        }

        public List<TagListBean.TagsEntity> getTags() {
            return tags;
        }

        public void setTags(List<TagListBean.TagsEntity> tags) {
            this.tags = tags;
        }
    }
}
