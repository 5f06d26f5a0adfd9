/*
 * Tag list answer: BaseBean's error and message plus the tags, each with name, label and cover
 * URL.
 */
package cn.com.prisavel.robineight.bean;

import java.util.List;

/**
 * 标签列表: name is the key sent back to the server, label the text shown.
 */
public class TagListBean extends BaseBean {

    /**
     * Null until set.
     */
    private List<TagsEntity> tags;

    public List<TagsEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagsEntity> tags) {
        this.tags = tags;
    }

    /**
     * Also the element type of LoginBean.KolEntity's tags, so tags from the profile and from this
     * list carry the same fields.
     */
    public static class TagsEntity {

        private String name;
        private String label;
        private String cover_url;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }
    }
}
